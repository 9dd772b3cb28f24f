/*
 * Parses a card-details frame into a masked PAN and a four-byte expiry. parseData must succeed
 * before getExpiry or toString is called, and this class cannot build a reply frame.
 */
package by.teltavik.spire.spm2.sdk.api.model;

import by.teltavik.spire.spm2.sdk.api.values.ControlCharcters;
import by.teltavik.spire.spm2.sdk.api.values.MessageIdentifiers;
import by.teltavik.transfer.mpos.ConfirmEnviroment;
import by.teltavik.utils.B;
import by.teltavik.utils.L;

/**
 * PAN Data
 * 
 * Parses the masked PAN and expiry of a <code>Card_Details</code> frame.
 * 
 */
@Deprecated
public class SPm2PANData extends SPm2CardData {

	protected byte[] expiry;

	public SPm2PANData(byte sequenceNumber) {
		super(MessageIdentifiers.Card_Details, sequenceNumber);
	}

	@Override
	public boolean parseData(byte[] frame) {
		L.i("frame: [" + new String(frame) + "]");
		L.d("frame: [" + B.bytesToHex(frame) + "]");

		if (frame.length < 4) {
			return false;
		}

		// sequence number is the fourth byte
		sequenceNumber = frame[3];

		// process data begins from 5 byte
		int i = B.find(frame, ControlCharcters.FS.toByte());
		L.i("i = " + i);
		// The FS must sit at index 4 or later, and four expiry bytes must follow it. For example,
		// a 20-byte frame with FS at 14 passes, since 14+1+4 = 19 ≤ 20. The PAN is then bytes
		// 4..13 (10 bytes) and the expiry is bytes 15..18.
		if (i < 4 || i + 1 + 4 > frame.length) {
			return false;
		}
		pan = new byte[i - 4];
		System.arraycopy(frame, 4, pan, 0, pan.length);
		L.i("masked pan: " + new String(pan));
		L.d("masked pan: " + B.bytesToHex(pan));

		expiry = new byte[4];
		System.arraycopy(frame, i + 1, expiry, 0, expiry.length);
		L.i("expiry: " + new String(expiry));
		L.d("expiry: " + B.bytesToHex(expiry));

		return true;
	}

	@Override
	public byte[] genResponse(ConfirmEnviroment enviroment) {
		// Every call throws, so callers must never ask this frame type for a response.
		throw new UnsupportedOperationException("wrong spm2 api logic");
	}

	public String getExpiry() {
		// Only valid after a successful parseData. Until then expiry is null and the String
		// constructor throws NullPointerException.
		return new String(expiry);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("pan data:\n");
		sb.append("PAN = ").append(getPan()).append('\n');
		sb.append("expiry = ").append(getExpiry());
		return sb.toString();
	}
}
