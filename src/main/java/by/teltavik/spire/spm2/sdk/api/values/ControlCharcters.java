/*
 * Framing control bytes with single-byte tests for incoming data, plus toName and toLog, which
 * render a raw frame as readable text for logging.
 */
package by.teltavik.spire.spm2.sdk.api.values;

import by.teltavik.utils.B;

public enum ControlCharcters {
	
	STX(0x02),
	ETX(0x03),
	EOT(0x04),
	ENQ(0x05),
	ACK(0x06),
	NAK(0x15),
	FS(0x1C),
	US(0x1F);
	
	private byte value;
	
	private ControlCharcters(int value){
		this.value = (byte) value;
	}
	
	public byte toByte(){
		return value;
	}
	
	public static boolean isACKorNAKorEOT(byte b){
		return b == ACK.toByte() || b == NAK.toByte() || b == EOT.toByte();
	}
	
	public static boolean isSTX(byte b){
		return b == STX.toByte();
	}
	
	public static boolean isETX(byte b){
		return b == ETX.toByte();
	}
	
	public static boolean isFS(byte b){
		return b == FS.toByte();
	}
	
	public static boolean isACK(byte b){
		return b == ACK.toByte();
	}
	
	public static boolean isNAK(byte b){
		return b == NAK.toByte();
	}
	
	public static String toLog(byte[] buffer){
		StringBuffer sb = new StringBuffer();
		if (buffer != null && buffer.length > 0){
			for (int i = 0; i < buffer.length; i++){
				sb.append(toName(buffer[i]));
				// the byte following ETX is shown as hex
				if (buffer[i] == ETX.toByte() && i < buffer.length - 1){
					// The pre-increment consumes that following byte so the loop does not render
					// it again through toName; an ETX in the last position gets no hex suffix.
					sb.append("<" + B.bytesToHex(buffer, ++i, 1) + ">");					
				}
			}
		}
		return sb.toString();
	}
	
	/**
	 * A control byte becomes its constant name in angle brackets, e.g. 0x02 gives "<STX>"; any
	 * other byte is appended as the character it casts to.
	 */
	public static String toName(byte b){
		for (ControlCharcters e:ControlCharcters.values()){
			if (e.toByte() == b)
				return "<" + e.toString() + ">";			
		}
		return String.valueOf((char)b);
	}
	

}
