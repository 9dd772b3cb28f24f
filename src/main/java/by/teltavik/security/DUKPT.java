/*
 * Derives per-transaction triple-DES keys from a base key and a key serial number, then uses them
 * to decrypt a data block and a PIN block. ipek turns the base key and the serial's masked left
 * part into an initial key. derive walks the set bits of the serial's counter and calls generate
 * once per bit. pek and dek then apply their own masks, and dek adds a self-encryption step. Every
 * cipher step runs through DES.codec with a zero IV, and failures are printed and surface as null
 * results.
 */
package by.teltavik.security;

public class DUKPT {

    /**
     * Selects the low 21 bits of the serial's last eight bytes, the counter that derive walks bit
     * by bit.
     */
    private final static long TC_MASK = 0x1FFFFF;
    /**
     * The highest counter bit, where derive's scan begins.
     */
    private final static long TC_ITERATOR_START_MASK = 0x100000;
    private final static long KSN_8_MASK = 0xFFFFFFFFFFE00000l;
    private final static byte[] KEY_MASK = T.hexToBytes("C0C0C0C000000000C0C0C0C000000000");
    private final static byte[] KSN_MASK = T.hexToBytes("FFFFFFFFFFFFFFE00000"); //KSN_8_MASK
    private final static byte[] PEK_MASK = T.hexToBytes("00000000000000FF00000000000000FF");
    private final static byte[] DEK_MASK = T.hexToBytes("0000000000FF00000000000000FF0000");
    private final static byte[] ZERRO_IV = new byte[8];

    /**
     * The result has two slots, decrypted data then decrypted PIN block; each is null when its own
     * cipher step fails, while the other can still succeed, and both blocks must be multiples of 8
     * bytes.
     */
    public static byte[][] decrypt(byte[] BDK, byte[] KSN, byte[] data_block, byte[] pin_block) {
        byte[] IPEK = ipek(BDK, KSN);
        byte[] DEK = dek(IPEK, KSN);
        byte[][] res = new byte[2][];
        try {
            res[0] = DES.codec(DES.DECRYPT, DES.key16to24(DEK), ZERRO_IV, data_block, DES.TRIPLE_DES, DES.CBC);
        } catch (Exception e) {
            System.err.println(e);
            res[0] = null;
        }
        byte[] PEK = pek(IPEK, KSN);
        try {
            res[1] = DES.codec(DES.DECRYPT, DES.key16to24(PEK), ZERRO_IV, pin_block, DES.TRIPLE_DES, DES.CBC);
        } catch (Exception e) {
            System.err.println(e);
            res[1] = null;
        }
        return res;
    }

    public static byte[] decryptPEK(byte[] BDK, byte[] KSN, byte[] pin_block) {
        // Same derivation as decrypt, but only the PIN key is built and one block is decrypted.
        byte[] IPEK = ipek(BDK, KSN);
        byte[] PEK = pek(IPEK, KSN);
        byte[] res = null;
        try {
            res = DES.codec(DES.DECRYPT, DES.key16to24(PEK), ZERRO_IV, pin_block, DES.TRIPLE_DES, DES.CBC);
        } catch (Exception e) {
            System.err.println(e);
        }
        return res;
    }

    public static byte[] decryptDEK(byte[] BDK, byte[] KSN, byte[] pin_block) {
        byte[] IPEK = ipek(BDK, KSN);
        byte[] DEK = dek(IPEK, KSN);
        byte[] res = null;
        try {
            res = DES.codec(DES.DECRYPT, DES.key16to24(DEK), ZERRO_IV, pin_block, DES.TRIPLE_DES, DES.CBC);
        } catch (Exception e) {
            System.err.println(e);
        }
        return res;
    }

    private static byte[] ipek(byte[] BDK, byte[] KSN) {
        byte[] IPEK = null;
        // BDK must be 16 bytes, the length of KEY_MASK, or xor returns null.
        byte[] data1 = T.xor(BDK, KEY_MASK);

        // KSN must be 10 bytes to match KSN_MASK; the first 8 bytes of the masked serial, with the
        // last two dropped, form the block encrypted under both key variants.
        byte[] mKSN = T.and(KSN, KSN_MASK);
        byte[] mKSN_8 = new byte[mKSN.length - 2];
        System.arraycopy(mKSN, 0, mKSN_8, 0, mKSN_8.length);
        try {
            byte[] IPEKL = DES.codec(DES.ENCRYPT, DES.key16to24(BDK), ZERRO_IV, mKSN_8, DES.TRIPLE_DES, DES.CBC);
            byte[] IPEKR = DES.codec(DES.ENCRYPT, DES.key16to24(data1), ZERRO_IV, mKSN_8, DES.TRIPLE_DES, DES.CBC);
            // IPEK is 16 bytes, the left half from the base key and the right half from the masked
            // base key; it stays null if either step fails.
            IPEK = new byte[IPEKL.length + IPEKR.length];
            System.arraycopy(IPEKL, 0, IPEK, 0, IPEKL.length);
            System.arraycopy(IPEKR, 0, IPEK, IPEKL.length, IPEKR.length);
        } catch (Exception e) {
            System.err.println(e);
        }
        return IPEK;
    }

    private static byte[] pek(byte[] IPEK, byte[] KSN) {
        byte[] PEK = derive(IPEK, KSN);
        // The PIN key is the derived key with PEK_MASK applied and no further encryption.
        return T.xor(PEK, PEK_MASK);
    }

    private static byte[] dek(byte[] IPEK, byte[] KSN) {
        byte[] DEK = derive(IPEK, KSN);
        DEK = T.xor(DEK, DEK_MASK);
        byte[] data_left = new byte[8];
        byte[] data_right = new byte[8];
        System.arraycopy(DEK, 0, data_left, 0, data_left.length);
        System.arraycopy(DEK, 8, data_right, 0, data_right.length);
        try {
            // Each half of the masked key is encrypted as one 8-byte block under the masked key
            // itself, and the two outputs are rejoined.
            byte[] DEKL = DES.codec(DES.ENCRYPT, DES.key16to24(DEK), ZERRO_IV, data_left, DES.TRIPLE_DES, DES.CBC);
            byte[] DEKR = DES.codec(DES.ENCRYPT, DES.key16to24(DEK), ZERRO_IV, data_right, DES.TRIPLE_DES, DES.CBC);
            DEK = new byte[DEKL.length + DEKR.length];
            System.arraycopy(DEKL, 0, DEK, 0, DEKL.length);
            System.arraycopy(DEKR, 0, DEK, DEKL.length, DEKR.length);
        } catch (Exception e) {
            System.err.println(e);
            DEK = null;
        }

        return DEK;
    }

    private static byte[] derive(byte[] key, byte[] KSN) {
        long TC = T.bytesToLong(KSN) & TC_MASK;
        long TC_iterator = TC_ITERATOR_START_MASK;
        // TC_result starts with the serial's upper bits and keeps the start bit only if the serial
        // already has it; the lower counter bits are added one by one in the loop.
        long TC_result = T.bytesToLong(KSN) & (KSN_8_MASK | TC_iterator);

        // Example: counter 5 has bits 4 and 1 set, so generate runs twice, first with bit 4 added
        // to TC_result and then with bits 4 and 1; a full counter gives at most 21 calls.
        while (TC_iterator > 0) {
            if ((TC_iterator & TC) > 0) {
                TC_result |= TC_iterator;
                // Each step feeds its key into the next, so the high-to-low bit order fixes the
                // result.
                key = generate(key, TC_result);
            }
            TC_iterator >>= 1;
        }
        return key;
    }

    private static byte[] generate(byte[] key, long TC_result) {

        // The left half of the new key comes from the masked key and the right half from the key
        // as is.
        byte[] key1 = encrypt(T.xor(key, KEY_MASK), TC_result);
        byte[] key2 = encrypt(key, TC_result);

        byte[] result = new byte[16];
        System.arraycopy(key1, 0, result, 0, key1.length);
        System.arraycopy(key2, 0, result, 8, key2.length);

        return result;
    }

    private static byte[] encrypt(byte[] a, long b) {
        byte[] result = null;
        byte tmp[] = new byte[8];
        // l1 takes the first 8 bytes and l2 the last 8 of the 16-byte key; single DES under l1
        // encrypts l2 XOR the counter value, and the output is then XORed with l2 again.
        System.arraycopy(a, 0, tmp, 0, tmp.length);
        long l1 = T.bytesToLong(tmp);
        long l2 = T.bytesToLong(a);
        try {
            result = DES.codec(DES.ENCRYPT, T.longToBytes(l1), ZERRO_IV, T.longToBytes(l2 ^ b), DES.SINGLE_DES, DES.CBC);
            result = T.xor(T.longToBytes(l2), result);
        } catch (Exception e) {
            System.err.println(e);
        }
        return result;
    }
}
