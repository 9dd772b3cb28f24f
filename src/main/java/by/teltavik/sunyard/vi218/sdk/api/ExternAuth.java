/*
 * Sends the given data with class 0x80, instruction 0x13 and Le 0.
 */
package by.teltavik.sunyard.vi218.sdk.api;

public class ExternAuth extends Vi218Command {
    public ExternAuth(byte[] data) {
        super(0x80, 0x13, 0, 0, data, 0);
    }
}
