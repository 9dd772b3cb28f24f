/*
 * Message identifiers stored as two ASCII decimal digits, each with an optional comment, plus
 * formatting helpers for logs; compareID matches a received two-byte identifier against a
 * constant.
 */
package by.teltavik.spire.spm2.sdk.api.values;

import java.util.Arrays;

public enum MessageIdentifiers {
	
	@Deprecated
	Test_Pay(0, "test only"),
	@Deprecated
	Test_Refund(1, "test only"),
	@Deprecated
	Test_Reversal(2, "test only"),
	
	Transaction_Mode_Initialisation(12, ""),
	Restart(14, ""),
	Get_Information(15, ""),
	Control(16, ""),
	File_Download(62, ""),
	Stand_by(13, ""),
	Start_Process(41, "ICC or Swipe or Contactless"),
	Get_Transaction_And_Application_Data(42, "ICC Only"),
	@Deprecated
	Check_Exception_File(43, "Deprecated"),
	@Deprecated
	Check_Transaction_Log(44, "Deprecated"),
	Referral_Performed(45, "ICC or Swipe or Contactless"),
	Go_Online(46, "ICC or Contactless"),
	Complete_Transaction(47, "ICC or Contactless"),
	Terminate_Transaction(48, "ICC or Swipe or Contactless"),
	Status_Report(49, "ICC or Swipe or Contactless"),
	Get_Cashback_Amount(50, "ICC Only"),
	Get_DCC_Amount(51, "ICC or Swipe"),
	Process_Swiped_Card(52, "Swipe Only"),
	Get_Swiped_Transaction_Data(53, "Swipe Only"),
	Signature_Verified(54, "ICC or Swipe"),
	Logon_Transaction(55, "Logon Only"),
	Card_Details(56, "ICC or Swipe"),
	Update_Transaction_and_Application_Data(57, "ICC Only");

	private byte[] identifier;
	private String comment;

	private MessageIdentifiers(int identifier, String comment) {
		// Zero-padded to two digits, so 0 becomes "00" and 41 becomes the bytes '4','1'.
		this.identifier = String.format("%02d", identifier).getBytes();
		this.comment = comment;
	}

	public byte[] toBytes() {
		return identifier;
	}

	@Override
	public String toString() {
		// Underscores become spaces, except in Stand_by, which renders as "Stand-by".
		return super.toString().replaceAll("_", this != Stand_by ? " " : "-");
	}
	
	public String toStringSort(){
		return new String(toBytes()) + ": " + toString();
	}

	/**
	 * An empty comment drops the dash, e.g. Restart gives "Restart (14)" while Start_Process gives
	 * "Start Process (41 - ICC or Swipe or Contactless)".
	 */
	public String toStringFull() {
		return toString() + " (" + new String(toBytes())
				+ ((comment.length() > 0) ? " - " : "") + comment + ")";
	}

	/**
	 * Needs the same length and the same bytes; a null argument yields false.
	 */
	public boolean compareID(byte[] b) {
		return Arrays.equals(b, identifier);
	}
	
}
