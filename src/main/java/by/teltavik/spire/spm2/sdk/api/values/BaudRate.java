/*
 * Maps each baud rate choice to the one-byte code, 0 to 4, that toByte returns.
 */
package by.teltavik.spire.spm2.sdk.api.values;

public enum BaudRate {
	
	BAUD_DEFAULT(0),
	BAUD_9600(1),
	BAUD_19200(2),
	BAUD_75600(3),
	BAUD_115200(4);
	
	private byte value;
	
	private BaudRate(int value){
		this.value = (byte) value;
	}
	
	public byte toByte(){
		return value;
	}

}
