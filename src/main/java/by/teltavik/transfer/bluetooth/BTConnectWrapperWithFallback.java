/*
 * Opens a classic Bluetooth RFCOMM link to one device address on its own thread. If the normal
 * connect fails, it tries a channel-1 socket made through reflection, then reads the link until it
 * breaks. run() drives the sequence: create the socket, start an optional watchdog timer, connect,
 * fall back if needed, open the streams, send a delayed connect notice, then run the read loop.
 * Status and data go out as TransferService messages through the Handler, while send() writes from
 * other threads. Socket, streams and handler are shared fields guarded by the class-object lock,
 * so all instances share one lock; cancel() tears everything down and clears the handler, after
 * which messages are only logged.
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
import java.lang.reflect.Method;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

public class BTConnectWrapperWithFallback extends Thread implements IConnectWrapper{
    private BluetoothSocket socket = null;
    private InputStream in = null;
    private OutputStream out = null;
    private final String address;
    /**
     * The well-known Serial Port Profile UUID, used to look up the device's SPP service record.
     */
    public final static UUID STANDART_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * Connect timeout in milliseconds; zero or less starts no watchdog timer, so connect() waits
     * as long as the platform lets it.
     */
    private long connectTimeOut = -1;
    /**
     * Receives all status and data messages; cancel() sets it to null and run() restores it before
     * the fallback attempt.
     */
    private Handler handler;

    public BTConnectWrapperWithFallback(String address, long connectTimeOut, Handler handler) {
        this.address = address;
        this.handler = handler;
        this.connectTimeOut = connectTimeOut;
    }

    /**
     * Builds the standard SPP socket and stores it in the shared field as well as returning it; on
     * an unknown address or a creation error it reports MESSAGE_ERROR, calls cancel() and returns
     * null.
     */
    private BluetoothSocket getSocket(){
        BluetoothDevice device = BluetoothController.getBluetoothDevice(address);
        socket = null;

        if(device != null) {
            try {
                socket = device.createRfcommSocketToServiceRecord(STANDART_UUID);
            } catch (Exception e) {
                L.e(e);
                handle(TransferService.MESSAGE_ERROR, e.getMessage());
                cancel();
            }
        }else{
            handle(TransferService.MESSAGE_ERROR, "not found bt devise by address: " + address);
            cancel();
        }

        return socket;
    }

    /**
     * Builds a socket through the hidden createRfcommSocket(int) method on channel 1, without the
     * service record lookup; on failure it reports, cancels and returns null like getSocket().
     */
    private BluetoothSocket getFallbackSocket(){
        BluetoothDevice device = BluetoothController.getBluetoothDevice(address);
        socket = null;

        if(device != null) {
            try {
                Method m = device.getClass().getMethod("createRfcommSocket", new Class[] { int.class });
                socket = (BluetoothSocket) m.invoke(device, 1);

            } catch (Exception e) {
                L.e(e);
                handle(TransferService.MESSAGE_ERROR, e.getMessage());
                cancel();
            }
        }else{
            handle(TransferService.MESSAGE_ERROR, "fallback not found bt devise by address: " + address);
            cancel();
        }

        return socket;
    }

    @Override
    protected void finalize() throws Throwable {
        cancel();
        super.finalize();
    }

    /**
     * Posts a message to the handler; once cancel() has cleared the handler, the message is
     * dropped and a log line with the caller trace is written instead.
     */
    private void handle(int what, Object object){
        if(handler != null)
            handler.obtainMessage(what, object).sendToTarget();
        else
            L.e("handler is null, " + L.trace());
    }

    @Override
    public void run() {
        BluetoothSocket currentSocket = null;
        // Kept because cancel(), which both the timer and a failed connect call, sets the handler
        // field to null; the fallback path restores it from this copy.
        final Handler runHandler = handler;
        synchronized (BTConnectWrapperWithFallback.class){
            currentSocket = getSocket();
        }

        if(currentSocket == null){
            handle(TransferService.MESSAGE_ERROR, "bluethooth socket is null");
            return;
        }

        BluetoothSocket socket = currentSocket;

        // timerActive1 tells the watchdog the connect is still pending; timedOut1 records that the
        // watchdog, not a caller, did the cancelling.
        final AtomicBoolean timerActive1 = new AtomicBoolean(true);
        final AtomicBoolean timedOut1 = new AtomicBoolean(false);
        if(connectTimeOut > 0){
            L.d("use bt connect timeout = " + connectTimeOut + " ms");
            // Watchdog: sleeps for the timeout and, if connect() has not returned by then, closes
            // the socket via cancel(), which makes the blocked connect() throw IOException.
            // Example: with a timeout of 5000 ms and no answer, the socket closes at 5 s and run()
            // moves on to the fallback.
            Thread timer = new Thread(){
                @Override
                public void run() {
                    try {
                        L.d("bt socket timer 1: start");
                        Thread.sleep(connectTimeOut);
                    } catch (InterruptedException e) {
                        L.e(e);
                    }

                    if(timerActive1.get()){
                        L.d("bt socket timer 1: alarm");
                        timedOut1.set(true);
                        cancel();
                    }

                    L.d("bt socket timer 1: end");
                }
            };
            timer.start();
        }

        // A discovery in progress slows down a connection attempt, so it is stopped before each
        // connect().
        BluetoothAdapter.getDefaultAdapter().cancelDiscovery();

        try {
            L.d("bt socket wait connect");
            socket.connect();
            timerActive1.set(false);
            L.d("bt socket is connected");
        } catch (IOException e) {

            // Cleared first so a watchdog waking later does not cancel the fallback socket.
            timerActive1.set(false);
            // A null handler here, with no timer alarm, means the caller cancelled: no fallback.
            final boolean cancelledByCaller;
            synchronized (BTConnectWrapperWithFallback.class){
                cancelledByCaller = handler == null && !timedOut1.get();
            }
            // Closes the failed socket; this also nulls the handler, hence the restore below.
            cancel();
            if(cancelledByCaller)
                return;
            synchronized (BTConnectWrapperWithFallback.class){
                handler = runHandler;
            }

            L.e(e);

            BluetoothSocket fallbackSocket = null;
            synchronized (BTConnectWrapperWithFallback.class){
                fallbackSocket = getFallbackSocket();
            }

            if(fallbackSocket == null)
                return;

            final BluetoothSocket socketF = fallbackSocket;
            // From here the local socket refers to the fallback one, so the stream code below uses
            // whichever connection succeeded.
            socket = socketF;

            final AtomicBoolean timerActive2 = new AtomicBoolean(true);
            if(connectTimeOut > 0){
                L.d("use bt connect timeout = " + connectTimeOut + " ms");
                // Second watchdog for the fallback connect; on alarm it closes the socket, which
                // ends the blocked connect() with the exception handled below.
                Thread timer = new Thread(){
                    @Override
                    public void run() {
                        try {
                            L.d("bt socket timer 2: start");
                            Thread.sleep(connectTimeOut);
                        } catch (InterruptedException e) {
                            L.e(e);
                        }

                        if(timerActive2.get()){
                            L.d("bt socket timer 2: alarm");
                            cancel();
                            handle(TransferService.MESSAGE_ERROR, address);
                        }

                        L.d("bt socket timer 2: end");
                    }
                };
                timer.start();


            }

            BluetoothAdapter.getDefaultAdapter().cancelDiscovery();

            try {
                L.d("bt fallback socket wait connect");
                socketF.connect();
                timerActive2.set(false);
                L.d("bt fallback socket is connected");
            } catch (IOException e1) {
                // A failed fallback is final: it is reported, the wrapper is torn down and the
                // thread ends.
                L.e(e1);
                handle(TransferService.MESSAGE_ERROR, e1.getMessage());
                cancel();
                return;
            }
        }

        try {

            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                L.e(e);
            }

            in = socket.getInputStream();
            out = socket.getOutputStream();
            L.d("bt streams opened");
            // One reusable read buffer; each chunk is copied into an array of exactly the bytes
            // read before it is posted, so later reads cannot overwrite a posted message.
            byte[] buffer = new byte[1024];
            // Keep listening to the InputStream while connected
            final AtomicBoolean streamReady = new AtomicBoolean(false);

            // Announces MESSAGE_CONNECT only after a further second. Until streamReady is set,
            // arriving bytes are read and discarded, so frames the device sends right after
            // connecting never reach the handler.
            new Thread(){
                @Override
                public void run() {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        L.e(e);
                    }

                    synchronized (BTConnectWrapperWithFallback.class){
                        handle(TransferService.MESSAGE_CONNECT, address);
                        streamReady.set(true);
                    }


                }
            }.start();

            while (true) {
                // Read from the InputStream
                int bytes = in.read(buffer, 0, buffer.length);
                // read() returns -1 at end of stream; turning that into IOException sends the loop
                // to the shared error path.
                if(bytes < 0)
                    throw new IOException("bt stream closed by remote device");

                byte[] readBuffer = new byte[bytes];
                System.arraycopy(buffer, 0, readBuffer, 0, bytes);

                L.d("BT read { " + B.bytesToHex(readBuffer)+"\n        } BT read");

                synchronized (BTConnectWrapperWithFallback.class){
                    if(streamReady.get())
                        handle(TransferService.MESSAGE_READ, readBuffer);
                    else
                        L.w("ignore spam frame");
                }

            }
        } catch (IOException e) {
            // Any read failure, including the one raised when cancel() closes the stream under a
            // blocked read, is reported and the wrapper torn down, which ends the thread.
            L.e(e);
            handle(TransferService.MESSAGE_ERROR, e.getMessage());
            cancel();
        }
    }

    @Override
    public void launch() {
        start();
    }

    @Override
    public String getAddress() {
        // Returns the address only while the socket and both streams are set, that is, after a
        // successful connect and before cancel(); null tells the caller there is no live link.
        synchronized (BTConnectWrapperWithFallback.class){
            return (socket != null && in != null && out != null) ? address : null;
        }
    }

    @Override
    public String getFullAddress() {
        return getAddress();
    }

    @Override
    public void send(byte[] buffer) throws Exception {
        // Holds the class lock during the write, so writes from every instance are serialised with
        // cancel(); when the link is down the frame is only logged and no message is sent.
        synchronized (BTConnectWrapperWithFallback.class){
            if(socket != null && in != null && out != null){
                try {
                    L.d("BT write { " + B.bytesToHex(buffer));
                    out.write(buffer);
                    L.d("         } BT write");
                    handle(TransferService.MESSAGE_WRITE, buffer);

                } catch (IOException e) {
                    L.e(e);
                    handle(TransferService.MESSAGE_ERROR, e.getMessage());
                    cancel();
                }
            }else{
                L.e("Bt connection lost, can't send frame " + B.bytesToHex(buffer));
            }
        }
    }

    @Override
    public void cancel() {
        // Closes input, output and socket in that order, only logging each failure, and clears
        // every field so repeated calls are harmless; clearing the handler silences all later
        // messages from this instance.
        synchronized (BTConnectWrapperWithFallback.class){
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

            if(socket != null) {
                try {
                    socket.close();
                } catch (IOException e) {
                    L.e(e);
                }
                socket = null;
            }

            handler = null;
        }
    }
}
