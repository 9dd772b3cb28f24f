/*
 * Tracks one card-reading session: a retry counter starting at 3 and a mode byte that swipe, chip,
 * contactless and failNeedUseChip rewrite as card types are detected. The constructor builds the
 * first mode from the 0x01 and 0x80 bits plus 0x02, 0x04 and 0x40 according to the allowed
 * interfaces. hasNext reports whether attempts remain, and success, fatalFail and fail send the
 * outcome to an IPOSListener, zeroing the counter where no retry should follow. A chip read that
 * arrives with one attempt left switches the mode to 0x81 and sets the fallBack flag.
 */
package by.teltavik.sunyard.vi218.sdk.api.model;

import by.teltavik.transfer.mpos.CardData;
import by.teltavik.transfer.mpos.IPOSListener;
import by.teltavik.utils.L;

public class Attempt {
	/**
	 * Remaining attempts: swipe and chip count it down, success and fatalFail zero it, and the
	 * chip fallback path and failNeedUseChip reset it to 3.
	 */
	private int counter = 3;
	private byte encryptedMode;
	private boolean fallBack;
	private boolean chipAllow;
	private boolean contactlessAllow;

	public Attempt(boolean chipAllow, boolean contactlessAllow) {
		this.chipAllow = chipAllow;
		this.contactlessAllow = contactlessAllow;

		// With both interfaces allowed the mode becomes 0x01|0x80|0x02|0x04|0x40 = 0xC7; with
		// neither it stays 0x81.
		encryptedMode = 0x01;
		encryptedMode |= 0x80;
		
		if (chipAllow) encryptedMode |= 0x02;
		if (contactlessAllow) encryptedMode |= 0x04;
		if (chipAllow || contactlessAllow) encryptedMode |= 0x40;
	}

	public boolean isChipAllow() {
		return chipAllow;
	}

	public boolean isContactlessAllow() {
		return contactlessAllow;
	}

	public void swipe() {
		L.d("magstripe card");
		encryptedMode = (byte) 0x81;
		counter--;
	}
	
	public void chip() {
		L.d("chip card");
		if (!chipAllow) L.e("Conflict chip permission");

		// With one attempt left, this chip read is not counted: the mode changes to 0x81, fallBack
		// is set and three new attempts are granted. For example, from 3, two chip reads leave 1
		// and the third takes this branch.
		if (counter == 1) {
			encryptedMode = (byte) 0x81;
			counter = 3;
			fallBack = true;
		} else {
			encryptedMode = 0x42; //chip
			counter--;
		}
	}

	public void contactless() {
		L.d("contactless card");
		if (!contactlessAllow) L.e("Conflict contactless permission");
		
		// Contactless reads leave the counter unchanged; the mode becomes the chip value when chip
		// is allowed, otherwise 0x81 with fallBack set.
		if (chipAllow) {
			encryptedMode = 0x42; //chip
		} else {
			encryptedMode = (byte) 0x81;
			fallBack = true;
		}
	}
	
	public boolean isFallBack() {
		return fallBack;
	}

	public boolean hasNext() {
		return counter > 0;
	}
	
	public byte getEncryptedMode() {
		return encryptedMode;
	}

	public void success(CardData data, IPOSListener listener) {
		// A zero counter makes hasNext false, so no further attempt follows a delivered card.
		counter = 0;
		listener.onCardData(data);
	}

	public void fatalFail(String message, IPOSListener listener) {
		// With the counter at zero, fail always takes the onFail branch.
		counter = 0;
		fail(message, listener);
	}
	
	public void fail(String message, IPOSListener listener) {
		L.e(message);
		// Only a message is sent while attempts remain; once they are used up the listener gets
		// onFail instead.
		if (hasNext()) listener.onMessage(message, false);
		else listener.onFail(message, false);
	}

	public void failNeedUseChip(String message, IPOSListener listener) {
		L.e(message);
		if (!chipAllow && !contactlessAllow) L.e("Conflict chip permission"); 
		
		listener.onMessage(message, false);
		// Rebuilds the mode from the permissions without the 0x01 and 0x80 bits, so both allowed
		// gives 0x46, and grants three new attempts.
		encryptedMode = 0x00;
		if (chipAllow) encryptedMode |= 0x02;
		if (contactlessAllow) encryptedMode |= 0x04;
		if (chipAllow || contactlessAllow) encryptedMode |= 0x40;
		
		counter = 3;
	}
	
	@Deprecated
	public int getCounter() {
		return counter;
	}

	@Override
	public String toString() {
		return "attempt counter = " + counter + " encryptedMode = " + String.format("0x%02X", encryptedMode);
	}
}
