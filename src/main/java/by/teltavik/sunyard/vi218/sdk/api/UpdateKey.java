/*
 * Sends key bytes with the key-type byte as P2 under class 0x80, instruction 0x15.
 */
package by.teltavik.sunyard.vi218.sdk.api;

public class UpdateKey extends Vi218Command {

    /**
     * In each pair the PLAIN_ value has high nibble F and the ENCRYPT_ value has 0, with the same
     * low nibble.
     */
    public static final byte PLAIN_MASTER = (byte)0xf0;
    public static final byte ENCRYPT_MASTER = 0x00;
    public static final byte PLAIN_TRACK = (byte)0xf1;
    public static final byte ENCRYPT_TRACK = 0x01;
    public static final byte PLAIN_PIN = (byte)0xf3;
    public static final byte ENCRYPT_PIN = 0x03;
    public static final byte PLAIN_EMV = (byte)0xf4;
    public static final byte ENCRYPT_EMV = 0x04;

    public UpdateKey(byte keyType, byte[] key) {
        super(0x80, 0x15, 0, keyType, key, 0);
    }
}
