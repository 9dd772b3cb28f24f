/*
 * Carries the given bytes as data under class 0x7E, instruction 0x20.
 */
package by.teltavik.sunyard.vi218.sdk.api;

public class FirmwareCommand extends Vi218Command {
    public FirmwareCommand(byte[] data) {
        super(0x7e, 0x20, 0, 0, data, 0);
    }
}
