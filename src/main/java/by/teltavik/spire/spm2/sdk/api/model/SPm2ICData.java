package by.teltavik.spire.spm2.sdk.api.model;

import by.teltavik.spire.spm2.sdk.api.values.ControlCharcters;
import by.teltavik.spire.spm2.sdk.api.values.MessageIdentifiers;
import by.teltavik.spire.spm2.sdk.api.values.ResponseValue;
import by.teltavik.transfer.mpos.ByteAggregator;
import by.teltavik.transfer.mpos.ConfirmEnviroment;
import by.teltavik.transfer.mpos.IICData;
import by.teltavik.transfer.mpos.TLVsN;
import by.teltavik.utils.L;

/**
 * IC Data
 *
 * Chip or contactless card data of a <code>Go_Online</code> (or <code>Complete_Transaction</code>)
 * message. The reader sends the tags of TAG_LIST as hex text of their TLVs.
 */
public class SPm2ICData extends SPm2CardData implements IICData {

	private static final int TAG_PAN = 0x5A;
	private static final int TAG_TRACK2 = 0x57;
	private static final int TAG_POS_ENTRY_MODE = 0x9F39;
	private static final byte POS_ENTRY_MODE_CONTACTLESS_EMV = 0x07;

	/**
	 * Tags of the field 55, in the order it lists them.
	 */
	private static final int[] FIELD55_TAGS = {0x5F34, 0x82, 0x84, 0x95, 0x9A, 0x9C, 0x5F2A, 0x9F02, 0x9F03, 0x9F09,
			0x9F10, 0x9F1A, 0x9F26, 0x9F27, 0x9F33, 0x9F34, 0x9F35, 0x9F36, 0x9F37, 0x9F39};

	/**
	 * Tags requested as supplementary information: PAN, track 2, then the field 55 tags, as hex
	 * text, e.g. "5A575F34...".
	 */
	public static final byte[] TAG_LIST;

	static {
		StringBuilder sb = new StringBuilder(String.format("%02X%02X", TAG_PAN, TAG_TRACK2));
		for (int tag : FIELD55_TAGS) {
			sb.append(String.format(tag > 0xFF ? "%04X" : "%02X", tag));
		}
		TAG_LIST = sb.toString().getBytes();
	}

	private final boolean contactless;
	private String field55 = null;
	private boolean contactlessEMV = false;

	public SPm2ICData(MessageIdentifiers identifier, byte sequenceNumber, boolean isChip) {
		super(identifier, sequenceNumber);
		this.contactless = !isChip;
	}

	/**
	 * The data of the frame is the hex text of the requested tags' TLVs. PAN (5A) is required.
	 */
	@Override
	public boolean parseData(byte[] frame) {
		if (frame.length < 6) {
			return false;
		}
		sequenceNumber = frame[3];
		try {
			TLVsN tlvs = new TLVsN(new String(Frame.parse(frame)));
			if (!tlvs.isHas(TAG_PAN)) {
				L.e("PAN is not presented");
				return false;
			}
			// BCD PAN padded with F to whole bytes
			pan = tlvs.getHex(TAG_PAN).replaceAll("F+$", "").getBytes();
			track2 = tlvs.isHas(TAG_TRACK2) ? tlvs.getHex(TAG_TRACK2).getBytes() : null;
			byte[] posEntryMode = tlvs.get(TAG_POS_ENTRY_MODE);
			contactlessEMV = posEntryMode != null && posEntryMode.length == 1
					&& posEntryMode[0] == POS_ENTRY_MODE_CONTACTLESS_EMV;

			StringBuilder sb = new StringBuilder();
			for (int tag : FIELD55_TAGS) {
				if (tlvs.isHas(tag)) {
					sb.append(tlvs.getTLV(tag).toUpperCase());
				}
			}
			field55 = sb.toString();
			return true;
		} catch (Exception e) {
			L.e(e);
			return false;
		}
	}

	/**
	 * Go_Online reply: online result ('0' approved, '1' declined), the issuer response code (8A),
	 * FS, issuer authentication data (91) as hex, FS, issuer scripts (71/72 TLVs) as hex. A
	 * Complete_Transaction reply carries only the response value.
	 */
	@Override
	public byte[] genResponse(ConfirmEnviroment enviroment) {
		ByteAggregator aggregator = new ByteAggregator();
		aggregator.add(identifier.toBytes());
		aggregator.add(sequenceNumber);

		aggregator.add(ResponseValue.Request_successfully_processed.toByte());

		if (MessageIdentifiers.Go_Online == identifier) {
			aggregator.add(enviroment.isApproved() ? '0' : '1');
			aggregator.add(enviroment.getIssuerResponseCode());
			aggregator.add(ControlCharcters.FS.toByte());
			aggregator.add(enviroment.getIssuerAuthorisationData());
			aggregator.add(ControlCharcters.FS.toByte());
			String script = enviroment.getIssuerScript();
			aggregator.add(script != null ? script.toUpperCase() : null);
		}

		return aggregator.getBytes();
	}

	@Override
	public boolean isContactless() {
		return contactless;
	}

	/**
	 * Contactless read in EMV mode (POS entry mode 9F39 = 07) rather than magnetic stripe mode.
	 */
	public boolean isContactlessEMV() {
		return contactless && contactlessEMV;
	}

	@Override
	public String getField55() {
		return field55;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("chip data:\n");
		sb.append(" as ").append(isContactless() ? (isContactlessEMV() ? "contactless" : "contactless msd") : "chip")
				.append('\n');
		sb.append("PAN = ").append(getShortPan()).append('\n');
		sb.append("field55 = ").append(getField55()).append('\n');
		sb.append("PIN = ").append(getPin() != null ? "present" : "absent");
		return sb.toString();
	}
}
