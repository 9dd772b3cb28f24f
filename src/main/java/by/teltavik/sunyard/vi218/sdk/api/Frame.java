/*
 * Frames command bytes for the link and checks replies. wrap adds 0xAA 0x55, a low-byte-first
 * 16-bit length, the payload and two CRC bytes. parse reverses this and compares the CRC.
 */
package by.teltavik.sunyard.vi218.sdk.api;

import by.teltavik.utils.B;
import by.teltavik.utils.L;

public abstract class Frame {
    public static byte[] wrap(byte[] cmd){
        byte[] frame = null;
        if(cmd != null){
            // Six extra bytes are added; a 3-byte command gives AA 55 03 00, then the 3 bytes,
            // then 2 CRC bytes.
            frame = new byte[6 + cmd.length];
            frame[0] = (byte)0xaa;
            frame[1] = 0x55;
            frame[2] = low(cmd.length);
            frame[3] = high(cmd.length);

            System.arraycopy(cmd, 0, frame, 4, cmd.length);
            int crc = crc(cmd, cmd.length);
            L.d("crc=" + crc);
            // crc returns its result byte-swapped, so low() here writes the computed high byte
            // first.
            frame[frame.length-2] = low(crc);
            frame[frame.length-1] = high(crc);
            L.i("wrap frame: " + B.bytesToHex(frame));
        }else {
            L.e("null command exception");
        }
        return frame;
    }

    public static byte[] parse(byte[] frame) throws Exception {
        L.d("parse frame: " + B.bytesToHex(frame));
        // The length is read from bytes 2–3; a frame shorter than length plus 6 makes arraycopy
        // throw.
        int length = B.bytesToInt(frame[3], frame[2]);
        L.d("length = " + length);
        byte[] response = new byte[length];
        System.arraycopy(frame, 4, response, 0, response.length);

        // A CRC mismatch throws, so corrupted replies never reach the caller.
        int crc = B.bytesToInt(frame[frame.length-1], frame[frame.length-2]);
        int cmp = crc(response, response.length);
        if(crc != cmp)
            throw new Exception("crc check summ error: " + Integer.toHexString(crc) + " != " + cmp);
        return response;
    }

    /**
     * Bitwise reflected CRC-16 with polynomial 0x8408, seeded with all ones and with no final XOR.
     */
    public static int crc(byte[] data, int len) {
        int crc_chk_value = -1;

        for (int i = 0; i < len; i++) {
            short a;

            // Negative bytes are masked to 0–255 so sign extension cannot set the upper bits.
            if (data[i] < 0)
                a = (short) (crc_chk_value ^ (data[i] & 0xff));
            else
                a = (short) (crc_chk_value ^ data[i]);
            for (int j = 0; j < 8; j++) {
                // The mask clears the sign bit that the arithmetic shift of a short copies in.
                crc_chk_value = (a >> 1) & 0x7fff;
                if ((a & 1) == 1)
                    crc_chk_value = crc_chk_value ^ 0x8408;
                a = (short) crc_chk_value;
            }
        }
        // The result swaps the two bytes: the remainder mod 256 becomes the high byte.
        return ((short) (crc_chk_value % 256)<<8 | ((short)(crc_chk_value / 256)));
    }
    /**
     * Takes bits 8–15: for 0x1234 this gives 0x12, and low gives 0x34; bits above 15 are dropped.
     */
    public static byte high(int value){
        return (byte)((value & 0xff00)>>8);
    }
    public static byte low(int value){
        return (byte)(value & 0xff);
    }
}
