/*
 * Load response codes as ASCII digit bytes '0' to '6', with toString turning the constant name
 * into words, e.g. "Bad CRC on file".
 */
package by.teltavik.spire.spm2.sdk.api.values;

public enum LoadResponseValue {
	
	Ready_to_receive_file_data_content('0'),
	Not_enough_drive_space('1'),
	File_received_OK('2'),
	Unable_to_save_file_during_communication('3'),
	Unable_to_rename_or_move_file('4'),
	No_data_received_or_timeout('5'),
	Bad_CRC_on_file('6');
	
	private byte value;
	
	private LoadResponseValue(char value){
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
