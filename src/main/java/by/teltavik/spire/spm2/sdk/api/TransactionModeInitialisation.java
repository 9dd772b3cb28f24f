/*
 * Sends the transaction mode initialisation request built by the payment environment and judges
 * the reply by its response byte. When the reply carries the device's secure mode, that value is
 * logged too.
 */
package by.teltavik.spire.spm2.sdk.api;

import by.teltavik.spire.spm2.sdk.BuildConfig;
import by.teltavik.spire.spm2.sdk.api.model.SPm2CommandResult;
import by.teltavik.spire.spm2.sdk.api.model.SPm2PayEnviroment;
import by.teltavik.spire.spm2.sdk.api.values.MessageIdentifiers;
import by.teltavik.transfer.mpos.PayEnviroment;
import by.teltavik.transfer.mpos.exception.IncorrectAmountException;
import by.teltavik.utils.L;

public class TransactionModeInitialisation extends SPm2Controller {
	private final SPm2PayEnviroment env;

	@Deprecated
	public TransactionModeInitialisation() {
		super(MessageIdentifiers.Transaction_Mode_Initialisation);
		// Uses a fixed test environment; if building it throws, the exception is logged and env is
		// left null.
		SPm2PayEnviroment env = null;
		try {
			env = SPm2PayEnviroment.testInstace("100", 933, 2, "10021467", PayEnviroment.Type.PAY);
		} catch (IncorrectAmountException e) {
			L.e(e);
		}
		this.env = env;
	}

	public TransactionModeInitialisation(SPm2PayEnviroment env) {
		super(MessageIdentifiers.Transaction_Mode_Initialisation);
		this.env = env;
	}

	@Override
	public byte[] getData() {
		return env.generateTransactionModeInitialisationRq();
	}

	@Override
	protected SPm2CommandResult handleFrameDetail(byte[] frame) {
		// Byte 8 exists only in frames longer than 8 bytes and holds the device's secure mode
		// character. A mismatch with the SDK build setting is logged but does not change the
		// result.
		if (frame.length > 8) {
			L.d("Secure Mode = " + (char) frame[8]);

			if (BuildConfig.secureMode != frame[8]) {
				L.e("Incorrect SDK secure mode = " + BuildConfig.secureMode);
			}
		}

		return result(checkResponseValue(frame));
	}
}
