/*
 * Wraps the JCE Cipher for single and triple DES without padding, for use by the key derivation
 * code. key16to24 turns a two-part 16-byte key into the 24-byte form, codec runs one encrypt or
 * decrypt pass, and kcv builds a three-byte check value from a hex key.
 */
package by.teltavik.security;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DES {
    /**
     * These values match codec's dec parameter, where true selects decryption.
     */
    public static final boolean ENCRYPT = false, DECRYPT = true;
    public static final String SINGLE_DES = "DES", TRIPLE_DES = "DESede", CBC = "CBC", ECB = "ECB";

    public static byte[] key16to24(byte[] key) {
        byte t[] = null;
        if (key == null || key.length != 16) {
            System.err.println("Wrong key = " + (key != null ? "length " + key.length : key));
            return t;
        }
        t = new byte[24];
        System.arraycopy(key, 0, t, 0, 16);
        // The result is K1 K2 K1, with the first 8 bytes repeated as the third key; any other
        // input length yields null.
        System.arraycopy(key, 0, t, 16, 8);
        return t;
    }

    public static byte[] codec(boolean dec, byte[] key, byte[] iv, byte[] data, String algo, String mode) throws Exception {
        SecretKey k = new SecretKeySpec(key, algo);
        Cipher c = Cipher.getInstance(algo + "/" + mode + "/NoPadding");
        if (CBC.equals(mode)) {
            c.init(dec ? Cipher.DECRYPT_MODE : Cipher.ENCRYPT_MODE, k, new IvParameterSpec(iv));
        } else {
            c.init(dec ? Cipher.DECRYPT_MODE : Cipher.ENCRYPT_MODE, k);
        }
        // NoPadding is kept, so plaintext is zero-filled up to the next 8-byte block (13 bytes
        // become 16); ciphertext for decryption must already be a multiple of 8.
        if (!dec && data.length % 8 != 0) {
            byte t[] = new byte[data.length + 8 - data.length % 8];
            System.arraycopy(data, 0, t, 0, data.length);
            data = t;
        }
        return c.doFinal(data);
    }

    public static byte[] kcv(String key) throws Exception {
        byte[] kcv = new byte[3];
        byte[] kcv_data = new byte[8];
        // The check value is the first three bytes of an all-zero block encrypted in ECB mode,
        // with the key passed exactly as its hex decodes and no 16-to-24 expansion.
        byte[] kcv_enc = codec(false, T.hexToBytes(key), null, kcv_data, DES.TRIPLE_DES, DES.ECB);
        System.arraycopy(kcv_enc, 0, kcv, 0, kcv.length);
        return kcv;
    }
}
