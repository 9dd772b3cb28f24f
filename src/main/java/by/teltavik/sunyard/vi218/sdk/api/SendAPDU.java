/*
 * Carries the given bytes as data of a 0x7E 0x84 command.
 */
package by.teltavik.sunyard.vi218.sdk.api;

public class SendAPDU extends Vi218Command {
    public SendAPDU(byte[] data) {
        super(0x7e, 0x84, 0, 0, data, 0);
    }
}
