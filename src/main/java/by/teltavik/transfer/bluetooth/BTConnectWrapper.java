/*
 * Opens an RFCOMM link to a Bluetooth device and turns it into Handler messages. The constructor
 * resolves the address through BluetoothController and creates the socket, launch() starts this
 * thread, and run() connects, opens the streams, then reads until the stream fails. Incoming
 * chunks, written frames, the connect confirmation and errors all reach the caller as messages
 * tagged with TransferService codes. Socket, streams and handler are shared between the reader
 * thread, helper threads and callers of send() and cancel(). They are guarded by a lock on the
 * class object, which every instance shares, and after cancel() the handler is dropped, so later
 * events are only logged.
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

public class BTConnectWrapper extends Thread implements IConnectWrapper {
	public static final UUID STANDART_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	private Handler handler;
	private BluetoothSocket socket = null;
	private InputStream in = null;
	private OutputStream out = null;
	/**
	 * Connect timeout in milliseconds; zero or less means run() starts no timeout thread.
	 */
	private long connectTimeOut = -1;

	public BTConnectWrapper(String address, long connectTimeOut, Handler handler) {
		this.handler = handler;
		this.connectTimeOut = connectTimeOut;
		BluetoothDevice bt = BluetoothController.getBluetoothDevice(address);
		if (bt != null) {
			try {
				socket = bt.createRfcommSocketToServiceRecord(STANDART_UUID);
			} catch (Exception e) {
				L.e(e);
				// The error is posted before cancel() because cancel() clears the handler, and any
				// later message would only be logged.
				handle(TransferService.MESSAGE_ERROR, e.getMessage());
				cancel();
			}
		} else {
			handle(TransferService.MESSAGE_ERROR, "not found bt devise by address: " + address);
			cancel();
		}
	}

	@Override
	protected void finalize() throws Throwable {
		cancel();
		super.finalize();
	}

	/**
	 * Posts what and obj to the handler's thread via obtainMessage and sendToTarget; once handler
	 * is null, as after cancel(), the event is logged with a stack trace instead.
	 */
	private void handle(int what, Object obj) {
		if (handler != null) {
			handler.obtainMessage(what, obj).sendToTarget();
		} else {
			L.e("handler is null, " + L.trace());
		}
	}

	/*
	 * bt socket read thread
	 */
	@Override
	public void run() {
		final BluetoothSocket btSocket;
		// Reads the field under the shared lock; later steps keep using this local copy even if
		// cancel() clears the field.
		synchronized (BTConnectWrapper.class) {
			btSocket = socket;
		}
		if (btSocket != null) {
			try {
				// Stays true while connect() blocks; the timeout thread reports an error only if
				// it still sees true when its sleep ends.
				final AtomicBoolean connecting = new AtomicBoolean(true);
				// timeout controll
				if (connectTimeOut > 0) {
					L.d("use bt connect timeout = " + connectTimeOut + " ms");
					// timeout thread. starting in background
					new Thread() {
						@Override
						public void run() {
							// delay timeout
							L.d("bt socket timer: start");
							try {
								Thread.sleep(connectTimeOut);
							} catch (InterruptedException e) {
								L.e(e);
							}
							// check wait connect
							if (connecting.get()) {
								// Reached when connect() is still pending connectTimeOut ms after
								// the timer started; the caller gets MESSAGE_ERROR carrying the
								// remote address.
								L.d("bt socket timer: alarm");
								// handle timeout
								handle(TransferService.MESSAGE_ERROR, btSocket.getRemoteDevice().getAddress());
							}
							L.d("bt socket timer: end");
						}
					}.start();
				}
				BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
				L.d("bt socket wait connect");
				btSocket.connect();
				// Cleared right after connect() returns so a timer waking later stays silent, e.g.
				// with connectTimeOut 5000 and a 2 s connect, the timer sees false and only logs.
				connecting.set(false);
				L.d("bt socket is connected");
				// пауза перед открытием потоков
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					L.e(e);
				}
				// получим входящий и исходящий поток сокета для работы (чтение/запись)
				in = btSocket.getInputStream();
				out = btSocket.getOutputStream();

				L.d("bt streams opened");
				byte[] buffer = new byte[1024];
				int bytes;
				// Gate for incoming data: false until the thread below has posted MESSAGE_CONNECT,
				// so frames arriving in roughly the first 2 s after the streams open are dropped.
				final AtomicBoolean ct = new AtomicBoolean(false);
				new Thread() {
					@Override
					public void run() {
						try {
							Thread.sleep(2000);
						} catch (InterruptedException e) {
							L.e(e);
						}
						// set connection completed with success
						synchronized (BTConnectWrapper.class) {
							// Posting and setting the flag under the same lock as the read loop
							// means no MESSAGE_READ can be posted before MESSAGE_CONNECT.
							handle(TransferService.MESSAGE_CONNECT, btSocket.getRemoteDevice().getAddress());
							ct.set(true);
						}
					}
				}.start();
				// бесконечный цикл чтения
				while (true) {
					// читаем входящий поток
					bytes = in.read(buffer, 0, buffer.length);
					// read() returns -1 at end of stream; turning it into an IOException routes it
					// to the error path that posts MESSAGE_ERROR and cancels.
					if (bytes < 0) {
						throw new IOException("bt stream closed by remote device");
					}
					// Copies only the bytes read, so each message carries an array of the exact
					// chunk length (7 bytes read give a 7-element array), apart from the reused
					// buffer.
					byte[] data = new byte[bytes];
					System.arraycopy(buffer, 0, data, 0, bytes);
					L.d("BT read { " + B.bytesToHex(data) + "\n" + "        } BT read");
					synchronized (BTConnectWrapper.class) {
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
				// cancel() comes after the post so the handler is still set when MESSAGE_ERROR is
				// sent.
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
		synchronized (BTConnectWrapper.class) {
			// A non-null address means the socket exists and run() has opened both streams; before
			// that and after cancel() the result is null.
			if (socket != null && in != null && out != null) {
				return socket.getRemoteDevice().getAddress();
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
		synchronized (BTConnectWrapper.class) {
			if (socket != null && in != null && out != null) {
				try {
					L.d("BT write { " + B.bytesToHex(bytes));
					// Writes under the shared lock so it cannot overlap cancel() closing the
					// stream; MESSAGE_WRITE then carries the caller's array.
					out.write(bytes);
					L.d("         } BT write");
					handle(TransferService.MESSAGE_WRITE, bytes);
				} catch (IOException e) {
					L.e(e);
					handle(TransferService.MESSAGE_ERROR, e.getMessage());
					cancel();
				}
			} else {
				// Without socket and streams the frame is only logged and dropped; no exception
				// reaches the caller.
				L.e("Bt connection lost, can't send frame " + B.bytesToHex(bytes));
			}
		}
	}

	@Override
	public void cancel() {
		// Closes input, output and socket in that order, only logging close failures, and nulls
		// each field so a repeated call does nothing more; closing the socket also makes a
		// blocking read in run() throw and end the loop.
		synchronized (BTConnectWrapper.class) {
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
			// Dropping the handler silences every later handle() call, including those of the
			// timeout and confirmation threads.
			handler = null;
		}
	}
}
