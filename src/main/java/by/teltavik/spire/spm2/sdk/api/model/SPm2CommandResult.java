package by.teltavik.spire.spm2.sdk.api.model;

/**
 * Outcome of one controller (one command exchange with the reader).
 */
public class SPm2CommandResult {

	private final boolean success;

	public SPm2CommandResult(boolean success) {
		this.success = success;
	}

	public boolean isSuccess() {
		return success;
	}

	@Override
	public String toString() {
		return success ? "success" : "fail";
	}
}
