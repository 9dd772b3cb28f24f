package by.teltavik.spire.spm2.sdk.api.model;

import by.teltavik.spire.spm2.sdk.api.values.ControlCharcters;
import by.teltavik.spire.spm2.sdk.api.values.MessageIdentifiers;
import by.teltavik.transfer.mpos.CardData;
import by.teltavik.transfer.mpos.ConfirmEnviroment;
import by.teltavik.utils.B;

/**
 * Card data from one reader message. identifier and sequenceNumber name that message, and the
 * reply to it echoes them. PAN, track 2 and the PIN block arrive as ASCII text.
 */
public abstract class SPm2CardData extends CardData {

	protected MessageIdentifiers identifier;
	protected byte sequenceNumber;
	protected byte[] pan;
	protected byte[] track2;
	protected byte[] ksnData;
	protected byte[] pin;

	public SPm2CardData(MessageIdentifiers identifier, byte sequenceNumber) {
		this.identifier = identifier;
		this.sequenceNumber = sequenceNumber;
	}

	public abstract boolean parseData(byte[] frame);

	/**
	 * The body (identifier, sequence number, data) of the reply that confirms this card.
	 */
	public abstract byte[] genResponse(ConfirmEnviroment enviroment);

	/**
	 * The PIN block is the last FS field of the data, up to ETX. An empty field means no online
	 * PIN; a frame without FS has no PIN field and gives false.
	 */
	public boolean parsePin(byte[] frame) {
		pin = null;
		if (frame.length < 6) {
			return false;
		}
		int etx = frame.length - 2;
		int i = B.findRevers(frame, etx - 1, ControlCharcters.FS.toByte());
		if (i < 4) {
			return false;
		}
		if (etx > i + 1) {
			pin = new byte[etx - (i + 1)];
			System.arraycopy(frame, i + 1, pin, 0, pin.length);
		}
		return true;
	}

	public MessageIdentifiers getIdentifier() {
		return identifier;
	}

	public String getPan() {
		return pan != null ? new String(pan) : null;
	}

	/**
	 * First four and last four digits of the PAN.
	 */
	public String getShortPan() {
		String pan = getPan();
		if (pan == null || pan.length() < 8) {
			return pan;
		}
		return pan.substring(0, 4) + pan.substring(pan.length() - 4);
	}

	public byte[] getTrack2() {
		return track2;
	}

	public String getPin() {
		return pin != null ? new String(pin) : null;
	}

	@Override
	public String getPanStartSix() {
		String pan = getPan();
		return pan == null || pan.length() < 6 ? pan : pan.substring(0, 6);
	}
}
