/*
 * Card data base class that keeps the mode byte. getPlainMode keeps only its low four bits, so
 * 0x81 gives 0x01 and 0x42 gives 0x02.
 */
package by.teltavik.sunyard.vi218.sdk.api.model;

import by.teltavik.transfer.mpos.CardData;

public class Vi218CardData extends CardData {
	private byte mode;

	public Vi218CardData(byte mode) {
		this.mode = mode;
	}

	public byte getMode() {
		return mode;
	}
	
	public byte getPlainMode() {
		return (byte) (mode & 0x0F);
	}
	
	@Override
	public String getPanStartSix() {
		return null;
	}
}
