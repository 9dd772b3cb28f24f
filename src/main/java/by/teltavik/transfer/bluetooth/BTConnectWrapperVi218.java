/*
 * Connects to a Bluetooth device through a service-record RFCOMM socket and runs the read loop
 * itself. The constructor builds the socket. run() cancels discovery, connects, opens both
 * streams, posts MESSAGE_CONNECT and then forwards every chunk read as MESSAGE_READ until
 * something throws. send() writes straight to the output stream; send(), getAddress(), cancel()
 * and the stream setup in run() synchronize on this object.
 */
package by.teltavik.transfer.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Build;
import android.os.Handler;

import by.teltavik.transfer.TransferService;
import by.teltavik.utils.B;
import by.teltavik.utils.L;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

@Deprecated
public class BTConnectWrapperVi218 extends Thread implements IConnectWrapper {
	public static final UUID STANDART_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	private InputStream in;
	private OutputStream out;
	private final Handler handler;
	/**
	 * Final, so cancel() closes it without clearing it; a socket that could not be created stays
	 * null for the life of the object.
	 */
	private final BluetoothSocket socket;

	@SuppressLint("NewApi")
	public BTConnectWrapperVi218(String address, Handler handler) {
		this.handler = handler;
		BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
		BluetoothDevice bluetoothDevice = btAdapter.getRemoteDevice(address);
		BluetoothSocket tmp = null;
		try {
			// Below GINGERBREAD_MR1 a secure socket is created; from that level on the insecure
			// variant is used.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD_MR1) {
				tmp = bluetoothDevice.createRfcommSocketToServiceRecord(STANDART_UUID);
			} else {
				// use method createInsecureRfcommSocket
				tmp = bluetoothDevice.createInsecureRfcommSocketToServiceRecord(STANDART_UUID);
			}
		} catch (IOException e) {
			L.e(e);
			handler.obtainMessage(TransferService.MESSAGE_ERROR, e.getMessage()).sendToTarget();
		}
		// Assigned once after the try, so a failed creation leaves null and run() reports it.
		socket = tmp;
	}

	@Override
	public void run() {
		BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
		btAdapter.cancelDiscovery();
		if (socket == null) {
			handler.obtainMessage(TransferService.MESSAGE_ERROR, "bluethooth socket is null").sendToTarget();
			return;
		}

		try {
			socket.connect();
		} catch (IOException e) {
			L.e(e);
			// The socket is closed before the error is posted and the thread ends.
			cancel();
			handler.obtainMessage(TransferService.MESSAGE_ERROR, e.getMessage()).sendToTarget();
			return;
		}

		// Streams are published under the lock send() takes; if getting them fails, both stay null
		// and send() only logs dropped frames.
		synchronized (this) {
			InputStream tmpIn = null;
			OutputStream tmpOut = null;
			try {
				// получим входящий и исходящий поток сокета для работы (чтение/запись)
				tmpIn = socket.getInputStream();
				tmpOut = socket.getOutputStream();
			} catch (IOException e) {
				L.e(e);
				handler.obtainMessage(TransferService.MESSAGE_ERROR, e.getMessage()).sendToTarget();
			}
			in = tmpIn;
			out = tmpOut;
		}

		byte[] buffer = new byte[1024];
		int bytes; // кол-во байт, прочитанных методом read

		try {
			// The connect message goes out right after the streams open, with no delay or gate, so
			// every chunk read afterwards is forwarded.
			handler.obtainMessage(TransferService.MESSAGE_CONNECT, socket.getRemoteDevice().getAddress()).sendToTarget();
			while (true) {
				// читаем входящий поток
				bytes = in.read(buffer, 0, buffer.length);
				// Each message gets a copy of exactly the bytes read (20 bytes give a 20-element
				// array), as the buffer is reused.
				byte[] data = new byte[bytes];
				System.arraycopy(buffer, 0, data, 0, bytes);
				L.d("BT read { " + B.bytesToHex(data) + "\n" + "        } BT read");
				handler.obtainMessage(TransferService.MESSAGE_READ, data).sendToTarget();
			}
		} catch (Exception e) {
			// Any exception, including a read failing after cancel() closed the stream, ends the
			// loop with cancel() and MESSAGE_ERROR.
			L.e(e);
			cancel();
			handler.obtainMessage(TransferService.MESSAGE_ERROR, e.getMessage()).sendToTarget();
		}
	}

	@Override
	public void launch() {
		start();
	}

	@Override
	public synchronized String getAddress() {
		// Returns the address whenever a socket was created, whether or not connect() succeeded.
		if (socket != null) {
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
		// Writes only after run() has opened the output stream; a write failure posts
		// MESSAGE_ERROR and leaves the streams as they are.
		if (socket != null && out != null) {
			try {
				L.d("BT write { " + B.bytesToHex(bytes));
				out.write(bytes);
				L.d("         } BT write");
				handler.obtainMessage(TransferService.MESSAGE_WRITE, bytes).sendToTarget();
			} catch (IOException e) {
				L.e(e);
				handler.obtainMessage(TransferService.MESSAGE_ERROR, e.getMessage()).sendToTarget();
			}
		} else {
			L.e("Connection == null, can't send frame " + B.bytesToHex(bytes));
		}
	}

	@Override
	public synchronized void cancel() {
		// Closes the streams, then the socket, logging failures; in and out are nulled, so send()
		// then only logs.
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
		}
	}
}
