/*
 * Response codes sent as single ASCII digit bytes '0' to '6'; toString replaces underscores with
 * spaces for readable output, e.g. "Abort operation".
 */
package by.teltavik.spire.spm2.sdk.api.values;

public enum ResponseValue {
	
	Request_successfully_processed('0'),
	Failed_to_process_request('1'),
	Require_supplementary_information('2'),
	Abort_operation('3'),
	Require_supplementary_MAC_generation('4'),
	Require_supplementary_MAC_verification('5'),
	Key_update_verification_failed('6');
	
	private byte value;
	
	private ResponseValue(char value){
		this.value = (byte) value;
	}
	
	public byte toByte(){
		return value;
	}
	
	@Override
	public String toString() {
	  return super.toString().replaceAll("_", " ");
	}

}
