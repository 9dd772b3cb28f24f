/*
 * Reader-side permission set of three booleans, parsed from a string of letter codes and
 * afterwards only switched off.
 */
package by.teltavik.transfer.mpos;

public class POSPermission {
	
	/**
	 * Order matters: indexes 0, 1 and 2 feed pinStripe, chip and contactless in instance.
	 */
	private static final char[] PERMISSIONS = new char[] {
			'P', 'S', 'C'
	};

	private boolean pinStripe = false;
	private boolean chip = false;
	private boolean contactless = false;

	public POSPermission(boolean pinStripe, boolean chip, boolean contactless) {
		this.pinStripe = pinStripe;
		this.chip = chip;
		this.contactless = contactless;
	}


	/**
	 * Searches for each letter without regard to case; null or empty input gives all false. For
	 * example, "sc" becomes "SC", giving pinStripe false, chip true and contactless true.
	 */
	public static POSPermission instance(String permissionCodes) {
		boolean[] permissions = new boolean[PERMISSIONS.length];
		if(permissionCodes != null && permissionCodes.length() > 0) {
			permissionCodes = permissionCodes.toUpperCase();
			for(int i = 0; i < permissions.length; i++) {
				permissions[i] = permissionCodes.indexOf(PERMISSIONS[i]) > -1;
			}
		}
		return new POSPermission(permissions[0], permissions[1], permissions[2]);
	}

	
	public boolean isPinForStripeAllow() {
		return pinStripe;
	}

	public boolean isChipAllow() {
		return chip;
	}

	public boolean isContactlessAllow() {
		return contactless;
	}


	/**
	 * The deprecate methods only clear a flag; nothing sets one again after construction.
	 */
	public void deprecatePinForStripe() {
		pinStripe = false;
	}

	public void deprecateChip() {
		chip = false;
	}

	public void deprecateContactless() {
		contactless = false;
	}

}
