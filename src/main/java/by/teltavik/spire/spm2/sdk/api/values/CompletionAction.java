/*
 * Completion action codes held as ASCII digit bytes, each paired with a description that toString
 * returns in place of the constant name, so toName can build log text from a received byte.
 */
package by.teltavik.spire.spm2.sdk.api.values;

public enum CompletionAction {
	
	Acttion_0('0', "No capture, reversal or advice is required"),
	Acttion_1('1', "An advice is required"),
	Acttion_2('2', "A reversal is required"),
	Acttion_3('4', "A capture is required"),
	Acttion_6('6', "A reversal is required because there was no EFT response. A capture is also required because the transaction was approved offline");
	
	private byte value;
	private String description;
	
	private CompletionAction(char value, String description){
		this.value = (byte) value;
		this.description = description;
	}
	
	public byte toByte(){
		return value;
	}
	
	@Override
	public String toString() {
		return description;
	}
	
	/**
	 * For byte '6' the result is "6 - " plus that constant's description; an unmatched byte still
	 * returns text, never null.
	 */
	public static String toName(byte b){
		for (CompletionAction e:CompletionAction.values()){
			if (e.toByte() == b)
				return (char) b + " - " + e.toString();			
		}
		return (char) b + " - unknown value";
	}

}
