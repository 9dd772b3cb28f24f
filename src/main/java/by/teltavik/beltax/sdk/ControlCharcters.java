/*
 * Names the four one-byte control codes of the frame protocol and turns raw byte streams into
 * readable log text. The is* checks let the parser sort bytes. toName shows a control code as its
 * name in angle brackets. toLog walks a buffer and breaks each STX-led frame into its length, key,
 * payload, check bytes, ETX and trailing two bytes.
 */
package by.teltavik.beltax.sdk;

import by.teltavik.utils.B;
import by.teltavik.utils.L;

public enum ControlCharcters {
    STX(2),
    ETX(3),
    ACK(6),
    NAK(21);
    
    private byte value;

    ControlCharcters(int value) {
        this.value = (byte) value;
    }

    public byte toByte() {
        return this.value;
    }

    /**
     * Controller.handle queues a byte that passes this check as a one-byte frame.
     */
    public static boolean isACKorNAK(byte b) {
        return b == ACK.toByte() || b == NAK.toByte();
    }

    public static boolean isSTX(byte b) {
        return b == STX.toByte();
    }

    public static boolean isETX(byte b) {
        return b == ETX.toByte();
    }

    public static boolean isACK(byte b) {
        return b == ACK.toByte();
    }

    public static boolean isNAK(byte b) {
        return b == NAK.toByte();
    }

    /**
     * A null buffer gives an empty string. Any exception while cutting out a frame, such as an
     * index past the end when the length field overstates the data, is logged, and the text built
     * so far is returned.
     */
    public static String toLog(byte[] buff) {
        StringBuffer str = new StringBuffer();
        if (buff != null) {
            try {
                if (buff.length > 0) {
                    for (int i = 0; i < buff.length; i++) {
                        str.append(toName(buff[i]));
                        // A frame is broken out only when more than 16 bytes follow the STX.
                        // Example: a length of 10 at i=0 puts the key at 3, nine payload bytes at
                        // 4..12, ETX at 13 and the trailing pair at 14..15. i becomes 15, and the
                        // loop's increment moves it to 16, the byte after the frame.
                        if (buff[i] == STX.toByte() && i < buff.length - 16) {
                            int lengthPos = i + 1;
                            int msgLen = B.bytesToInt(buff[lengthPos], buff[i + 2]);
                            str.append("<" + B.bytesToHex(buff, lengthPos, 2) + ">");
                            int keyPos = i + 3;
                            str.append("<" + B.bytesToHex(buff, keyPos, 1) + ">");
                            byte key = buff[keyPos];
                            byte[] encryptedBytes = new byte[msgLen - 1];
                            System.arraycopy(buff, i + 4, encryptedBytes, 0, encryptedBytes.length);
                            // The msgLen-1 bytes after the key go through Frame.codec with that
                            // key. The last Frame.CHECKSUM_LENGTH bytes are then shown on their
                            // own.
                            Frame.codec(encryptedBytes, key);
                            byte[] data = new byte[encryptedBytes.length - Frame.CHECKSUM_LENGTH];
                            System.arraycopy(encryptedBytes, 0, data, 0, data.length);
                            byte[] checkSum = new byte[Frame.CHECKSUM_LENGTH];
                            System.arraycopy(encryptedBytes, data.length, checkSum, 0, checkSum.length);
                            str.append("<" + B.bytesToHex(data) + ">");
                            str.append("<" + B.bytesToHex(checkSum) + ">");
                            int etxPos = i + 3 + msgLen;
                            str.append(toName(buff[etxPos]));
                            int crcPos = etxPos + 1;
                            str.append("<" + B.bytesToHex(buff, crcPos, 2) + ">");
                            i = crcPos + 1;
                        }
                    }
                }
            } catch (Exception e) {
                L.e(e);
            }
        }
        return str.toString();
    }

    public static String toName(byte value) {
        for (ControlCharcters v : values()) {
            if (v.toByte() == value) {
                return "<" + v.toString() + ">";
            }
        }
        // Any other byte is shown as the character with that code.
        return String.valueOf((char) value);
    }
}
