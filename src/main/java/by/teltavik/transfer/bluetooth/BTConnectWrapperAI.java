/*
 * Connects to a Bluetooth device over RFCOMM with one retry and reports the session through
 * Handler messages. The socket is created inside run(), not in the constructor. If the first
 * connect attempt throws, everything is closed, the thread waits RESET_CONNECTION_TIMEOUT and
 * builds a fresh socket for a second attempt. Each attempt can be guarded by a watchdog thread
 * from setTimeOutTimer that closes the socket when connect() hangs. Once connected, run() opens
 * the streams, confirms the link after a delay and reads in a loop, while send() and cancel()
 * share socket and streams with it under a lock on the class object.
 */
package by.teltavik.transfer.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;

import by.teltavik.transfer.TransferService;
import by.teltavik.utils.B;
import by.teltavik.utils.L;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

public class BTConnectWrapperAI extends Thread implements IConnectWrapper {
	public static final UUID STANDART_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	private BluetoothSocket socket = null;
	private InputStream in = null;
	private OutputStream out = null;
	private Handler handler;
	private long connectTimeOut = -1;
	/**
	 * Kept so a new socket can be built for the retry and so getAddress() and messages report it
	 * without asking the socket.
	 */
	private final String address;
	/**
	 * Pause in milliseconds between a failed first attempt and the second one.
	 */
	public static final long RESET_CONNECTION_TIMEOUT = 5000;

	public BTConnectWrapperAI(String address, long connectTimeOut, Handler handler) {
		this.address = address;
		this.handler = handler;
		this.connectTimeOut = connectTimeOut;
	}

	/**
	 * Overwrites the socket field with a new socket on each call; when the device is not found or
	 * creation fails it posts MESSAGE_ERROR, runs cancel() and returns null.
	 */
	private BluetoothSocket getSocket() {
		BluetoothDevice bt = BluetoothController.getBluetoothDevice(address);
		// Cleared first so a failed lookup leaves null rather than the previous attempt's socket.
		socket = null;
		if (bt != null) {
			try {
				socket = bt.createRfcommSocketToServiceRecord(STANDART_UUID);
			} catch (Exception e) {
				L.e(e);
				handle(TransferService.MESSAGE_ERROR, e.getMessage());
				cancel();
			}
		} else {
			handle(TransferService.MESSAGE_ERROR, "not found bt devise by address: " + address);
			cancel();
		}
		return socket;
	}

	@Override
	protected void finalize() throws Throwable {
		cancel();
		super.finalize();
	}

	private void handle(int what, Object obj) {
		if (handler != null) {
			handler.obtainMessage(what, obj).sendToTarget();
		} else {
			L.e("handler is null, " + L.trace());
		}
	}

	/**
	 * Sleeps the current thread; an interrupt is only logged and ends the delay early.
	 */
	private static void delay(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			L.e(e);
		}
	}

	/**
	 * Returns a flag that the caller clears once connect() returns or fails; if it is still true
	 * when the delay ends, the watchdog closes everything via cancel().
	 */
	private AtomicBoolean setTimeOutTimer(final String tag, final boolean useHandler) {
		final AtomicBoolean connecting = new AtomicBoolean(true);
		// timeout controll
		if (connectTimeOut > 0 && BluetoothController.isPairedByAddress(address)) {
			L.d("use bt connect timeout = " + connectTimeOut + " ms");
			// timeout thread. starting in background
			new Thread() {
				@Override
				public void run() {
					// delay timeout
					L.d("bt socket timer " + tag + ": start");
					delay(connectTimeOut);
					// check wait connect
					if (connecting.get()) {
						L.d("bt socket timer " + tag + ": alarm");
						// handle timeout
						cancel();
						// The cancel() above closes the socket, which makes the blocking connect()
						// throw, so a hung first attempt falls into the retry path; only the
						// second timer (useHandler true) also posts MESSAGE_ERROR.
						if (useHandler) {
							handle(TransferService.MESSAGE_ERROR, address);
						}
					}
					L.d("bt socket timer " + tag + ": end");
				}
			}.start();
		}
		return connecting;
	}

	/*
	 * bt socket read thread
	 */
	@Override
	public void run() {
		BluetoothSocket btSocket;
		synchronized (BTConnectWrapperAI.class) {
			// getSocket() assigns the shared field, so it runs under the lock that send(),
			// getAddress() and cancel() also take.
			btSocket = getSocket();
		}
		if (btSocket != null) {
			AtomicBoolean ab = setTimeOutTimer("1", false);
			BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
			try {
				L.d("bt first attempt socket wait connect");
				btSocket.connect();
				ab.set(false);
				L.d("bt first attempt socket is connected");
			} catch (IOException e) {
				// The flag is cleared on failure too, so the first watchdog, still sleeping, does
				// not close the socket built for the retry.
				ab.set(false);
				L.w("bt first attempt socket fail");
				cancel();
				L.e(e);
				L.d("start waiting " + RESET_CONNECTION_TIMEOUT + " ms");
				// E.g. a first attempt that fails at once is followed by 5000 ms of waiting before
				// the second socket is requested.
				delay(RESET_CONNECTION_TIMEOUT);
				synchronized (BTConnectWrapperAI.class) {
					btSocket = getSocket();
				}
				// getSocket() has already posted the error in this case, so the thread just ends.
				if (btSocket == null) {
					return;
				}
				ab = setTimeOutTimer("2", true);
				BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
				try {
					L.d("bt second attempt socket wait connect");
					btSocket.connect();
					ab.set(false);
					L.d("bt second attempt socket is connected");
				} catch (IOException e1) {
					ab.set(false);
					L.w("bt second attempt socket fail");
					L.e(e1);
					// Only the second failure reaches the handler; the first one is logged and
					// retried.
					handle(TransferService.MESSAGE_ERROR, e1.getMessage());
					cancel();
					return;
				}
			}
			// Streams are opened 500 ms after connect(); until then in and out stay null, so
			// getAddress() returns null and send() drops frames.
			try {
				// пауза перед открытием потоков
				delay(500);
				// получим входящий и исходящий поток сокета для работы (чтение/запись)
				in = btSocket.getInputStream();
				out = btSocket.getOutputStream();

				L.d("bt streams opened");
				byte[] buffer = new byte[1024];
				int bytes;
				// Incoming frames are ignored until the thread below, 1000 ms after the streams
				// open, posts MESSAGE_CONNECT and sets this flag under the lock the read loop also
				// takes.
				final AtomicBoolean ct = new AtomicBoolean(false);
				new Thread() {
					@Override
					public void run() {
						// set connection completed with success
						delay(1000);
						synchronized (BTConnectWrapperAI.class) {
							handle(TransferService.MESSAGE_CONNECT, address);
							ct.set(true);
						}
					}
				}.start();
				// бесконечный цикл чтения
				while (true) {
					// Each read waits 300 ms first, so no more than about three reads happen per
					// second and data gathers in the stream between them; one read still takes at
					// most 1024 bytes.
					delay(300);
					L.d("GDV delay");
					// читаем входящий поток
					bytes = in.read(buffer, 0, buffer.length);
					// -1 means end of stream; it becomes an IOException to reach the error path
					// below.
					if (bytes < 0) {
						throw new IOException("bt stream closed by remote device");
					}
					// The copy has the exact read length (12 bytes read give a 12-byte array), so
					// the buffer can be refilled by the next read.
					byte[] data = new byte[bytes];
					System.arraycopy(buffer, 0, data, 0, bytes);
					L.d("BT read { " + B.bytesToHex(data) + "\n" + "        } BT read");
					synchronized (BTConnectWrapperAI.class) {
						// если коннект ещё не подтверждён, то игнорируем входящие сообщения
						if (ct.get()) {
							handle(TransferService.MESSAGE_READ, data);
						} else {
							L.w("ignore spam frame");
						}
					}
				}
			} catch (IOException e) {
				L.e(e);
				handle(TransferService.MESSAGE_ERROR, e.getMessage());
				// The error is posted before closing; cancel() here leaves the handler set, so
				// messages from other threads still arrive afterwards.
				cancel();
			}
		} else {
			handle(TransferService.MESSAGE_ERROR, "bluethooth socket is null");
		}
	}

	@Override
	public void launch() {
		start();
	}

	@Override
	public String getAddress() {
		synchronized (BTConnectWrapperAI.class) {
			// Returns the stored address only while socket and both streams are open.
			if (socket != null && in != null && out != null) {
				return address;
			} else {
				return null;
			}
		}
	}

	@Override
	public String getFullAddress() {
		return getAddress();
	}

	@Override
	public void send(byte[] bytes) throws Exception {
		synchronized (BTConnectWrapperAI.class) {
			// Writes under the class lock so it cannot run while cancel() closes the stream;
			// without an open connection the frame is logged and dropped.
			if (socket != null && in != null && out != null) {
				try {
					L.d("BT write { " + B.bytesToHex(bytes));
					out.write(bytes);
					L.d("         } BT write");
					handle(TransferService.MESSAGE_WRITE, bytes);
				} catch (IOException e) {
					L.e(e);
					handle(TransferService.MESSAGE_ERROR, e.getMessage());
					cancel();
				}
			} else {
				L.e("Bt connection lost, can't send frame " + B.bytesToHex(bytes));
			}
		}
	}

	@Override
	public void cancel() {
		// Closes in, out and socket, logging close failures and nulling each, so a second call
		// does nothing; closing the socket ends a pending connect() or read() with an IOException.
		synchronized (BTConnectWrapperAI.class) {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					L.e(e);
				}
				in = null;
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					L.e(e);
				}
				out = null;
			}
			if (socket != null) {
				try {
					socket.close();
				} catch (IOException e) {
					L.e(e);
				}
				socket = null;
			}
		}
	}
}
