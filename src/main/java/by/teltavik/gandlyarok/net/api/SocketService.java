/*
 * Runs on the IntentService worker thread to send one framed request over a TCP or TLS socket and
 * read one framed reply, reporting each step as broadcasts that SocketReceiver turns into listener
 * calls. startActionWrite queues a request with its SocketConfig; onHandleIntent passes it to
 * handleMessage, which gets a connection, writes a 4-byte length and the payload, then reads a
 * 4-byte length and that many bytes. The connection is cached in a field and reused across
 * requests until an I/O error or onDestroy calls cancel.
 */
package by.teltavik.gandlyarok.net.api;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import by.teltavik.utils.B;
import by.teltavik.utils.L;
import by.teltavik.utils.service.ServiceBigDataHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocket;

public class SocketService extends IntentService {
	/**
	 * Timeouts are in milliseconds: up to 60 s to connect and 100 s blocked on each read.
	 */
	public static final int CONNECT_TIMEOUT = 60000;
	public static final int READ_TIMEOUT = 100000;
	public static final int SEND_BUFFER_SIZE = 32768;
	/**
	 * Chunk size for writes, and the read length used when a reply length is rejected.
	 */
	public static final int BUFFER_SIZE = 4096;

	private static final String SOCKET_REQUEST = SocketService.class
			.getSimpleName() + ".socked.request";
	private static final String MESSAGE_DATA = SocketService.class
			.getSimpleName() + ".message.data";
	private static final String SOCKET_CONFIG = SocketService.class
			.getSimpleName() + ".socket.config";
	/**
	 * Shared by getSocket and cancel, which both hold the service lock while touching it.
	 */
	private volatile Socket socket = null;
	private boolean isRunning;

	public SocketService() {
		super(SocketService.class.getSimpleName());
	}

	/**
	 * Returns the cached socket if there is one; otherwise tries each configured address in order,
	 * waiting one second after a failure before the next, and returns the first that connects, or
	 * null when all fail. An ExpiredDateException ends the loop and reaches the caller instead of
	 * moving on.
	 */
	private synchronized Socket getSocket(SocketConfig config)
			throws ExpiredDateException {
		if (socket != null) {
			return socket;
		}
		L.d("SSL " + (config.isSSL() ? "on" : "off"));
		for (SocketAddress address : config.getAddresses()) {
			try {
				L.d("Try to connect " + address.toString());
				if (config.isSSL()) {
					// A certificate path in the config selects the factory overload that also
					// takes this service as context.
					SSLSocket socketTMP = (SSLSocket) (config.hasPathCert() ? SSLUtils
							.getSSLSocketFactory(this, config) : SSLUtils
							.getSSLSocketFactory(config)).createSocket();
					socketTMP.setTcpNoDelay(true);
					socketTMP.setSoTimeout(READ_TIMEOUT);
					socketTMP.setKeepAlive(false);
					socketTMP.setSendBufferSize(SEND_BUFFER_SIZE);
					socketTMP.setReceiveBufferSize(SEND_BUFFER_SIZE);
					socketTMP.setUseClientMode(true);
					socketTMP.setNeedClientAuth(true);
					socketTMP.setEnableSessionCreation(true);
					socketTMP.connect(new InetSocketAddress(
							address.getHost(), address.getPort()), CONNECT_TIMEOUT);
					// The handshake is forced here, so a TLS failure counts as a failed address
					// and the next one is tried.
					socketTMP.startHandshake();
					socket = socketTMP;
				} else {
					Socket socketTMP = new Socket();
					socketTMP
							.setSoTimeout(READ_TIMEOUT);
					socketTMP.setSendBufferSize(SEND_BUFFER_SIZE);
					socketTMP.connect(new InetSocketAddress(
							address.getHost(), address.getPort()), CONNECT_TIMEOUT);
					socket = socketTMP;
				}
				L.d("connected, " + address.toString());
				return socket;
			} catch (ExpiredDateException e) {
				throw (e);
			} catch (Exception e) {
				L.e(e);
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e2) {
					L.e(e2);
				}
			}
		}
		L.e("Can't create socket connection.");
		return null;
	}

	private void handleMessage(SocketConfig config, byte[] request) {
		try {
			Socket socket = getSocket(config);
			if (socket != null) {
				// A reply is read only after the whole request was written.
				if(request(socket, request)){
					response(socket);
				}
			} else {
				L.e("Can't send message, socket is null, "
						+ L.trace());
				onError(getString(R.string.can_not_send_message));
			}
		} catch (ExpiredDateException e) {
			L.e(e);
			onErrorExpiredDate(e.getMessage());
		}
	}

	/**
	 * Frames and writes one request; returns false after broadcasting an error when the request is
	 * empty or writing fails, and a write failure also drops the cached socket.
	 */
	private boolean request(Socket socket, byte[] request) {
		if (request == null || request.length < 1) {
			L.e("Trying to send an empty request, "
					+ L.trace());
			onError(getString(R.string.trying_to_send_an_empty_request));
			return false;
		}
		{
			StringBuffer sb = new StringBuffer();
			sb.append("socket read request length = ").append(request.length)
					.append(" bytes");
			String log = sb.toString();
			L.d(log.length() > 1024 ? log.substring(0, 1024) : log);
		}
		onTrace("request length = " + request.length);
		OutputStream out = null;
		try {
			out = socket.getOutputStream();
		} catch (IOException e) {
			L.e(e);
			onError(getString(R.string.can_not_send_message));
			cancel();
			return false;
		}

		// prefix the payload with its length as a 4-byte big-endian integer
		byte[] newrequest = new byte[request.length + 4];
		System.arraycopy(request, 0, newrequest, 4, request.length);
		request = newrequest;
		// Example: a 300-byte payload gives i = 300 and header bytes 00 00 01 2C.
		int i = request.length - 4;
		request[0] = (byte) (i >> 24);
		request[1] = (byte) (i >> 16);
		request[2] = (byte) (i >> 8);
		request[3] = (byte) (i);
		L.d("Socket write {");
		try {
			// Writes full BUFFER_SIZE chunks while at least that many bytes remain, then the rest;
			// a 4104-byte frame gives countBuff = 8, so 4096 bytes at offset 0 and 8 bytes at
			// offset 4096.
			int countBuff = request.length - BUFFER_SIZE;
			int count = 0;
			for (int off = 0; off < request.length; off += count) {
				if (off <= countBuff) {
					count = BUFFER_SIZE;
				} else {
					count = request.length - off;
				}
				out.write(request, off, count);
				out.flush();
				L.d("off = " + off + ", count = " + count);
				L.d(B.bytesToHex(request, off, count));
			}
			L.d("} Socket write");
			// The broadcast carries the framed bytes, length header included.
			onRequest(request);
			return true;
		} catch (IOException e) {
			L.e(e);
			onError(getString(R.string.can_not_send_message));
			cancel();
			return false;
		}
	}

	private boolean response(Socket socket) {
		InputStream in = null;
		try {
			in = socket.getInputStream();
		} catch (IOException e) {
			L.e(e);
			onError(getString(R.string.fail_read_response_massage));
			cancel();
			return false;
		}
		int c0 = 0;
		try {
			int length = 0;
			// Builds the length big-endian one byte at a time: bytes 00 00 01 2C give 300. End of
			// stream before four bytes is reported as an error.
			for (int i = 0; i < 4; i++) {
				c0 = in.read();
				if (c0 == -1) {
					L.e("Fail read response length, i = , " + i
							+ L.trace());
					onError(getString(R.string.fail_read_response_length));
					return false;
				}
				length = (length << 8) + c0;
			}
			L.d("socket read response length = " + length
					+ " bytes");
			onTrace("response length = " + length);
			byte[] tmp;

			// Lengths of 0xffffff (16777215) or more are logged and replaced by BUFFER_SIZE, so
			// only 4096 bytes are read.
			if (length >= 0xffffff) {
				L.e("Error: Incorrect length, ["
						+ B.bytesToHex(B.longLowToBytes(length))
						+ "]");
				length = SocketService.BUFFER_SIZE;
			}
			tmp = new byte[length];
			// read may return fewer bytes than asked, so the loop advances by j until the buffer
			// is full; end of stream first reports an error.
			for (int i = 0, j = 0; i < tmp.length; i += j) {
				if ((j = in.read(tmp, i, tmp.length - i)) == -1) {
					L.e("Fail read response massage, "
							+ L.trace());
					onError(getString(R.string.fail_read_response_massage));
					return false;
				}
				String log = "Socket read {\n          "
						+ B.bytesToHex(tmp, i, j) + "\n} Socket read";
				L.d(log.length() > 1024 ? log.substring(0, 1024)
						: log);
			}
			onResponse(tmp);
			return true;
		} catch (IOException e) {
			L.e(e);
			onError(getString(R.string.fail_read_response_massage));
			cancel();
			return false;
		}
	}

	/**
	 * Clears the field under the lock so the next getSocket opens a new connection, and closes the
	 * old socket on a new thread so the caller does not wait on close; a close error is broadcast.
	 */
	private synchronized void cancel() {
		if (socket != null) {
			final Socket closing = socket;
			socket = null;
			new Thread(new Runnable() {

				@Override
				public void run() {
					if (closing != null) {
						try {
							L.d("start socket close");
							closing.close();
							L.d("finish socket close");
						} catch (IOException e) {
							L.e(e);
							onError(e.getMessage() != null ? e.getMessage()
									: e.getClass().getCanonicalName());
						}
					}
				}
			}).start();
		}
	}

	/**
	 * Queues a request; the payload and the Parcelable config ride in intent extras and are read
	 * back in onHandleIntent.
	 */
	public static void startActionWrite(Context cnt, SocketConfig config,
			byte[] messageData) {
		Intent intent = new Intent(cnt, SocketService.class);
		intent.setAction(SOCKET_REQUEST);
		intent.putExtra(MESSAGE_DATA, messageData);
		intent.putExtra(SOCKET_CONFIG, config);
		cnt.startService(intent);
	}

	@Override
	public void onCreate() {
		L.d("create " + SocketService.class.getSimpleName());
		super.onCreate();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// The flag is cleared when handling finishes, so each queued intent is handled in turn.
		if (isRunning) {
			return;
		} else {
			isRunning = true;
		}
		L.d(L.trace());
		if (intent != null) {
			String action = intent.getAction();
			if (SOCKET_REQUEST.equals(action)) {
				handleMessage(
						(SocketConfig) intent.getParcelableExtra(SOCKET_CONFIG),
						intent.getByteArrayExtra(MESSAGE_DATA));
			} else {
				L.e("Undefine intent action = " + action + ", "
						+ L.trace());
				onError(getString(R.string.undefine_intent_action) + " = "
						+ action);
			}
		}
		isRunning = false;
	}

	@Override
	public void onDestroy() {
		// Drops and closes the cached connection when the service stops.
		cancel();
		super.onDestroy();
		isRunning = false;
		L.d("destroy " + SocketService.class.getSimpleName());
	}

	/**
	 * Each broadcast names this app's package, matching the not-exported registration in
	 * SocketReceiver.
	 */
	private void onError(String error) {
		Intent intent = new Intent(SocketReceiver.SOCKET_ON_ERROR);
		intent.setPackage(getPackageName());
		intent.putExtra(SocketReceiver.SOCKET_MESSAGE_DATA, error);
		sendBroadcast(intent);
	}

	private void onErrorExpiredDate(String error) {
		Intent intent = new Intent(SocketReceiver.SOCKET_ON_ERROR_EXPIRED_DATE);
		intent.setPackage(getPackageName());
		intent.putExtra(SocketReceiver.SOCKET_MESSAGE_DATA, error);
		sendBroadcast(intent);
	}

	private void onTrace(String trace) {
		Intent intent = new Intent(SocketReceiver.SOCKET_ON_TRACE);
		intent.setPackage(getPackageName());
		intent.putExtra(SocketReceiver.SOCKET_MESSAGE_DATA, trace);
		sendBroadcast(intent);
	}

	private void onRequest(byte[] request) {
		logXML(request);
		Intent intent = new Intent(SocketReceiver.SOCKET_ON_REQUEST);
		intent.setPackage(getPackageName());
		intent.putExtra(SocketReceiver.SOCKET_MESSAGE_DATA, request);
		sendBroadcast(intent);
	}

	private void onResponse(byte[] response) {
		logXML(response);
		Intent intent = new Intent(SocketReceiver.SOCKET_ON_RESPONSE);
		intent.setPackage(getPackageName());
		// large payloads are handed over through a shared holder instead of the intent
		if (response.length >= 1024 * 100) {
			intent.putExtra(SocketReceiver.SOCKET_MESSAGE_FLAG_DATA, true);
			ServiceBigDataHelper.getInstance().setData(response);
		} else {
			intent.putExtra(SocketReceiver.SOCKET_MESSAGE_FLAG_DATA, false);
			intent.putExtra(SocketReceiver.SOCKET_MESSAGE_DATA, response);
		}
		sendBroadcast(intent);
	}
	
	public static void logXML(byte[] response) {
	}
}
