/*
 * Static helpers for converting between bytes, hex text, integers and dates, for searching byte
 * arrays, for combining equal-length arrays bitwise and for printing numeric arrays. Multi-byte
 * integer conversions are big-endian, and hex output uses the uppercase digit table below. Some
 * helpers log bad input through L.e and return null, while others let the runtime exception
 * surface to the caller.
 */
package by.teltavik.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class B {

    /**
     * Shared by all callers of the date helpers: the date-only pattern formats Unix seconds and
     * the date-time pattern formats millisecond timestamps.
     */
    public static final SimpleDateFormat DF       = new SimpleDateFormat("dd.MM.yyyy");
    public static final SimpleDateFormat DF_T       = new SimpleDateFormat("dd.MM.yyyy HH:mm");

    public final static char[] hexArray = "0123456789ABCDEF".toCharArray();

    /**
     * Each byte becomes two characters, high nibble first, so 0x9F becomes "9F"; null input, a
     * negative length or offset, or a range past the end is logged and gives null.
     */
    public static String bytesToHex(byte[] bytes, int offset, int length) {
        if (bytes == null) {
            L.e("null data: " + L.traces());
            return null;
        }
        if (length < 0) {
            L.e("negative length: " + L.traces());
            return null;
        }
        if (offset < 0) {
            L.e("negative offset: " + L.traces());
            return null;
        }
        if (bytes.length < offset + length) {
            L.e("index out of bounds: " + L.traces());
            return null;
        }
        char[] hexChars = new char[length * 2];
        for (int j = 0; j < length; j++) {
            int v = bytes[offset + j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Pairs characters into bytes, so "9F02" gives 9F 02; an odd-length string throws
     * StringIndexOutOfBoundsException when the last pair is read, and null is logged and returns
     * null.
     */
    public static byte[] hexToBytes(String hex) {
        if (hex == null) {
            L.e("null data: " + L.traces());
            return null;
        }
        int len = hex.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = hexBytesToByte((byte) hex.charAt(i), (byte) hex.charAt(i + 1));
        }
        return data;

    }

    public static byte hexBytesToByte(byte b0, byte b1) {
        return (byte) ((Character.digit(b0, 16) << 4)
                + Character.digit(b1, 16));
    }

    public static String bytesToHex(byte[] bytes) {
        return bytesToHex(bytes, 0, bytes.length);
    }

    public static int find(byte[] array, byte e) {
        return find(array, 0, e);
    }

    /**
     * Returns the first index at or after from that holds e, or -1 when none does.
     */
    public static int find(byte[] array, int from, byte e) {
        int r = -1;
        for (int i = from; i < array.length; i++) {
            if (array[i] == e) {
                r = i;
                break;
            }
        }
        return r;
    }

    public static int findRevers(byte[] array, byte e) {
        return findRevers(array, array.length - 1, e);
    }

    /**
     * Scans backward from the index from down to 0 and returns the first match, or -1.
     */
    public static int findRevers(byte[] array, int from, byte e) {
        int r = -1;
        for (int i = from; i >= 0; i--) {
            if (array[i] == e) {
                r = i;
                break;
            }
        }
        return r;
    }

    /**
     * The input is whole seconds as decimal text, multiplied by 1000 because Date expects
     * milliseconds.
     */
    public static String UnixTimeStampToDate(String unixTimeTimestamp) {
        long longVal = Long.parseLong(unixTimeTimestamp);
        longVal *= 1000;
        Date date = new Date(longVal);

        return DF.format(date);
    }

    public static String timeStampToDateTime(long timeStamp) {
        return DF_T.format(new Date(timeStamp));
    }

    public static String arrayToString(double[] doubles, int n) {
        StringBuffer s = new StringBuffer();
        for (int i = 0; i < n && i < doubles.length; i++) {
            s.append(String.format(" %.1f", doubles[i]));
        }
        return s.toString();
    }

    /**
     * Steps by two, so only elements 0, 2, 4 and so on below n are printed.
     */
    public static String arrayToStringMono(short[] data, int n) {
        StringBuffer s = new StringBuffer();
        for (int i = 0; i < n && i < data.length; i += 2) {
            s.append(String.format(" %d", data[i]));
        }
        return s.toString();
    }

    public static String arrayToString(short[] data, int n) {
        StringBuffer s = new StringBuffer();
        for (int i = 0; i < n && i < data.length; i++) {
            s.append(String.format(" %d", data[i]));
        }
        return s.toString();
    }

    /**
     * Prints the last n elements of the array.
     */
    public static String arrayToStringBack(short[] data, int n) {
        StringBuffer s = new StringBuffer();
        for (int i = data.length - n; i < data.length; i++) {
            s.append(String.format(" %d", data[i]));
        }
        return s.toString();
    }

    /**
     * Keeps only the low 16 bits, high byte first: 0x9F02 gives 9F 02 and 0x12345 gives 23 45.
     */
    public static byte[] intToBytes(int i) {
        byte[] bytes = new byte[2];
        bytes[0] = (byte) (i >> 8);
        bytes[1] = (byte) (i);
        return bytes;
    }

    public static byte[] charToBytes(char i) {
        byte[] bytes = new byte[2];
        bytes[0] = (byte) (i >> 8);
        bytes[1] = (byte) (i);
        return bytes;
    }

    /**
     * Keeps only the low eight bits.
     */
    public static byte[] intToByte(int i) {
        byte[] bytes = new byte[1];
        bytes[0] = (byte) (i);
        return bytes;
    }

    public static int bytesToInt(byte[] bytes) {
        return (bytes[0] & 0xff) * 0x100 + (bytes[1] & 0xff);
    }

    /**
     * Low 32 bits, high byte first.
     */
    public static byte[] longLowToBytes(long t) {
        byte[] a = new byte[4];
        a[0] = (byte) (t >> 24);
        a[1] = (byte) (t >> 16);
        a[2] = (byte) (t >> 8);
        a[3] = (byte) (t);

        return a;
    }

    public static byte[] longToBytes(long t) {
        byte[] a = new byte[8];
        long tl = t;
        for (int i = 7; i >= 0; i--) {
            a[i] = (byte) (0xFF & tl);
            tl >>= 8;
        }
        return a;
    }

    /**
     * Reads at most the last eight bytes as a big-endian number: a longer array uses only its
     * final eight, and a shorter one starts the loop at -d so that every byte is read, so 01 02
     * gives d = -6 and the value 258.
     */
    public static long bytesToLong(byte[] t) {
        int d = t.length - 8;
        int i = d >= 0 ? 0 : -d;
        long l = 0;
        for (; i < 8; i++) {
            l <<= 8;
            l |= 0xFf & t[i + d];
        }
        return l;
    }

    /**
     * Reads the bytes' hex digits as a decimal number and returns that number as binary bytes: 10
     * 00 gives 1000, which is hex 3E8, padded to 03E8, so the result is 03 E8, and 02 55 gives FF.
     * Zero gives a single 00 byte, and the digits A to F or a value above Integer.MAX_VALUE make
     * parseInt throw NumberFormatException.
     */
    public static byte[] convertDecToHex(byte[] d) {
        int num = Integer.parseInt(B.bytesToHex(d));
        StringBuilder s = new StringBuilder();
        if (num <= 0) {
            s.append("0");
        } else {
            while (num > 0) {
                int temp = num % 16;
                s.insert(0, hexArray[temp]);
                num /= 16;
            }
        }
        // The leading zero keeps the digit count even, so that hexToBytes can pair the characters.
        String ss = s.length() % 2 == 1 ? ("0" + s) : s.toString();
        return hexToBytes(ss);
    }

    /**
     * Byte-wise XOR; null or unequal-length arguments are logged and give null, and and and or
     * follow the same rule.
     */
    public static byte[] xor(byte[] a, byte[] b) {
        byte[] r;
        if (a == null || b == null || a.length != b.length) {
            L.e("Incorrect arguments, " + L.trace());
            r = null;
        } else {
            r = new byte[a.length];
            for (int i = 0; i < r.length; i++) {
                r[i] = (byte) (a[i] ^ b[i]);
            }
        }
        return r;
    }

    public static byte[] and(byte[] a, byte[] b) {
        byte[] r;
        if (a == null || b == null || a.length != b.length) {
            L.e("Incorrect arguments, " + L.trace());
            r = null;
        } else {
            r = new byte[a.length];
            for (int i = 0; i < r.length; i++) {
                r[i] = (byte) (a[i] & b[i]);
            }
        }
        return r;
    }

    public static byte[] or(byte[] a, byte[] b) {
        byte[] r;
        if (a == null || b == null || a.length != b.length) {
            L.e("Incorrect arguments, " + L.trace());
            r = null;
        } else {
            r = new byte[a.length];
            for (int i = 0; i < r.length; i++) {
                r[i] = (byte) (a[i] | b[i]);
            }
        }
        return r;
    }

    public static int bytesToInt(byte a, byte b) {
        return ((a & 0xFF) << 8) + ((b & 0xFF));
    }

}
