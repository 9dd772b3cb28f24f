/*
 * Collects byte chunks in insertion order and joins them on demand. A char keeps only its low
 * byte, a string is encoded with the platform default charset, and null arrays or strings are
 * refused with false.
 */
package by.teltavik.transfer.mpos;

import java.util.ArrayList;
import java.util.List;

public final class ByteAggregator {

	List<byte[]> listOfBytes = new ArrayList<byte[]>();
	
	public boolean add(char ch) {
		return add((byte)ch);
	}

	public boolean add(byte b) {
		return listOfBytes.add(new byte[] { b });
	}

	public boolean add(byte[] bytes) {
		return bytes != null ? listOfBytes.add(bytes) : false;
	}

	public boolean add(String str) {
		return str != null ? add(str.getBytes()) : false;
	}

	public byte[] getBytes() {
		return join(listOfBytes);
	}

	/**
	 * The first pass sums the lengths to size the result, and the second pass copies each chunk at
	 * a running offset. For example, chunks {1,2} and {3} give size 3 and the result {1,2,3}.
	 */
	public static byte[] join(List<byte[]> listOfBytes) {
		int size = 0;
		for (byte[] b : listOfBytes)
			size += b.length;
		byte[] result = new byte[size];
		int shift = 0;
		for (byte[] bs : listOfBytes) {
			System.arraycopy(bs, 0, result, shift, bs.length);
			shift += bs.length;
		}
		return result;
	}
	
}
