/*
 * Stand-in helper: a minimal BER-TLV (EMV) writer and reader and hex conversion, for the stand-in
 * readers and server. Tags are upper-case hex strings ("5F24"); constructed values are kept whole.
 */
package stubs.cards;

import java.io.ByteArrayOutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Tlv {
    private Tlv() {
    }

    /** One TLV: tag, BER length (1 to 3 bytes), value. */
    public static byte[] of(String tag, byte[] value) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(unhex(tag), 0, tag.length() / 2);
        int n = value.length;
        // At most two length bytes (the 82 form) are written, where BER also allows longer
        // long-form lengths.
        if (n > 0xFF) {
            out.write(0x82);
            out.write(n >> 8);
        } else if (n > 0x7F) {
            out.write(0x81);
        }
        out.write(n);
        out.write(value, 0, n);
        return out.toByteArray();
    }

    /** The TLVs of a map, in its order. */
    public static byte[] join(Map<String, byte[]> tags) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Map.Entry<String, byte[]> e : tags.entrySet()) {
            byte[] tlv = of(e.getKey(), e.getValue());
            out.write(tlv, 0, tlv.length);
        }
        return out.toByteArray();
    }

    /** Tag to value, in their order. Throws IllegalArgumentException on a malformed list. */
    public static LinkedHashMap<String, byte[]> parse(byte[] data) {
        LinkedHashMap<String, byte[]> result = new LinkedHashMap<>();
        int i = 0;
        while (i < data.length) {
            int start = i;
            // Whether a tag has more bytes is decided only by the low five bits of its first byte.
            // The constructed bit is never looked at, so nested TLVs stay inside their parent's
            // value.
            if ((data[i++] & 0x1F) == 0x1F) {
                while (i < data.length && (data[i] & 0x80) != 0) {
                    i++;
                }
                i++;
            }
            if (i >= data.length) {
                throw new IllegalArgumentException("TLV cut at " + start);
            }
            String tag = hex(data, start, i - start);
            int n = data[i++] & 0xFF;
            // Long-form lengths of one to three bytes are read. A lone 0x80, BER's
            // indefinite-length form, is rejected here rather than parsed.
            if (n > 0x80) {
                int lenBytes = n - 0x80;
                if (lenBytes > 3 || i + lenBytes > data.length) {
                    throw new IllegalArgumentException("bad TLV length at " + start);
                }
                n = 0;
                for (int k = 0; k < lenBytes; k++) {
                    n = (n << 8) | (data[i++] & 0xFF);
                }
            } else if (n == 0x80) {
                throw new IllegalArgumentException("bad TLV length at " + start);
            }
            if (i + n > data.length) {
                throw new IllegalArgumentException("TLV value of " + tag + " cut");
            }
            byte[] value = new byte[n];
            System.arraycopy(data, i, value, 0, n);
            i += n;
            result.put(tag, value);
        }
        return result;
    }

    public static String hex(byte[] b) {
        return hex(b, 0, b.length);
    }

    public static String hex(byte[] b, int offset, int length) {
        StringBuilder sb = new StringBuilder(length * 2);
        for (int i = offset; i < offset + length; i++) {
            sb.append(Character.toUpperCase(Character.forDigit((b[i] >> 4) & 0xF, 16)));
            sb.append(Character.toUpperCase(Character.forDigit(b[i] & 0xF, 16)));
        }
        return sb.toString();
    }

    /** Hex digits (either case) to bytes; throws IllegalArgumentException on anything else. */
    public static byte[] unhex(String s) {
        if (s.length() % 2 != 0) {
            throw new IllegalArgumentException("odd hex length");
        }
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            int hi = Character.digit(s.charAt(2 * i), 16);
            int lo = Character.digit(s.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) {
                throw new IllegalArgumentException("not hex: " + s);
            }
            b[i] = (byte) ((hi << 4) | lo);
        }
        return b;
    }
}
