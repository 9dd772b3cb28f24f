/*
 * Command that yields its raw bytes through getData.
 */
package by.teltavik.transfer.mpos;

public interface IPOSCommand {
	byte[] getData();
}
