/*
 * Byte utilities for the security code: hex conversion, big-endian long packing, and elementwise
 * XOR, AND and OR of equal-length arrays. When an argument check fails, the method prints a
 * message with the call stack from traces to standard error and returns null instead of throwing.
 */
package by.teltavik.security;

public abstract class T {
    private final static char[] hexArray = "0123456789ABCDEF".toCharArray();

    public static String traces() {
        StringBuffer sb = new StringBuffer();
        // Each stack frame becomes a new line of the form class.method():line.
        for (StackTraceElement ste : Thread.currentThread().getStackTrace()) {
            sb.append("\n");
            sb.append(ste.getClassName());
            sb.append(".");
            sb.append(ste.getMethodName());
            sb.append("()");
            sb.append(":");
            sb.append(ste.getLineNumber());
        }
        return sb.toString();
    }

    public static String bytesToHex(byte[] bytes) {
        return bytesToHex(bytes, 0, bytes.length);
    }

    public static String bytesToHex(byte[] bytes, int offset, int size) {
        if (bytes == null) {
            System.err.println("null data: " + traces());
            return null;
        }
        if (size < 0) {
            System.err.println("negative length: " + traces());
            return null;
        }
        if (offset < 0) {
            System.err.println("negative offset: " + traces());
            return null;
        }
        // Checks the end of the range: offset 2 with size 4 needs at least 6 bytes.
        if (bytes.length < offset + size) {
            System.err.println("index out of bounds: " + traces());
            return null;
        }

        char[] hexChars = new char[size * 2];
        for (int i = 0; i < size; i++) {
            int v = bytes[offset + i] & 0xFF;
            // High nibble first: byte 0xA5 gives v=165, so 165>>>4=10 yields 'A' and 165&15=5
            // yields '5'.
            hexChars[i * 2] = hexArray[v >>> 4];
            hexChars[i * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    public static byte[] hexToBytes(String hex) {
        if (hex == null) {
            System.err.println("null data: " + traces());
            return null;
        }
        int len = hex.length();
        // Expects an even number of hex digits, with each pair filling one byte.
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i+=2) {
            data[i / 2] = hexBytesToByte((byte)hex.charAt(i), (byte)hex.charAt(i+1));
        }
        return data;
    }

    public static byte hexBytesToByte(byte b1, byte b2) {
        // Example: 'A' and '5' give (10<<4)+5=165, stored as byte -91.
        return (byte) ((Character.digit(b1, 16) << 4) + Character.digit(b2, 16));
    }

    public static byte[] longToBytes(long a) {
        byte[] result = new byte[8];
        // Big-endian: the lowest byte is written last, so 258 becomes 00 00 00 00 00 00 01 02.
        for (int i = 7; i >= 0; i--) {
            result[i] = (byte) (a & 0xFF);
            a >>= 8;
        }
        return result;
    }

    public static long bytesToLong(byte[] a) {
        long result = 0;
        int start = a.length - 8;
        // start skips missing leading bytes: a 10-byte array gives start 0 and reads a[2..9],
        // while a 3-byte array gives start 5 and reads a[0..2] into the low bytes.
        if(start >= 0){
            start = 0;
        }else{
            start = -start;
        }
        // reads the last (up to) 8 bytes of the array
        for (int i = start; i < 8; i++) {
            result <<= 8;
            result |= (a[i + (a.length - 8)] & 0xFF);
        }
        return result;
    }

    public static byte[] xor(byte[] a, byte[] b) {
        byte[] result = null;
        // Both arrays must be non-null and of equal length; the result is a new array and the
        // inputs stay unchanged.
        if (a == null || b == null || a.length != b.length) {
            System.err.println("Incorrect arguments, " + traces());
            return result;
        }
        result = new byte[a.length];
        for (int i = 0; i < result.length; i++) {
            result[i] = (byte) (a[i] ^ b[i]);
        }
        return result;
    }

    public static byte[] and(byte[] a, byte[] b) {
        byte[] result = null;
        // Same argument rules as xor.
        if (a == null || b == null || a.length != b.length) {
            System.err.println("Incorrect arguments, " + traces());
            return result;
        }
        result = new byte[a.length];
        for (int i = 0; i < result.length; i++) {
            result[i] = (byte) (a[i] & b[i]);
        }
        return result;
    }

    public static byte[] or(byte[] a, byte[] b) {
        byte[] result = null;
        if (a == null || b == null || a.length != b.length) {
            System.err.println("Incorrect arguments, " + traces());
            return result;
        }
        result = new byte[a.length];
        for (int i = 0; i < result.length; i++) {
            result[i] = (byte) (a[i] | b[i]);
        }
        return result;
    }
}
