/*
 * Parses a tag-length-value sequence, given as raw bytes or hex text, into a map from tag to
 * value. Tags are one or two bytes wide depending on isOneByteKey. Lookups take the tag as an int
 * and convert it to the same width, and getHex, getASCII and getTLV render a found value. The
 * static helpers build single-byte-length records and left-pad arrays.
 */
package by.teltavik.transfer.mpos;

import by.teltavik.utils.B;
import by.teltavik.utils.L;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class TLVs {
	
	private boolean isOneByteKey = false;
	private Map<ByteArrayWrapper, byte[]> tlvs = new HashMap<ByteArrayWrapper, byte[]>();
	
	public TLVs(byte[] tlvsBytes, boolean isOneByteKey) throws Exception {
		this.isOneByteKey = isOneByteKey;
		if(tlvsBytes != null) {
			this.parse(tlvsBytes);
		}
	}

	public TLVs(String unParsedTLVs, boolean isOneByteKey) throws Exception {
		this.isOneByteKey = isOneByteKey;
		if(unParsedTLVs != null) {
			this.parse(B.hexToBytes(unParsedTLVs));
		}
	}

	public TLVs(byte[] tlvsBytes) throws Exception {
		this(tlvsBytes, false);
	}

	public TLVs(String unParsedTLVs) throws Exception {
		this(unParsedTLVs, false);
	}

	
	/**
	 * A length byte below 0x80 is used as is. Otherwise its low 7 bits count up to 3 big-endian
	 * length bytes; for example, 82 01 00 gives 256. A repeated tag keeps its last value, and
	 * truncated input fails with an index exception.
	 */
	private void parse(byte[] tlvsBytes) throws Exception {
		int shift = 0;
		while(shift < tlvsBytes.length) {
			byte[] tag = new byte[isOneByteKey ? 1 : 2];
			System.arraycopy(tlvsBytes, shift, tag, 0, tag.length);
			shift += tag.length;
			int length = tlvsBytes[shift] & 0xFF;
			shift += 1;
			if((length & 0x80) != 0) {
				int size = length & 0x7F;
				if(size > 3) {
					throw new Exception("Incorrect length size = " + size);
				} else {
					length = 0;
					for(int i = 0; i < size; i++) {
						length = (length << 8) + (tlvsBytes[shift] & 0xFF);
						shift += 1;
					}
				}
			}
			byte[] value = new byte[length];
			System.arraycopy(tlvsBytes, shift, value, 0, value.length);
			shift += value.length;
			tlvs.put(new ByteArrayWrapper(tag), value);
		}
	}
	
	public boolean isHas(int key2Bytes) {
		return tlvs.containsKey(new ByteArrayWrapper(isOneByteKey ? B.intToByte(key2Bytes) : B.intToBytes(key2Bytes)));
	}

	public byte[] get(int key2Bytes) {
		return tlvs.get(new ByteArrayWrapper(isOneByteKey ? B.intToByte(key2Bytes) : B.intToBytes(key2Bytes)));
	}

	public String getHex(int key2Bytes) {
		return B.bytesToHex(get(key2Bytes));
	}

	public String getASCII(int key2Bytes) {
		return new String(get(key2Bytes));
	}

	/**
	 * Prints the tag as 2 or 4 lowercase hex digits, followed by the value re-encoded by toLV. The
	 * result is hex text ready to concatenate, as ConfirmEnviroment does with its scripts.
	 */
	public String getTLV(int key2Bytes) {
		return String.format("%0"+ (isOneByteKey ? "2" : "4") + "x%s", key2Bytes, B.bytesToHex(toLV(get(key2Bytes))));
	}

	/**
	 * The length is one byte holding the low 8 bits of bytes.length, without the multi-byte form
	 * that parse accepts.
	 */
	public static byte[] toLV(byte[] bytes) {
		byte[] result = new byte[bytes.length + 1];
		result[0] = (byte) bytes.length;
		System.arraycopy(bytes, 0, result, 1, bytes.length);
		return result;
	}

	/**
	 * Left-pads data to myLength with prefixByte; for example, {0x12}, 3, 0 gives {0,0,0x12}. When
	 * data is longer than myLength, it logs the mismatch and returns data itself.
	 */
	public static byte[] setPrefix(byte[] data, int myLength, int prefixByte) {
		byte[] result = data;
		if(myLength < data.length) {
			L.e("Incorrect length = " + myLength + " (ds = " + B.bytesToHex(data) + ", ds.length = " + data.length + ")\n"
					+ L.trace());
		} else {
			result = new byte[myLength];
			Arrays.fill(result, (byte) prefixByte);
			System.arraycopy(data, 0, result, result.length - data.length, data.length);
		}
		return result;
	}
	
}
