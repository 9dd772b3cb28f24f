/*
 * Sends the given bytes under instruction 0x44 with P1 0x04.
 */
package by.teltavik.sunyard.vi218.sdk.api;

public class SetCountryCode extends Vi218Command {
    public SetCountryCode(byte[] data) {
        super(0x7e, 0x44, 0x04, 0, data, 0);
    }
}
