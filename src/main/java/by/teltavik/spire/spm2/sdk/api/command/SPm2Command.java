/*
 * Implements IPOSCommand with a data payload that is always an empty byte array.
 */
package by.teltavik.spire.spm2.sdk.api.command;

import by.teltavik.transfer.mpos.IPOSCommand;

public class SPm2Command implements IPOSCommand {

	@Override
	public byte[] getData() {
		return new byte[0];
	}
}
