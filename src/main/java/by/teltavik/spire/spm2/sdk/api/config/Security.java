/*
 * Writes security.cfg with one fixed terminal section, ignoring convert's input.
 */
package by.teltavik.spire.spm2.sdk.api.config;

public class Security extends ConfigConvertor {

	private static final String SECURITY = "#TML_TERMINAL;\nTML_SecurityMode=%c;";

	public Security() {
		fileName = "security";
	}

	public boolean convert(Object input) {
		body = new StringBuffer()
			.append(String.format(SECURITY, (byte) '3'))
				.toString().getBytes();
		return true;
	}
}
