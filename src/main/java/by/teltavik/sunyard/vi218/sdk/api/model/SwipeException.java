/*
 * Checked exception that Statuses.throwException raises for status code 0x9300.
 */
package by.teltavik.sunyard.vi218.sdk.api.model;

public class SwipeException extends Exception {
	public SwipeException(String message) {
		super(message);
	}
}
