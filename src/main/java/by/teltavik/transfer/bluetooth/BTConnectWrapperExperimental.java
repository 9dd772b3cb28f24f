/*
 * Connects to a Bluetooth device over a socket made by reflection on RFCOMM channel 1 and, once
 * connected, hands it to a BTConnection thread that reads and writes. Each connect attempt runs on
 * a helper thread that the caller waits on with a timeout. A first 15 s attempt is followed, after
 * a 3 s pause, by a fresh socket and a second 30 s attempt. The socket and connection fields are
 * guarded by this object's monitor, and the cancelled flag stops run() from retrying or starting a
 * connection after cancel().
 */
package by.teltavik.transfer.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Build;
import android.os.Handler;

import by.teltavik.transfer.TransferService;
import by.teltavik.utils.B;
import by.teltavik.utils.L;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

@Deprecated
public class BTConnectWrapperExperimental extends Thread implements IConnectWrapper {
	public static final UUID STANDART_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	public static final long FIRST_CONNECT_TIMEOUT = 15000;
	public static final long SECOND_CONNECT_TIMEOUT = 30000;
	private BluetoothSocket socket;
	private BTConnection connection = null;
	private AtomicBoolean isConnected = new AtomicBoolean(false);
	/**
	 * Message of the latest recorded connect or sleep failure, posted with MESSAGE_ERROR when both
	 * attempts fail; it may be null if nothing was recorded.
	 */
	private String lastExceptionMessage = null;
	private final Handler handler;
	private BluetoothDevice device = null;
	private volatile boolean cancelled = false;

	public BTConnectWrapperExperimental(String address, Handler handler) {
		this.handler = handler;
		BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
		device = btAdapter.getRemoteDevice(address);
		socket = createSocket();
	}

	/**
	 * Looks up createRfcommSocket below GINGERBREAD_MR1 and createInsecureRfcommSocket from then
	 * on, each taking an int channel, and invokes it with 1; any failure posts MESSAGE_ERROR and
	 * yields null.
	 */
	private BluetoothSocket createSocket() {
		BluetoothSocket sokt;
		try {
			String s = (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD_MR1)
					? "createRfcommSocket" : "createInsecureRfcommSocket";
			// createRfcommSocket / createInsecureRfcommSocket через reflection, канал 1
			Method m = device.getClass().getMethod(s, new Class[]{Integer.TYPE});
			sokt = (BluetoothSocket) m.invoke(device, 1);
		} catch (Exception e) {
			L.e(e);
			handler.obtainMessage(TransferService.MESSAGE_ERROR, e.getMessage()).sendToTarget();
			sokt = null;
		}
		return sokt;
	}

	/**
	 * Blocks the caller for at most timeoutMillis while a helper thread runs connect(); if the
	 * flag is still false afterwards, close() shuts the socket, which also makes a pending
	 * connect() throw. E.g. with 15000 and a silent device it returns false after about 15 s.
	 */
	private boolean connect(long timeoutMillis) {
		// Reset so a success of an earlier attempt cannot count for this one.
		isConnected.set(false);
		final BluetoothSocket s;
		synchronized (this) {
			s = socket;
		}
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					s.connect();
					isConnected.set(true);
				} catch (IOException e) {
					L.e(e);
					lastExceptionMessage = e.getMessage();
				}
			}
		});
		t.start();
		try {
			L.d("set bt connect timeout = " + timeoutMillis + " ms");
			t.join(timeoutMillis);
		} catch (InterruptedException e) {
			L.e(e);
			lastExceptionMessage = e.getMessage();
		}
		boolean connected = isConnected.get();
		if (!connected) {
			close();
		}
		return connected;
	}

	@Override
	public void run() {
		// пробуем отменить discovery, если ещё не отменили
		BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
		if (btAdapter.isDiscovering()) {
			btAdapter.cancelDiscovery();
		}
		if (socket != null) {
			if (!connect(FIRST_CONNECT_TIMEOUT)) {
				// After cancel() the retry is skipped.
				if (cancelled) return;
				L.w("Bluetooth connection manually hard reset");
				try {
					sleep(3000);
				} catch (InterruptedException e) {
					L.e(e);
					lastExceptionMessage = e.getMessage();
				}
				// close() has already shut and nulled the failed socket, so a new one is built for
				// the second attempt.
				synchronized (this) {
					socket = createSocket();
				}
				if (!connect(SECOND_CONNECT_TIMEOUT)) {
					close();
					handler.obtainMessage(TransferService.MESSAGE_ERROR, lastExceptionMessage).sendToTarget();
					return;
				}
			}
			synchronized (this) {
				// A cancel() that arrived during the attempts ends run() here instead of starting
				// a BTConnection.
				if (cancelled) return;
				connection = new BTConnection(socket, handler);
				connection.start();
			}
		} else {
			handler.obtainMessage(TransferService.MESSAGE_ERROR, "bluethooth socket is null").sendToTarget();
		}
	}

	@Override
	public void launch() {
		start();
	}

	@Override
	public synchronized String getAddress() {
		// Non-null only once a BTConnection has been started and until close().
		if (socket != null && connection != null) {
			return socket.getRemoteDevice().getAddress();
		} else {
			return null;
		}
	}

	@Override
	public String getFullAddress() {
		return getAddress();
	}

	@Override
	public synchronized void send(byte[] bytes) throws Exception {
		// если коннекшен null, то сендить ничего не будем
		if (connection != null) {
			connection.write(bytes);
		} else {
			L.e("Connection == null, can't send frame " + B.bytesToHex(bytes));
		}
	}

	@Override
	public void cancel() {
		// Set before close() so run(), between or after its attempts, sees it and neither retries
		// nor starts a connection.
		cancelled = true;
		close();
	}

	private synchronized void close() {
		if (connection != null) {
			connection.cancel();
			connection = null;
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
