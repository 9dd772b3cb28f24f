package by.teltavik.spire.spm2.sdk.api.model;

import by.teltavik.spire.spm2.sdk.api.values.ControlCharcters;
import by.teltavik.spire.spm2.sdk.api.values.MessageIdentifiers;

import java.util.zip.CRC32;

/**
 * SPm2 message frame: STX, the two-digit identifier, the sequence number, the data, ETX and the
 * LRC. The LRC is the XOR of every byte after STX up to and including ETX. Single ACK, NAK or EOT
 * bytes travel outside frames.
 */
public abstract class Frame {

	/**
	 * STX, two identifier bytes, sequence number, ETX and LRC.
	 */
	private static final int MIN_SIZE = 6;

	/**
	 * Wraps a body (identifier, sequence number, data) as STX body ETX LRC.
	 */
	public static byte[] wrap(byte[] body) {
		byte[] frame = new byte[body.length + 3];
		frame[0] = ControlCharcters.STX.toByte();
		System.arraycopy(body, 0, frame, 1, body.length);
		frame[frame.length - 2] = ControlCharcters.ETX.toByte();
		updateLRC(frame);
		return frame;
	}

	private static byte lrc(byte[] frame) {
		byte lrc = 0;
		for (int i = 1; i < frame.length - 1; i++) {
			lrc ^= frame[i];
		}
		return lrc;
	}

	public static void updateLRC(byte[] frame) {
		frame[frame.length - 1] = lrc(frame);
	}

	public static boolean checkLRC(byte[] frame) {
		return frame != null && frame.length >= 2 && lrc(frame) == frame[frame.length - 1];
	}

	/**
	 * A whole frame: long enough, STX first, ETX before the LRC, and a matching LRC.
	 */
	public static boolean check(byte[] frame) {
		return frame != null && frame.length >= MIN_SIZE && ControlCharcters.isSTX(frame[0])
				&& ControlCharcters.isETX(frame[frame.length - 2]) && checkLRC(frame);
	}

	public static byte[] getIdentifyer(byte[] frame) {
		byte[] id = new byte[2];
		if (frame != null && frame.length >= 3) {
			System.arraycopy(frame, 1, id, 0, id.length);
		}
		return id;
	}

	/**
	 * The data: from the byte after the sequence number up to ETX.
	 */
	public static byte[] parse(byte[] frame) {
		if (frame == null || frame.length < MIN_SIZE) {
			return new byte[0];
		}
		byte[] data = new byte[frame.length - MIN_SIZE];
		System.arraycopy(frame, 4, data, 0, data.length);
		return data;
	}

	public static byte[] merge(byte[] first, byte[] second) {
		byte[] result = new byte[first.length + second.length];
		System.arraycopy(first, 0, result, 0, first.length);
		System.arraycopy(second, 0, result, first.length, second.length);
		return result;
	}

	/**
	 * CRC32 (as java.util.zip computes it) of a file download chunk.
	 */
	public static long crc32(byte[] data) {
		CRC32 crc = new CRC32();
		crc.update(data);
		return crc.getValue();
	}

	/**
	 * Short text for the log: a control byte by name, a frame by identifier, sequence number and
	 * size.
	 */
	public static String getInfo(byte[] frame) {
		if (frame == null || frame.length == 0) {
			return "empty";
		}
		if (frame.length < MIN_SIZE || !ControlCharcters.isSTX(frame[0])) {
			return frame.length == 1 ? ControlCharcters.toName(frame[0]) : frame.length + " bytes";
		}
		byte[] id = getIdentifyer(frame);
		String name = new String(id);
		for (MessageIdentifiers item : MessageIdentifiers.values()) {
			if (item.compareID(id)) {
				name = item.toStringSort();
				break;
			}
		}
		return name + ", seq " + (char) frame[3] + ", " + frame.length + " bytes";
	}
}
