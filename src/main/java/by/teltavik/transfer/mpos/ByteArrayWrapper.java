package by.teltavik.transfer.mpos;

import java.util.Arrays;

/**
 * Map key for tag bytes: two wrappers are equal when their arrays hold the same bytes.
 */
public final class ByteArrayWrapper {

	private final byte[] data;

	public ByteArrayWrapper(byte[] data) {
		this.data = data;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof ByteArrayWrapper && Arrays.equals(data, ((ByteArrayWrapper) other).data);
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(data);
	}
}
