/*
 * Immutable pair of a pan string and a flags string, either of which may be null.
 */
package by.teltavik.transfer.mpos;

public class CardPermission {

	private String pan = null;
	private String flags = null;

	public CardPermission(String pan, String flags) {
		this.pan = pan;
		this.flags = flags;
	}

	public String getPan() {
		return pan;
	}

	public String getFlags() {
		return flags;
	}

}
