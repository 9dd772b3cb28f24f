/*
 * Parses a byte string of tag-length-value records into a map keyed by tag bytes, then returns
 * values by integer tag as raw bytes, hex, text or re-encoded tag-length-value form. The byte and
 * hex constructors run parse once on what they are given. parseToList reads the same record layout
 * but keeps only the values, in order, in a list field. A tag is one byte unless its low five bits
 * are all set, in which case it is two bytes, and lookups by int repeat that test on the tag's
 * high byte to pick the key width.
 */
package by.teltavik.transfer.mpos;

import by.teltavik.utils.B;
import by.teltavik.utils.L;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class TLVsN {

    /**
     * Values by tag; a tag seen twice keeps only its last value because put replaces the earlier
     * entry.
     */
    private Map<ByteArrayWrapper, byte[]> tlvs = new HashMap<ByteArrayWrapper, byte[]>();
    /**
     * Filled only by parseToList, in record order, and never cleared, so repeated calls append to
     * the same list.
     */
    private LinkedList<byte[]> tlvsList = new LinkedList<byte[]>();

    public TLVsN() {
    }

    public TLVsN(String tlvData, boolean isValue) throws Exception {
        if (tlvData != null) {
            parse(B.hexToBytes(tlvData));
        }
    }

    public TLVsN(byte[] tlvDataBytes) throws Exception {
        if (tlvDataBytes != null) {
            parse(tlvDataBytes);
        }
    }

    public TLVsN(String tlvData) throws Exception {
        this(tlvData, false);
    }

    /**
     * Walks records until pos reaches the end, checking bounds before every read, so truncated
     * data throws instead of reading past the array; an empty array yields no entries.
     */
    private void parse(byte[] tlvData) throws Exception {
        int pos = 0;
        while (pos < tlvData.length) {
            checkAvailable(tlvData, pos, 2);
            byte[] tag = new byte[2];
            System.arraycopy(tlvData, pos, tag, 0, tag.length);
            // Two bytes are copied first only to inspect the first one; the tag is then re-read at
            // its real width, so 9F 02 gives a two-byte tag and 5A a one-byte tag.
            tag = new byte[((tag[0] & 0x1F) == 31) ? 2 : 1];
            System.arraycopy(tlvData, pos, tag, 0, tag.length);
            pos += tag.length;
            checkAvailable(tlvData, pos, 1);
            int l = tlvData[pos] & 0xFF;
            pos++;
            // Long form: the low seven bits count the following big-endian length bytes, at most
            // three, so 81 C8 gives 200 and 82 01 00 gives 256, while a first byte below 0x80 is
            // the length itself.
            if ((l & 0x80) != 0) {
                int ls = l & 0x7F;
                if (ls > 3) {
                    throw new Exception("Incorrect length size = " + ls);
                }
                checkAvailable(tlvData, pos, ls);
                l = 0;
                for (int i = 0; i < ls; i++) {
                    l <<= 8;
                    l += tlvData[pos] & 0xFF;
                    pos++;
                }
            }
            checkAvailable(tlvData, pos, l);
            byte[] value = new byte[l];
            System.arraycopy(tlvData, pos, value, 0, value.length);
            pos += value.length;
            tlvs.put(new ByteArrayWrapper(tag), value);
        }
    }

    private static void checkAvailable(byte[] data, int pos, int count) throws Exception {
        if (count < 0 || pos < 0 || pos > data.length || count > data.length - pos) {
            throw new Exception("Incorrect TLV data length: pos = " + pos + ", required = " + count + ", available = " + (data.length - pos));
        }
    }

    /**
     * Same record walk as parse, but only the value bytes are kept and the tags are dropped.
     */
    private void parseToList(byte[] tlvData) throws Exception {
        int pos = 0;
        while (pos < tlvData.length) {
            checkAvailable(tlvData, pos, 2);
            byte[] tag = new byte[2];
            System.arraycopy(tlvData, pos, tag, 0, tag.length);
            tag = new byte[((tag[0] & 0x1F) == 31) ? 2 : 1];
            System.arraycopy(tlvData, pos, tag, 0, tag.length);
            pos += tag.length;
            checkAvailable(tlvData, pos, 1);
            int l = tlvData[pos] & 0xFF;
            pos++;
            if ((l & 0x80) != 0) {
                int ls = l & 0x7F;
                if (ls > 3) {
                    throw new Exception("Incorrect length size = " + ls);
                }
                checkAvailable(tlvData, pos, ls);
                l = 0;
                for (int i = 0; i < ls; i++) {
                    l <<= 8;
                    l += tlvData[pos] & 0xFF;
                    pos++;
                }
            }
            checkAvailable(tlvData, pos, l);
            byte[] value = new byte[l];
            System.arraycopy(tlvData, pos, value, 0, value.length);
            pos += value.length;
            tlvsList.add(value);
        }
    }

    /**
     * Returns the shared list field rather than a new list, so values from earlier calls stay in
     * it; null input returns null without touching it.
     */
    public LinkedList<byte[]> getTlvsList(byte[] tlvDataBytes) throws Exception {
        if (tlvDataBytes != null) {
            parseToList(tlvDataBytes);
            return tlvsList;
        }
        return null;
    }

    public boolean isHas(int tag) {
        // The key width follows from the high byte of the 16-bit tag: 0x9F02 has high byte 0x9F,
        // whose low five bits are 0x1F, so the key is 9F 02; 0x5A has high byte 0x00, so the key
        // is the single byte 5A.
        boolean isOneByteTag = (B.intToBytes(tag)[0] & 0x1F)
                != 0x1F;
        return tlvs.containsKey(new ByteArrayWrapper(isOneByteTag ? B.intToByte(tag) : B.intToBytes(tag)));
    }

    public byte[] get(int tag) {
        boolean isOneByteTag = (B.intToBytes(tag)[0] & 0x1F)
                != 0x1F;
        return tlvs.get(new ByteArrayWrapper(isOneByteTag ? B.intToByte(tag) : B.intToBytes(tag)));
    }

    public byte[] getFull(int tag) {
        boolean isOneByteTag = (B.intToBytes(tag)[0] & 0x1F) != 0x1F;
        // toLV reads the value's length, so a tag missing from the map ends in a
        // NullPointerException here.
        byte[] v = toLV(tlvs.get(new ByteArrayWrapper(isOneByteTag ? B.intToByte(tag) : B.intToBytes(tag))));
        byte[] r = new byte[(isOneByteTag ? 1 : 2) + v.length];
        byte[] tl = isOneByteTag ? B.intToByte(tag) : B.intToBytes(tag);
        System.arraycopy(tl, 0, r, 0, (isOneByteTag ? 1 : 2));
        System.arraycopy(v, 0, r, (isOneByteTag ? 1 : 2), v.length);
        return r;
    }

    /**
     * When isOneByteTag is true the key is the single low byte of tag; otherwise it is two bytes.
     */
    public byte[] get(int tag, boolean isOneByteTag) {
        return tlvs.get(new ByteArrayWrapper(isOneByteTag ? B.intToByte(tag) : B.intToBytes(tag)));
    }

    public String getHex(int tag) {
        return B.bytesToHex(get(tag));
    }

    public String getASCII(int tag) {
        return new String(get(tag));
    }

    /**
     * The tag is printed in lowercase hex as two or four digits and the length-value part in
     * uppercase, so tag 0x5A with value 12 34 gives "5a021234".
     */
    public String getTLV(int tag) {
        boolean isOneByteTag = (B.intToBytes(tag)[0] & 0x1F) != 0x1F;
        return String.format("%0" + (isOneByteTag ? "2" : "4") + "x%s", tag, B.bytesToHex(toLV(get(tag))));
    }

    /**
     * Prefixes a single length byte; lengths up to 255 fit, and a larger one keeps only its low
     * eight bits, so a 300-byte value is prefixed 0x2C.
     */
    public static byte[] toLV(byte[] data) {
        int length = data.length;
        byte[] r = new byte[length + 1];
        r[0] = (byte) length;
        System.arraycopy(data, 0, r, 1, length);
        return r;
    }

    /**
     * Left-pads ds to length bytes with the low byte of prefix, so 12 34 with length 4 and prefix
     * 0 gives 00 00 12 34; a length shorter than ds is logged and ds itself is returned unpadded.
     */
    public static byte[] setPrefix(byte[] ds, int length, int prefix) {
        if (length < ds.length) {
            L.e("Incorrect length = " + length + " (ds = " + B.bytesToHex(ds) + ", ds.length = " + ds.length + ")\n" + L.trace());
            return ds;
        }
        byte[] r = new byte[length];
        Arrays.fill(r, (byte) prefix);
        System.arraycopy(ds, 0, r, r.length - ds.length, ds.length);
        return r;
    }

}
