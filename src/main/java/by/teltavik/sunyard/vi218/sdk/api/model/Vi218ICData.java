/*
 * Holds a chip read: two raw byte blocks from the reader, plus the field 55 hex text that confirm
 * sets later. getData1 hex-encodes data1 after skipping its first two bytes, and isContactless
 * reads data1's first byte. getField55 returns null until confirm is called.
 */
package by.teltavik.sunyard.vi218.sdk.api.model;

import by.teltavik.transfer.mpos.IICData;
import by.teltavik.utils.B;

public class Vi218ICData extends Vi218CardData implements IICData{
	private String field55 = null;
	private byte[] data1;
	private byte[] data2;

	public Vi218ICData(byte mode, byte[] data1, byte[] data2) {
		super(mode);
		this.data1 = data1;
		this.data2 = data2;
	}

	public String getData1() {
		return B.bytesToHex(data1, 2, data1.length - 2);
	}

	public String getData2() {
		return B.bytesToHex(data2);
	}

	public void confirm(byte[] cardData) {
		field55 = B.bytesToHex(cardData);
	}

	@Override
	public String getField55() {
		return field55;
	}

	@Override
	public boolean isContactless() {
		// A first byte of 0x02 marks contactless; any other value reports chip.
		return data1[0] == 0x02;
	}

	@Override
	public String toString() {
		return "chip data:\n as " + (isContactless() ? "contactless" : "chip") + "\ndata1 = " + getData1() + "\ndata2 = " + getData2();
	}
}
