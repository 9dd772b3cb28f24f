/*
 * Terminate reason codes as two ASCII digits, each tagged with the source it belongs to; toString
 * prefixes that tag, e.g. "(Chip) Card Removed".
 */
package by.teltavik.spire.spm2.sdk.api.values;

public enum TerminateResponseValue {
	
	General_Failure("00", "mPOS"),
	Application_Selection_Failure("01", "Chip"),
	Initiate_Application_Processing_Failure("02", "Chip"),
	Read_Application_Data_Failure("03", "Chip"),
	Offline_Data_Authentication_Failure("04", "Chip"),
	Process_Restrictions_Failure("05", "Chip"),
	Terminal_Risk_Management_Failure("06", "Chip"),
	Cardholder_Verification_Method_Failure("07", "Chip"),
	Terminal_Action_Analysis_Failure("08", "Chip"),
	Card_Action_Analysis_Failure("09", "Chip"),
	Completion_Failure("10", "Chip"),
	Transaction_Terminated("11", "EPOS"),
	No_Answer_to_Reset("12", "Chip"),
	Read_Failure_("13", "Swipe"),
	Card_Removed("14", "Chip"),
	User_Cancelled("15", "mPOS"),
	No_Supported_Applications("16", "Chip"),
	Card_Blocked("17", "Chip"),
	Read_Failure("18", "Chip"),
	User_Time_Out("19", "mPOS"),
	DUKPT_Key_Failure("20", "mPOS"),
	MK_or_SK_Key_Failure("21", "mPOS"),
	Not_Allowed("22", "Contactless"),
	Aborted("23", "Contactless");
	
	private byte[] value;
	private String type;
	
	private TerminateResponseValue(String value, String type){
		// Each code string is two digits, so toBytes yields two ASCII bytes, e.g. "07" becomes
		// '0','7'.
		this.value = value.getBytes();
		this.type = type;
	}
	
	public byte[] toBytes(){
		return value;
	}
	
	@Override
	public String toString() {
	  return "(" + type + ") " + super.toString().replaceAll("_", " ");
	}
	
	/**
	 * Tests the two bytes against '1' and '4', the code of Card_Removed, without building an
	 * array.
	 */
	public static boolean isCardRemoved(byte b1, byte b2){
		return b1 == '1' && b2 == '4';
	}

}
