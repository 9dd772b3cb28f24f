/*
 * Creates an RFCOMM socket to a Bluetooth device on channel 1 via reflection, connects it once on
 * this thread and, on success, passes it to a BTConnection thread that reads and writes. Failures
 * of socket creation or connect() reach the caller as MESSAGE_ERROR on the handler. send() and
 * cancel() act only through the BTConnection and synchronize with run() on this object.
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

@Deprecated
public class BTConnectWrapperOld extends Thread implements IConnectWrapper {
	public static final UUID STANDART_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	private final Handler handler;
	private BluetoothSocket socket = null;
	private BTConnection connection = null;

	public BTConnectWrapperOld(String address, Handler handler) {
		this.handler = handler;
		BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
		// Discovery is stopped here in the constructor, before the socket is built; run() does not
		// cancel it again.
		if (btAdapter.isDiscovering()) {
			btAdapter.cancelDiscovery();
		}
		BluetoothDevice device = btAdapter.getRemoteDevice(address);
		try {
			// Below GINGERBREAD_MR1 createRfcommSocket is looked up, from then on
			// createInsecureRfcommSocket, both taking an int channel; on failure socket stays null
			// and run() reports it.
			String s = (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD_MR1)
					? "createRfcommSocket" : "createInsecureRfcommSocket";
			// createRfcommSocket / createInsecureRfcommSocket через reflection, канал 1
			Method m = device.getClass().getMethod(s, new Class[]{Integer.TYPE});
			socket = (BluetoothSocket) m.invoke(device, 1);
		} catch (Exception e) {
			L.e(e);
			handler.obtainMessage(TransferService.MESSAGE_ERROR, e.getMessage()).sendToTarget();
		}
	}

	@Override
	public void run() {
		final BluetoothSocket s;
		// Snapshot under the lock, so connect() blocks on a local reference without holding the
		// lock.
		synchronized (this) {
			s = socket;
		}
		if (s != null) {
			try {
				// попытка установления соединения
				s.connect();
				// сразу же создаём объект BTConnection в отдельном потоке,
				// если попытка установления соединения окажется успешной
				synchronized (this) {
					connection = new BTConnection(s, handler);
					connection.start();
				}
			} catch (IOException e) {
				L.e(e);
				try {
					// Only the local reference is closed; the field keeps it, and getAddress()
					// stays null because no connection was made.
					s.close();
				} catch (IOException ce) {
					L.e(ce);
				}
				handler.obtainMessage(TransferService.MESSAGE_ERROR, e.getMessage()).sendToTarget();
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
		// Returns an address only after a BTConnection was started and before cancel().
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
	public synchronized void cancel() {
		// Cancels the connection thread before closing the socket they share, then nulls both, so
		// later send() calls only log.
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
