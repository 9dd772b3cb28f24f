/*
 * Sends the restart command with no payload and reports success only when the reply's response
 * byte says the request was processed.
 */
package by.teltavik.spire.spm2.sdk.api;

import by.teltavik.spire.spm2.sdk.api.model.SPm2CommandResult;
import by.teltavik.spire.spm2.sdk.api.values.MessageIdentifiers;

public class Restart extends SPm2Controller {
	public Restart() {
		super(MessageIdentifiers.Restart);
	}

	@Override
	protected SPm2CommandResult handleFrameDetail(byte[] frame) {
		return result(checkResponseValue(frame));
	}
}
