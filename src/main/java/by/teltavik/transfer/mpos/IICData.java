/*
 * Chip data exposing a contactless flag and a getField55 string.
 */
package by.teltavik.transfer.mpos;

public interface IICData {
	boolean isContactless();
	String getField55();
}
