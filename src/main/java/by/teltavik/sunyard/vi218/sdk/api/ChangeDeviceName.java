/*
 * Packs the given bytes into a command with class 0x7E and instruction 0x89.
 */
package by.teltavik.sunyard.vi218.sdk.api;

public class ChangeDeviceName extends Vi218Command{
    public ChangeDeviceName(byte[] name) {
        super(0x7e, 0x89, 0, 0, name, 0);
    }
}
