/*
 * Runs a whole card transaction on the device as one command. After the start request is ACKed,
 * the device sends status reports, card details, data requests, go-online, completion and
 * termination messages, and handleFrameDetail answers the ones it recognises. Each reply is stored
 * as lastFrame and sets waitACK, so the device's ACK comes back through the base class, and only
 * then does a stored delayedResult end the command. Parsed swipe and chip data go to the listener,
 * and the caller answers through confirm. isChip, isNeedRemoveCard and isSupplementary carry state
 * from one message to the next.
 */
package by.teltavik.spire.spm2.sdk.api;

import by.teltavik.spire.spm2.sdk.ISPm2ControllerListener;
import by.teltavik.spire.spm2.sdk.api.model.Frame;
import by.teltavik.spire.spm2.sdk.api.model.SPm2CardData;
import by.teltavik.spire.spm2.sdk.api.model.SPm2CommandResult;
import by.teltavik.spire.spm2.sdk.api.model.SPm2ICData;
import by.teltavik.spire.spm2.sdk.api.model.SPm2PANData;
import by.teltavik.spire.spm2.sdk.api.model.SPm2PayEnviroment;
import by.teltavik.spire.spm2.sdk.api.model.SPm2SwipeData;
import by.teltavik.spire.spm2.sdk.api.values.CardChecks;
import by.teltavik.spire.spm2.sdk.api.values.CompletionAction;
import by.teltavik.spire.spm2.sdk.api.values.ControlCharcters;
import by.teltavik.spire.spm2.sdk.api.values.MessageIdentifiers;
import by.teltavik.spire.spm2.sdk.api.values.ResponseValue;
import by.teltavik.spire.spm2.sdk.api.values.StatusReportValue;
import by.teltavik.spire.spm2.sdk.api.values.TerminateResponseValue;
import by.teltavik.spire.spm2.sdk.api.values.TransactionResult;
import by.teltavik.transfer.ITransferController;
import by.teltavik.transfer.mpos.ConfirmEnviroment;
import by.teltavik.transfer.mpos.PayEnviroment;
import by.teltavik.transfer.mpos.exception.IncorrectAmountException;
import by.teltavik.utils.B;
import by.teltavik.utils.L;

public class StartProcess extends SPm2Controller {
	/**
	 * Set after asking the device for supplementary tag data. The next Go_Online or
	 * Complete_Transaction is then read as that data rather than as a new message.
	 */
	private boolean isSupplementary = false;
	private SPm2CardData cardData = null;
	private boolean isChip = false;
	/**
	 * Set by a chip insertion so that promptRemoveCard notifies the listener at most once; cleared
	 * on card removal or after prompting.
	 */
	private boolean isNeedRemoveCard = false;
	private final SPm2PayEnviroment env;

	@Deprecated
	public StartProcess() {
		super(MessageIdentifiers.Start_Process);

		// Builds a fixed test environment; if that throws, the exception is logged and env is left
		// null.
		SPm2PayEnviroment env = null;
		try {
			env = SPm2PayEnviroment.testInstace("100", 933, 2, "10021467", PayEnviroment.Type.PAY);
		} catch (IncorrectAmountException e) {
			L.e(e);
		}
		this.env = env;
	}

	public StartProcess(SPm2PayEnviroment env) {
		super(MessageIdentifiers.Start_Process);
		this.env = env;
	}

	@Override
	public void reset() {
		// Only the base exchange state is reset here; card data and the transaction flags keep
		// their values.
		super.reset();
	}

	@Override
	public byte[] getData() {
		return env.generateStartProcessRq();
	}

	@Override
	protected SPm2CommandResult handleFrameDetail(byte[] frame) {
		byte[] id = Frame.getIdentifyer(frame);
		if (MessageIdentifiers.Status_Report.compareID(id)) {
			// Bytes 4 and 5 carry the status code.
			if (StatusReportValue.isSmartcardInserted(frame[4], frame[5])) {
				isChip = true;
				isNeedRemoveCard = true;
			} else if (StatusReportValue.isCardSwiped(frame[4], frame[5])) {
				isChip = false;
			} else if (StatusReportValue.isContactlessСardTapped(frame[4], frame[5])) {
				isChip = false;
			} else if (StatusReportValue.isCardRemoved(frame[4], frame[5])) {
				isNeedRemoveCard = false;
			} else if (StatusReportValue.isMayNeedCardRemoved(frame[4], frame[5])) {
				promptRemoveCard();
			}

			L.d("Status: " + StatusReportValue.toName(frame[4], frame[5]));
			// Status reports are acknowledged by echoing bytes 1 to 3 with the success value, and
			// these four bytes become the body of the stored reply.
			sendFrameRs(wrapFrameAsLast(new byte[] { frame[1], frame[2], frame[3],
					ResponseValue.Request_successfully_processed.toByte() }));
			waitACK = true;
		} else if (MessageIdentifiers.Card_Details.compareID(id)) {
			sendFrameRs(wrapFrameAsLast(new byte[] { frame[1], frame[2], frame[3],
					ResponseValue.Request_successfully_processed.toByte() }));
			// Card details end the command with success after the device's ACK, whether or not the
			// PAN parses.
			delayedResult = true;
			waitACK = true;
			cardData = new SPm2PANData(frame[3]);
			if (cardData.parseData(frame)) {
				listener.onCard(cardData);
			} else {
				listener.onLog("Fail parse PAN data");
			}
		} else if (MessageIdentifiers.Get_Swiped_Transaction_Data.compareID(id)) {

			// The environment builds this reply from byte 3 of the request.
			sendFrameRs(wrapFrameAsLast(env.generateGetSwipedTransactionDataRs(frame[3])));
			waitACK = true;
		} else if (MessageIdentifiers.Process_Swiped_Card.compareID(id)) {
			// No reply is sent yet and waitACK stays clear. The reply goes out when the listener
			// calls confirm, or when the parse-failure path below does.
			delayedResult = true;

			cardData = new SPm2SwipeData(frame[3]);
			if (cardData.parseData(frame)) {
				listener.onCard(cardData);
			} else {
				listener.onLog("Fail parse swipe data");
				confirm(new ConfirmEnviroment(cardData, false), transfer, listener);
			}
		} else if (MessageIdentifiers.Get_Transaction_And_Application_Data.compareID(id)) {
			sendFrameRs(wrapFrameAsLast(env.generateGetTransactionAndApplicationDataRs(frame)));
			waitACK = true;
		} else if (MessageIdentifiers.Go_Online.compareID(id)) {
			// This is the second Go_Online after a supplementary request; it carries the tag data
			// into the SPm2ICData built on the first pass.
			if (isSupplementary) {
				isSupplementary = false;
				if (cardData.parseData(frame)) {
					listener.onCard(cardData);
				} else {
					listener.onLog("Fail parse IC data");
					confirm(new ConfirmEnviroment(cardData, false), transfer, listener);
				}
			} else {
				// On the first Go_Online the PIN is kept, and the reply is
				// Require_supplementary_information followed by TAG_LIST, so it is 4 plus the
				// TAG_LIST length bytes long.
				cardData = new SPm2ICData(MessageIdentifiers.Go_Online, frame[3], isChip);
				if (!cardData.parsePin(frame)) {
					listener.onLog("Fail parse pin for IC command");
				}

				listener.onLog("Supplementary " + MessageIdentifiers.Go_Online.toString());
				byte[] tagList = SPm2ICData.TAG_LIST;
				byte[] data = new byte[4 + tagList.length];
				System.arraycopy(tagList, 0, data, 4, tagList.length);
				data[0] = frame[1];
				data[1] = frame[2];
				data[2] = frame[3];
				data[3] = ResponseValue.Require_supplementary_information.toByte();

				sendFrameRs(wrapFrameAsLast(data));
				waitACK = true;
				isSupplementary = true;
			}
		} else if (MessageIdentifiers.Complete_Transaction.compareID(id)) {
			if (isSupplementary) {
				isSupplementary = false;
				if (cardData.parseData(frame)) {
					listener.onCard(cardData);
				} else {
					listener.onLog("Fail parse IC data");
					confirm(new ConfirmEnviroment(cardData, false), transfer, listener);
				}
			} else {
				// A declined transaction, or completion action 2 or 6, gives false.
				delayedResult = checkResponseCompleteTransactionValue(frame, listener);
				// An approved completion with no card data yet, meaning no Go_Online came before
				// it, triggers the same supplementary request. delayedResult is cleared so the ACK
				// to that request does not end the command.
				if ((delayedResult && cardData == null)) {
					cardData = new SPm2ICData(MessageIdentifiers.Complete_Transaction, frame[3], isChip);
					listener.onLog("Supplementary " + MessageIdentifiers.Complete_Transaction.toString());

					byte[] tagList = SPm2ICData.TAG_LIST;
					byte[] data = new byte[4 + tagList.length];
					System.arraycopy(tagList, 0, data, 4, tagList.length);
					data[0] = frame[1];
					data[1] = frame[2];
					data[2] = frame[3];
					data[3] = ResponseValue.Require_supplementary_information.toByte();

					sendFrameRs(wrapFrameAsLast(data));
					waitACK = true;
					isSupplementary = true;
					delayedResult = null;
				} else {
					// A decline on a contact chip card counts as success when the environment is a
					// refund.
					if (!delayedResult && cardData instanceof SPm2ICData && !((SPm2ICData) cardData).isContactless()
							&& env.isRefund()) {
						delayedResult = true;
					}

					sendFrameRs(wrapFrameAsLast(new byte[] { frame[1], frame[2], frame[3],
							ResponseValue.Request_successfully_processed.toByte() }));
					promptRemoveCard();
					waitACK = true;
				}
			}
		} else if (MessageIdentifiers.Terminate_Transaction.compareID(id)) {
			sendFrameRs(wrapFrameAsLast(new byte[] { frame[1], frame[2], frame[3],
					ResponseValue.Request_successfully_processed.toByte() }));
			if (TerminateResponseValue.isCardRemoved(frame[4], frame[5])) {
				isNeedRemoveCard = false;
			} else {
				promptRemoveCard();
			}
			waitACK = true;
			// checkResponseTerminateValue returns false on every path, so a termination ends the
			// command as failed once it is ACKed. When bytes 4 and 5 match a known code, the
			// listener also gets onTerminate.
			delayedResult = checkResponseTerminateValue(frame, listener);
		}

		return null;
	}

	/**
	 * Notifies only when a chip card was inserted and no prompt or removal has happened since.
	 */
	private void promptRemoveCard() {
		if (isNeedRemoveCard) {
			listener.onPromptRemoveCard();
			isNeedRemoveCard = false;
		}
	}

	public boolean isHasContactlessData() {
		return cardData instanceof SPm2ICData && ((SPm2ICData) cardData).isContactless();
	}

	/**
	 * Here env is the parameter, not the field. Only IC or swipe card data can be answered.
	 * Confirming Complete_Transaction data sets a success result for the next ACK; other
	 * confirmations leave delayedResult as it was.
	 */
	public void confirm(ConfirmEnviroment env, ITransferController transfer, ISPm2ControllerListener listener) {
		if (cardData instanceof SPm2ICData || cardData instanceof SPm2SwipeData) {
			L.w("confirm frame");
			sendFrameRs(wrapFrameAsLast(cardData.genResponse(env)));
			promptRemoveCard();
			waitACK = true;

			if (MessageIdentifiers.Complete_Transaction == cardData.getIdentifier()) {
				delayedResult = true;
			}
		} else {
			listener.onLog("Wrong internal command logic: " + getTextName() + "\n" + L.trace());
		}
	}

	private boolean checkResponseCompleteTransactionValue(final byte[] frame, ISPm2ControllerListener listener) {
		boolean flag = true;
		// From byte 4 the layout is the application identifier up to an FS, then a
		// transaction-result byte, a completion-action byte and an optional card-checks byte. For
		// example, an FS at index 10 gives a 6-byte identifier in bytes 4 to 9, the result at 11,
		// the action at 12 and card checks at 13. If no FS index above 3 is returned, the result
		// stays true.
		int idx = B.find(frame, ControlCharcters.FS.toByte());
		if (idx > 3) {
			byte[] applicationIdentifier = new byte[idx - 4];
			System.arraycopy(frame, 4, applicationIdentifier, 0, applicationIdentifier.length);
			L.i("Application Identifier: " + new String(applicationIdentifier));
			idx++;

			byte transactionResult = frame[idx++];
			L.i("Transaction Result: " + TransactionResult.toName(transactionResult));
			if (transactionResult == TransactionResult.The_transaction_was_declined.toByte()
					|| transactionResult == TransactionResult.The_transaction_was_declined_after_a_referral.toByte()) {
				flag = false;
			}

			byte completionAction = frame[idx++];
			L.i("Completion Action: " + CompletionAction.toName(completionAction));
			if (flag && (completionAction == CompletionAction.Acttion_2.toByte()
					|| completionAction == CompletionAction.Acttion_6.toByte())) {
				flag = false;
			}

			// The byte after the action is logged only when it is neither another FS nor the ETX.
			if (ControlCharcters.FS.toByte() != frame[idx] && ControlCharcters.ETX.toByte() != frame[idx]) {
				L.i("Card Checks: " + CardChecks.toName(frame[idx]));
			}
		}
		return flag;
	}

	private boolean checkResponseTerminateValue(final byte[] frame, ISPm2ControllerListener listener) {
		// Bytes 4 and 5 must match a two-byte TerminateResponseValue, and frames under 8 bytes are
		// rejected.
		if (frame.length < 8) {
			listener.onLog("Response lenght is invalid = " + frame.length);
			return false;
		} else {
			for (TerminateResponseValue item : TerminateResponseValue.values()) {
				byte[] source = item.toBytes();
				if (source[0] == frame[4] && source[1] == frame[5]) {
					listener.onLog("Terminate response value: " + item.toString());
					listener.onTerminate(item);
					return false;
				}
			}
			listener.onLog("Response value is invalid = " + (char) frame[4] + (char) frame[5]);
			return false;
		}
	}
}
