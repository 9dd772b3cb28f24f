/*
 * Card check codes kept as ASCII digit bytes, with readable names and a lookup that turns a
 * received byte into log text.
 */
package by.teltavik.spire.spm2.sdk.api.values;

public enum CardChecks {
	
	No_further_card_checks_are_required('0'),
	A_cardholder_signature_check_is_required('1');
	
	private byte value;
	
	private CardChecks(char value){
		this.value = (byte) value;
	}
	
	public byte toByte(){
		return value;
	}
	
	@Override
	public String toString() {
	  return super.toString().replaceAll("_", " ");
	}
	
	/**
	 * Linear scan: byte '1' gives "1 - A cardholder signature check is required", and any
	 * unmatched byte gives "<char> - unknown value".
	 */
	public static String toName(byte b){
		for (CardChecks e:CardChecks.values()){
			if (e.toByte() == b)
				return (char) b + " - " + e.toString();			
		}
		return (char) b + " - unknown value";
	}

}
