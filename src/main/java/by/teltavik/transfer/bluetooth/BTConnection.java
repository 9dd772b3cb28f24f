/*
 * Runs a read loop over an already connected Bluetooth socket on its own thread, first announcing
 * MESSAGE_CONNECT with the remote address and then forwarding each received chunk to a Handler as
 * MESSAGE_READ. write() sends from the caller's thread and reports MESSAGE_WRITE or MESSAGE_ERROR,
 * and cancel() closes both streams, which makes the blocked read throw and ends run().
 */
package by.teltavik.transfer.bluetooth;

import android.bluetooth.BluetoothSocket;
import android.os.Handler;

import by.teltavik.transfer.TransferService;
import by.teltavik.utils.B;
import by.teltavik.utils.L;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

@Deprecated
public class BTConnection extends Thread {
    private InputStream in = null;
    private OutputStream out = null;
    private String address = null;
    private final Handler handler;


    /**
     * Takes both streams and the remote address up front; if either stream cannot be obtained,
     * MESSAGE_ERROR is posted and the fields keep their initial null values.
     */
    public BTConnection(BluetoothSocket socket, Handler handler) {
    	this.handler = handler;
        try {
			InputStream inT = socket.getInputStream();
			OutputStream outT = socket.getOutputStream();

			this.in = inT;
			this.out = outT;
			this.address = socket.getRemoteDevice().getAddress();
        
		} catch (IOException e) {
			L.e(e);
			handler.obtainMessage(TransferService.MESSAGE_ERROR, e.getMessage())
                    .sendToTarget();
		}
    }
 
    /**
     * Loops until any exception, which the catch reports as MESSAGE_ERROR; this includes the
     * IOException raised after cancel() closes the input stream.
     */
    public void run() {
        // Keep listening to the InputStream while connected
        byte[] buffer = new byte[1024];  // buffer store for the stream
        int bytes; // bytes returned from read()
        try {
    		handler.obtainMessage(TransferService.MESSAGE_CONNECT, address).sendToTarget();
	        while (true) {
	            // Read from the InputStream
	            bytes = in.read(buffer, 0, buffer.length);
	            
	            // Copies just the bytes read, because buffer is reused on the next pass.
	            byte[] readBuffer = new byte[bytes];
				System.arraycopy(buffer, 0, readBuffer, 0, bytes);
	            
	            L.d("BT read { " + B.bytesToHex(readBuffer)+"\n        } BT read");
	            handler.obtainMessage(TransferService.MESSAGE_READ, readBuffer).sendToTarget();
	            
	        }
        } catch (Exception e) {
			L.e(e);
			handler.obtainMessage(TransferService.MESSAGE_ERROR, e.getMessage()).sendToTarget();
        }
    }
 
    /* Sends data to the remote device */
    public void write(byte[] bytes) {
        // Reads the field once into a local, so a cancel() on another thread that nulls it after
        // the check cannot turn the write into a NullPointerException.
        OutputStream o = out;
        if (o == null) {
            handler.obtainMessage(TransferService.MESSAGE_ERROR, "Not connected").sendToTarget();
            return;
        }
        try {
        	L.w("BT write { " + B.bytesToHex(bytes));
            o.write(bytes);
            L.w("         } BT write");
            handler.obtainMessage(TransferService.MESSAGE_WRITE, bytes).sendToTarget();
        } catch (IOException e) { 
        	L.e(e);
			handler.obtainMessage(TransferService.MESSAGE_ERROR, e.getMessage()).sendToTarget();
        }
    }
 
 
    /* Closes the streams of the connection */
    public synchronized void cancel() {
        
		// Closes only the streams, not the socket; the fields are set to null so a later write()
		// reports Not connected.
		if(in != null) {
			try {
				in.close();
			} catch (IOException e) {
				L.e(e);
			}
			in = null;
		}
		
		if(out != null) {
			try {
				out.close();
			} catch (IOException e) {
				L.e(e);
			}
			out = null;
		}
		L.d(this.toString() + ": " + L.trace());
    }
    
    
}
