package by.teltavik.spire.spm2.sdk.api.model;

import by.teltavik.spire.spm2.sdk.api.values.ControlCharcters;
import by.teltavik.transfer.mpos.DeviceInfo;
import by.teltavik.utils.B;

/**
 * Device Info
 *
 * Reply to <code>Get_Information</code>: after the response value, the serial number, FS and the
 * firmware version (further FS fields are ignored).
 */
public class SPm2DeviceInfo extends DeviceInfo {

	private String serialNumber = null;
	private String version = null;

	public boolean parseData(byte[] frame) {
		byte[] data = Frame.parse(frame);
		if (data.length < 1) {
			return false;
		}
		int fs = B.find(data, 1, ControlCharcters.FS.toByte());
		if (fs < 0) {
			serialNumber = new String(data, 1, data.length - 1);
			return false;
		}
		serialNumber = new String(data, 1, fs - 1);
		int end = B.find(data, fs + 1, ControlCharcters.FS.toByte());
		version = new String(data, fs + 1, (end < 0 ? data.length : end) - (fs + 1));
		return true;
	}

	public String getVersion() {
		return version;
	}

	@Override
	public String toString() {
		return "device info: serial number = " + serialNumber + ", version = " + version;
	}
}
