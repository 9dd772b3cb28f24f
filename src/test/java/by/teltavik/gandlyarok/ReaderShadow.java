package by.teltavik.gandlyarok;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

/**
 * The radio between the phone and the stand-in readers: each RFCOMM socket the app opens to a
 * reader's address gets its own streams, served by that reader's stand-in on a thread of its own.
 * (Robolectric's own shadow hands every device one shared socket.) Registered in
 * robolectric.properties.
 */
@Implements(BluetoothDevice.class)
public class ReaderShadow extends ShadowBluetoothDevice {

    /** A stand-in reader: answers what the app writes until the app's side ends. */
    public interface Reader {
        void serve(InputStream fromApp, OutputStream toApp) throws IOException;
    }

    private static final Map<String, Reader> READERS = new ConcurrentHashMap<>();

    @RealObject
    private BluetoothDevice device;

    /** Puts a stand-in reader at the address (null takes it away). */
    public static void place(String address, Reader reader) {
        if (reader == null) {
            READERS.remove(address);
        } else {
            READERS.put(address, reader);
        }
    }

    @Implementation
    @Override
    protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
        BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
        ShadowBluetoothSocket radio = shadowOf(socket);
        Reader reader = READERS.get(device.getAddress());
        if (reader == null) {
            radio.setConnectException(new IOException("no device answers at " + device.getAddress()));
            return socket;
        }
        Thread thread = new Thread(() -> {
            try {
                reader.serve(radio.getOutputStreamSink(), radio.getInputStreamFeeder());
            } catch (IOException e) {
                System.out.println("[bt] " + device.getAddress() + " link ended: " + e.getMessage());
            }
        }, "reader " + device.getAddress());
        thread.setDaemon(true);
        thread.start();
        return socket;
    }

    @Implementation
    protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) throws IOException {
        return createRfcommSocketToServiceRecord(uuid);
    }
}
