/*
 * Transaction outcomes as ASCII digit bytes '0' to '3', with readable names and a lookup for log
 * text.
 */
package by.teltavik.spire.spm2.sdk.api.values;

public enum TransactionResult {
	
	The_transaction_was_approved('0'),
	The_transaction_was_declined('1'),
	The_transaction_was_approved_after_a_referral('2'),
	The_transaction_was_declined_after_a_referral('3');
	
	private byte value;
	
	private TransactionResult(char value){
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
	 * Byte '2' gives "2 - The transaction was approved after a referral"; unmatched bytes give
	 * "<char> - unknown value".
	 */
	public static String toName(byte b){
		for (TransactionResult e:TransactionResult.values()){
			if (e.toByte() == b)
				return (char) b + " - " + e.toString();			
		}
		return (char) b + " - unknown value";
	}

}
