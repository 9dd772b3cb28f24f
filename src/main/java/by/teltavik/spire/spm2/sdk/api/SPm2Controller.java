/*
 * Base for one request/response exchange with the payment device. getFrame builds the request,
 * each incoming frame goes to handleFrame, and the returned result ends the command, with null
 * meaning keep waiting. While waitACK is set only an ACK, a NAK or a stray frame is expected. Once
 * an ACK clears it, full frames are checked, acknowledged and passed to the subclass's
 * handleFrameDetail. lastFrame, the NAK counters and delayedResult are shared by the retry,
 * timeout and completion paths, and reset returns them all to their starting values.
 */
package by.teltavik.spire.spm2.sdk.api;

import by.teltavik.spire.spm2.sdk.api.model.Frame;
import by.teltavik.spire.spm2.sdk.api.model.SPm2CommandResult;
import by.teltavik.spire.spm2.sdk.api.values.ControlCharcters;
import by.teltavik.spire.spm2.sdk.api.values.MessageIdentifiers;
import by.teltavik.spire.spm2.sdk.api.values.ResponseValue;
import by.teltavik.transfer.mpos.IDeviceController;
import by.teltavik.utils.B;
import by.teltavik.utils.L;

public abstract class SPm2Controller extends Controller implements IDeviceController {
	protected MessageIdentifiers identifier = null;

	/**
	 * Resends of lastFrame after a NAK or a timer A timeout share this count, and two are allowed
	 * before the command fails.
	 */
	protected int counterNAK = 0;
	protected boolean waitACK = true;
	/**
	 * Counts NAKs this side sent for corrupted incoming frames; it goes back to zero after each
	 * good frame.
	 */
	protected int counterNAKmPOS = 0;

	protected byte[] lastFrame = null;
	/**
	 * Result handed back once the device ACKs our last frame; null means the exchange goes on
	 * after that ACK.
	 */
	protected Boolean delayedResult = null;
	@Deprecated
	protected boolean singleMode = false;

	protected SPm2Controller(MessageIdentifiers identifier) {
		this.identifier = identifier;
	}

	@Deprecated
	public boolean isSingleMode() {
		return singleMode;
	}

	@Deprecated
	public void setSingleMode(final boolean flag) {
		singleMode = flag;
	}

	public boolean isWaitACK() {
		return waitACK;
	}

	@Override
	public void reset() {
		counterNAK = 0;
		waitACK = true;
		counterNAKmPOS = 0;
		lastFrame = null;
		delayedResult = null;
	}

	public byte[] getData() {
		return new byte[0];
	}

	public String getTextName() {
		return identifier != null ? identifier.toStringFull() : "undefined";
	}

	@Override
	public byte[] getFrame(boolean isSpire) {
		byte[] data = getData();
		byte[] frame = new byte[data.length + 3];

		System.arraycopy(identifier.toBytes(), 0, frame, 0, 2);
		frame[2] = 0x31;

		if (data.length > 0) {
			System.arraycopy(data, 0, frame, 3, data.length);
		}
		return isSpire ? wrapFrameAsLast(frame) : Frame.wrap(frame);
	}

	protected byte[] wrapFrameAsLast(byte[] body) {
		lastFrame = Frame.wrap(body);
		return lastFrame;
	}

	private void incrementCountNAK() {
		counterNAK++;
		// Before a resend, byte 3 of the wrapped frame steps from 0x30 up to 0x39 and wraps round
		// (0x31 becomes 0x32, 0x39 becomes 0x30). The LRC is then recomputed because a covered
		// byte changed.
		if (lastFrame != null && lastFrame.length > 5) {
			lastFrame[3] = lastFrame[3] == 0x39 ? 0x30 : (byte) (lastFrame[3] + 1);
			Frame.updateLRC(lastFrame);
		} else {
			L.e("Invalid lastFrame.");
		}
	}

	@Override
	public void sendFrameRq(byte[] frame) {
		L.i("EPOS rq: "+Frame.getInfo(frame));
		sendFrame(frame);
		// Only requests arm timer A; replies sent through sendFrameRs do not.
		startTimerA();
	}

	@Override
	public void sendFrameRs(byte[] frame) {
		L.i("EPOS rs: "+Frame.getInfo(frame));
		sendFrame(frame);
	}

	private void sendFrame(byte[] frame) {
		transfer.send(frame, getTextName());
		L.w("TX:" + ControlCharcters.toLog(frame));
	}

	@Override
	public void onTimeoutA() {
		L.w(getTextName() + " time out timer A");
		// Timeouts and NAKs draw on the same counterNAK, so at most two resends happen across
		// both, and each resend through sendFrameRq restarts the timer.
		if (counterNAK < 2 && lastFrame != null) {
			incrementCountNAK();
			sendFrameRq(lastFrame);
		} else {
			L.e("Fail time out timer A, " + L.trace());
			interrupt();
			listener.onTimerDisconnect();
		}
	}

	@Override
	public SPm2CommandResult handleFrame(byte[] frame) {
		L.d(getTextName() + " handle frame [" + B.bytesToHex(frame) + "]");
		return isWaitACK() ? handleFrameACK(frame) : handleFrameCommon(frame);
	}

	protected SPm2CommandResult handleFrameCommon(byte[] frame) {
		if (!Frame.check(frame)) {
			// A bad LRC gets a NAK so the device resends. The first two return null to keep
			// waiting; the third NAK is still sent, but then the command fails. A frame with a
			// good LRC that fails the other checks fails at once without a NAK.
			if (!Frame.checkLRC(frame)) {
				sendFrameRs(new byte[] { ControlCharcters.NAK.toByte() });
				if (counterNAKmPOS < 2) {
					counterNAKmPOS++;
					return null;
				}
				L.e("Fail API, counterNAKmPOS = : " + counterNAKmPOS + ", " + L.trace());
			}
			L.e("fail frame check, " + L.trace());
			return fail();
		}
		
		counterNAKmPOS = 0;
		sendFrameRs(new byte[] { ControlCharcters.ACK.toByte() });
		return handleFrameDetail(frame);
	}

	protected SPm2CommandResult handleFrameACK(final byte[] frame) {
		// An ACK of our last frame ends the wait; the command finishes now only if a subclass
		// stored delayedResult.
		if (ControlCharcters.isACK(frame[0])) {
			waitACK = false;
			return delayedResult != null ? result(delayedResult) : null;
		}

		if (ControlCharcters.isNAK(frame[0])) {
			if (counterNAK < 2 && lastFrame != null) {
				incrementCountNAK();
				sendFrameRs(lastFrame);
				return null;
			}
			L.e("Fail handle NAK, counterNAK = " + counterNAK + ", " + L.trace());
			return fail();
		}

		// A complete valid frame that arrives before the ACK is acknowledged but not processed,
		// and the wait goes on.
		if (ControlCharcters.isSTX(frame[0]) && Frame.check(frame)) {
			L.e("Fail API: " + L.trace());
			sendFrameRs(new byte[] { ControlCharcters.ACK.toByte() });
			return null;
		}

		L.e("Fail handle frame ACK, " + L.trace());
		return fail();
	}

	protected SPm2CommandResult result(boolean succeed) {
		return new SPm2CommandResult(succeed);
	}

	protected SPm2CommandResult fail() {
		return result(false);
	}

	protected SPm2CommandResult success() {
		return result(true);
	}

	protected boolean checkResponseValue(final byte[] frame) {
		// Byte 4 holds the response value, and frames under 7 bytes count as failure. Any known
		// value other than Request_successfully_processed returns false, and so does any unknown
		// value.
		if (frame.length < 7) {
			listener.onLog("Response lenght is invalid = " + frame.length);
			return false;
		}
		for (ResponseValue item : ResponseValue.values()) {
			if (item.toByte() == frame[4]) {
				listener.onLog("Response value: " + item.toString());
				return item == ResponseValue.Request_successfully_processed;
			}
		}

		listener.onLog("Response value is invalid = " + (char) frame[4]);
		return false;
	}

	protected abstract SPm2CommandResult handleFrameDetail(byte[] frame);
}
