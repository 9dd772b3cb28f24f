/*
 * Parses a magnetic-stripe reply into a service code, a Base64 copy of the hex-encoded track block
 * and the masked PAN, and also carries an optional PIN and the fallback flag. parseTracks must
 * return true before isHasIC, getPan, getShortPan, getPanStartSix or toString are used, since they
 * read the fields it fills. The expected reply is one leading byte, three service-code bytes and a
 * track block starting at offset 4. That block holds three track-length bytes and the padded track
 * data, and is followed by a length-prefixed cardholder name and a length-prefixed masked PAN.
 */
package by.teltavik.sunyard.vi218.sdk.api.model;

import android.util.Base64;

import by.teltavik.utils.B;
import by.teltavik.utils.L;

public class Vi218SwipeData extends Vi218CardData {

	private byte[] tracks; // Base64 of the hex-encoded tracks
	private byte[] serviceCode;
	private byte[] pin;
	private byte[] pan;
	private boolean fallBack;
	
	public Vi218SwipeData(byte mode, boolean fallBack) {
		super(mode);
		this.fallBack = fallBack;
	}

	public boolean isFallBack() {
		return fallBack;
	}

	public boolean isHasIC() {
		// In the standard card service code, a first digit of 2 or 6 marks a card with a chip.
		return serviceCode[0] == '2' || serviceCode[0] == '6';
	}

	public boolean parseTracks(byte[] data) {
		final int MAGIC_NUMBER = 7;

		if (data == null || data.length < 7) {
			L.e("track data too short");
			return false;
		}

		serviceCode = new byte[3];
		System.arraycopy(data, 1, serviceCode, 0, serviceCode.length);
		L.d("serviceCode = " + new String(serviceCode)); 
		
		L.d("encrypted = true");
		int lenTrack1 = 0xFF & data[4];
		int lenTrack2 = 0xFF & data[5];
		int lenTrack3 = 0xFF & data[6];
		
		L.d("lenTrack1 = " + lenTrack1);
		L.d("lenTrack2 = " + lenTrack2);
		L.d("lenTrack3 = " + lenTrack3);
		
		int lenTracks = lenTrack1 + lenTrack2 + lenTrack3;
		L.d("lenTracks = " + lenTracks);

		// Rounds the summed track lengths up to a multiple of 8 and adds 3 for the length bytes.
		// For example, lengths 30, 40 and 0 sum to 70, (70+7)/8*8 = 72, and adding 3 gives 75.
		int traksLenCorrected = (lenTracks + MAGIC_NUMBER) / 8 * 8 + 3;
		L.d("traksLenCorrected = " + traksLenCorrected);

		// The block starts at offset 4 and must leave at least one byte after it for the
		// cardholder length.
		if (4 + traksLenCorrected >= data.length) {
			L.e("track length exceeds data");
			return false;
		}

		byte[] btracks = new byte[traksLenCorrected];
		// Copying from offset 4 means the block includes the three length bytes ahead of the
		// padded track data.
		System.arraycopy(data, 4, btracks, 0, btracks.length);
		L.d(B.bytesToHex(btracks)); 
		
		int mLenCardHolder = 0xFF & data[4 + btracks.length];
		L.d("cardHolderLen = " + mLenCardHolder); 
		
		// The cardholder bytes and the masked-PAN length byte after them must both fit inside the
		// reply.
		if (5 + btracks.length + mLenCardHolder >= data.length) {
			L.e("cardholder length exceeds data");
			return false;
		}
		
		byte[] CardHolder = new byte[mLenCardHolder];
		System.arraycopy(data, 5 + btracks.length, CardHolder, 0, CardHolder.length);
		L.d("cardHolder = " + B.bytesToHex(CardHolder)); 
		L.i("cardHolder = " + new String(CardHolder)); 
		
		int mLenMaskedPAN = 0xFF & data[5 + btracks.length + CardHolder.length];
		L.d("maskedPANLen = " + mLenMaskedPAN); 
		
		// Here the PAN may end exactly at the end of the reply, so the test is > rather than >=.
		if (6 + CardHolder.length + btracks.length + mLenMaskedPAN > data.length) {
			L.e("masked PAN length exceeds data");
			return false;
		}
		
		byte[] maskedPAN = new byte[mLenMaskedPAN];
		System.arraycopy(data, 6 + CardHolder.length + btracks.length, maskedPAN, 0, maskedPAN.length);
		L.d("maskedPAN = " + B.bytesToHex(maskedPAN)); 
		L.i("maskedPAN = " + new String(maskedPAN));
		
		// The cardholder name is only logged; only the track block and the masked PAN are kept.
		// Android's Base64.DEFAULT adds line breaks to the encoded text.
		tracks = Base64.encode(B.bytesToHex(btracks).getBytes(), Base64.DEFAULT);
		pan = maskedPAN;

		return true;
	}

	public byte[] getTracks() {
		return tracks;
	}

	public String getPan() {
		return new String(pan);
	}

	public String getShortPan() {
		String pan = getPan();
		// Keeps the first and last four characters, e.g. "AAAABBBBCCCCDDDD" gives "AAAADDDD".
		return pan.substring(0, 4) + pan.substring(pan.length() - 4);
	}

	@Override
	public String getPanStartSix() {
		String pan = getPan();
		// A PAN shorter than 16 characters is returned whole; a 19-character PAN yields its first
		// 6.
		if(pan == null || pan.length() < 16){
			return pan;
		}else{
			return pan.substring(0, 6);
		}
	}
	
	public String getPin() {
		// Hex of the PIN bytes given to setPin, or null when none was set.
		return pin != null ? B.bytesToHex(pin) : null;
	}

	public void setPin(byte[] pin) {
		this.pin = pin;
	}

	@Override
	public String toString() {
		return "swipe data:\n as " + (isFallBack() ? "fallback" : "swipe") + "\ntracks = " + B.bytesToHex(tracks) + "\npan = " + getPan() + "\nshort pan = " + getShortPan() + "\npin = " + getPin();
	}
}
