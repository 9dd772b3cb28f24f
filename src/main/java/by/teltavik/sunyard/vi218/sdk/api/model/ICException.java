/*
 * Checked exception that Statuses.throwException raises for status codes 0x7101 through 0x7109.
 */
package by.teltavik.sunyard.vi218.sdk.api.model;

public class ICException extends Exception {
	public ICException(String message) {
		super(message);
	}
}
