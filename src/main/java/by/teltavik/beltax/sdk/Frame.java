package by.teltavik.beltax.sdk;

import by.teltavik.utils.B;
import by.teltavik.utils.L;

import java.util.Locale;

/**
 * Taxi-meter wire frame: STX, length (2 bytes, big-endian), key, coded body, ETX, CRC (2 bytes).
 * The length counts the key and the coded body. The body is the data followed by a 9-byte
 * checksum (the unsigned sum of the data bytes as 9 ASCII decimal digits); data and checksum are
 * coded together with the key. The CRC is CRC-16/CCITT (0x1021, start 0xFFFF, big-endian) over
 * the bytes from the length through ETX.
 */
public abstract class Frame {
    public static final int CHECKSUM_LENGTH = 9;

    public static byte[] merge(byte[] a, byte[] b) {
        byte[] r = new byte[a.length + b.length];
        System.arraycopy(a, 0, r, 0, a.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    /**
     * Codes in place; coding twice with the same key gives the bytes back, so this also decodes.
     */
    public static void codec(byte[] data, byte key) {
        int k = (key & 0x0F) * 0x11;
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (data[i] ^ (k + i));
        }
    }

    public static byte[] wrap(byte[] data, int key) {
        int len = 1 + data.length + CHECKSUM_LENGTH;
        byte[] frame = new byte[len + 6];
        frame[0] = ControlCharcters.STX.toByte();
        System.arraycopy(B.intToBytes(len), 0, frame, 1, 2);
        frame[3] = (byte) key;
        byte[] body = merge(data, checksum(data));
        codec(body, frame[3]);
        System.arraycopy(body, 0, frame, 4, body.length);
        frame[3 + len] = ControlCharcters.ETX.toByte();
        System.arraycopy(B.intToBytes(crc(frame, 1, len + 3)), 0, frame, len + 4, 2);
        return frame;
    }

    /**
     * Gives the decoded data, or null when the frame's layout, CRC or checksum is wrong.
     */
    public static byte[] parse(byte[] frame) {
        if (frame == null || frame.length < 7 + CHECKSUM_LENGTH || !ControlCharcters.isSTX(frame[0])) {
            L.e("taxi frame is too short or has no STX");
            return null;
        }
        int len = B.bytesToInt(frame[1], frame[2]);
        if (len + 6 != frame.length || len < 1 + CHECKSUM_LENGTH || !ControlCharcters.isETX(frame[3 + len])) {
            L.e("taxi frame has a wrong length or no ETX");
            return null;
        }
        if (crc(frame, 1, len + 3) != B.bytesToInt(frame[len + 4], frame[len + 5])) {
            L.e("taxi frame CRC error");
            return null;
        }
        byte[] body = new byte[len - 1];
        System.arraycopy(frame, 4, body, 0, body.length);
        codec(body, frame[3]);
        byte[] data = new byte[body.length - CHECKSUM_LENGTH];
        System.arraycopy(body, 0, data, 0, data.length);
        byte[] checksum = checksum(data);
        for (int i = 0; i < CHECKSUM_LENGTH; i++) {
            if (body[data.length + i] != checksum[i]) {
                L.e("taxi frame checksum error");
                return null;
            }
        }
        return data;
    }

    private static byte[] checksum(byte[] data) {
        long sum = 0;
        for (byte b : data) {
            sum += b & 0xFF;
        }
        return String.format(Locale.US, "%09d", sum % 1000000000L).getBytes();
    }

    private static int crc(byte[] buf, int from, int length) {
        int crc = 0xFFFF;
        for (int i = from; i < from + length; i++) {
            crc ^= (buf[i] & 0xFF) << 8;
            for (int j = 0; j < 8; j++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        return crc & 0xFFFF;
    }
}
