/*
 * Requests the device's information and parses a reply carrying the Get_Information identifier
 * into a new SPm2DeviceInfo, which is kept in deviceInfo and passed to the listener.
 */
package by.teltavik.spire.spm2.sdk.api;

import by.teltavik.spire.spm2.sdk.api.model.Frame;
import by.teltavik.spire.spm2.sdk.api.model.SPm2CommandResult;
import by.teltavik.spire.spm2.sdk.api.model.SPm2DeviceInfo;
import by.teltavik.spire.spm2.sdk.api.values.MessageIdentifiers;
import by.teltavik.utils.B;
import by.teltavik.utils.L;

public class GetInformation extends SPm2Controller {
	private SPm2DeviceInfo deviceInfo = null;

	public GetInformation() {
		super(MessageIdentifiers.Get_Information);
	}

	@Override
	protected SPm2CommandResult handleFrameDetail(byte[] frame) {
		byte[] id = Frame.getIdentifyer(frame);
		if (MessageIdentifiers.Get_Information.compareID(id)) {
			deviceInfo = new SPm2DeviceInfo();
			deviceInfo.parseData(frame);
			listener.onInfo(deviceInfo);
		} else {
			L.e(L.traces());
			L.e("Wrong id = " + B.bytesToHex(id));
		}
		// The result comes from the response byte even when the identifier did not match and
		// nothing was parsed.
		return result(checkResponseValue(frame));
	}
}
