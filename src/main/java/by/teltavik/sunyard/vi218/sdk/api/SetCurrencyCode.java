/*
 * Sends the given bytes under instruction 0x44 with P1 0x03.
 */
package by.teltavik.sunyard.vi218.sdk.api;

public class SetCurrencyCode extends Vi218Command {
    public SetCurrencyCode(byte[] data) {
        super(0x7e, 0x44, 0x03, 0, data, 0);
    }
}
