/*
 * Parses a swiped-card frame. It reads the sequence number at index 3 and a fallback flag at index
 * 4, then a masked track2 up to the first US, from which a 16-byte PAN is taken. Next comes the
 * full track2 up to the second US, then optional KSN data up to an FS, after which parsePin reads
 * the PIN part. genResponse then answers with an approved or declined digit.
 */
package by.teltavik.spire.spm2.sdk.api.model;

import by.teltavik.spire.spm2.sdk.api.values.ControlCharcters;
import by.teltavik.spire.spm2.sdk.api.values.MessageIdentifiers;
import by.teltavik.spire.spm2.sdk.api.values.ResponseValue;
import by.teltavik.transfer.mpos.ByteAggregator;
import by.teltavik.transfer.mpos.ConfirmEnviroment;
import by.teltavik.utils.B;
import by.teltavik.utils.L;

/**
 * Swipe Data
 * 
 * Internal data model of swipe data.
 * 
 */
public class SPm2SwipeData extends SPm2CardData {

	// Flag for indentification swipe or fallback
	private boolean fallBack;

	public SPm2SwipeData(byte sequenceNumber) {
		super(MessageIdentifiers.Process_Swiped_Card, sequenceNumber);
	}

	public boolean isFallBack() {
		return fallBack;
	}

	@Override
	public boolean parseData(byte[] frame) {
		L.i("frame: [" + new String(frame) + "]");
		L.d("frame: [" + B.bytesToHex(frame) + "]");

		if (frame.length < 5) {
			return false;
		}

		// sequence number is the fourth byte
		sequenceNumber = frame[3];

		// process data begins from 5 byte
		fallBack = frame[4] != 0x30;
		L.d("ICC Fallback: " + (char) frame[4] + " == " + fallBack);

		// process track2
		int i = B.find(frame, ControlCharcters.US.toByte());
		L.i("i = " + i);
		// Requires at least one masked byte at index 5 before the first US.
		if (i < 6) {
			return false;
		}
		byte[] masked = new byte[i - 5];
		System.arraycopy(frame, 5, masked, 0, masked.length);
		L.i("masked track2: " + new String(masked));
		L.d("masked track2: " + B.bytesToHex(masked));

		// A leading non-digit is skipped. For example, masked ";4111…" starts the PAN at index 1,
		// and then at least 17 masked bytes are needed.
		int panOffset = Character.isDigit(masked[0]) ? 0 : 1;
		if (panOffset + 16 > masked.length) {
			return false;
		}
		pan = new byte[16];
		System.arraycopy(masked, panOffset, pan, 0, pan.length);
		L.i("masked pan: " + new String(pan));
		L.d("masked pan: " + B.bytesToHex(pan));

		// Searches for the second US from just after the first one. An index below i + 1 rejects
		// the frame.
		int i0 = B.find(frame, i + 1, ControlCharcters.US.toByte());
		L.i("i0 = " + i0);
		if (i0 < i + 1) {
			return false;
		}
		track2 = new byte[i0 - (i + 1)];
		System.arraycopy(frame, i + 1, track2, 0, track2.length);
		L.i("track2: " + new String(track2));
		L.d("track2: " + B.bytesToHex(track2));

		int k = B.find(frame, i0, ControlCharcters.FS.toByte());
		L.i("k = " + k);
		// KSN data is kept only when at least one byte lies between the second US and the FS.
		// Otherwise ksnData is reset to null, so no value survives from an earlier parse.
		if (k > 0 && k > i0 + 1) {
			ksnData = new byte[k - (i0 + 1)];
			System.arraycopy(frame, i0 + 1, ksnData, 0, ksnData.length);
			L.i("ksnData: " + new String(ksnData));
			L.d("ksnData: " + B.bytesToHex(ksnData));
		} else {
			ksnData = null;
			L.i("ksnData not presented");
		}

		parsePin(frame);

		return true;
	}

	@Override
	public byte[] genResponse(ConfirmEnviroment enviroment) {
		ByteAggregator aggregator = new ByteAggregator();
		aggregator.add(identifier.toBytes());
		aggregator.add(sequenceNumber);
		
		aggregator.add(ResponseValue.Request_successfully_processed.toByte());
		
		// '0' when the confirm environment is approved, '1' otherwise.
		aggregator.add(enviroment.isApproved() ? '0' : '1');
		
		return aggregator.getBytes();
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("swipe data:\n");
		sb.append(" as ").append(isFallBack() ? "fallback" : "swipe").append('\n');
		sb.append("track2 = ").append(B.bytesToHex(track2)).append('\n');
		sb.append("PAN = ").append(getPan()).append('\n');
		sb.append("PIN = ").append(getPin());
		return sb.toString();
	}
}
