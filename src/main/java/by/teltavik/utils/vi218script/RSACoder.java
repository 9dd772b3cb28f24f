/*
 * Generates RSA key pairs and encrypts or decrypts data of any length under RSA with PKCS#1 v1.5
 * padding. Input is cut into chunks, each chunk goes through its own doFinal, and the resulting
 * blocks are joined in order. decode expects exactly what encode produced: a run of whole
 * ciphertext blocks made with the matching public key.
 */
package by.teltavik.utils.vi218script;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

import javax.crypto.Cipher;

public class RSACoder {
    private static final String KEYGEN_ALGO   = "RSA";
    private static final String SECRAND_ALGO  = "SHA1PRNG";
    private static final String CIPHER_ALGO   = "RSA/ECB/PKCS1Padding";
    /**
     * PKCS#1 v1.5 padding takes at least 11 bytes of every block, so each chunk of plaintext can
     * hold at most the modulus size minus 11 bytes.
     */
    private static final int PAD_LEAST_BYTES  = 11;

    public static KeyPair generateKeys(int nKeySize) throws Exception{
        final KeyPairGenerator keyGen = KeyPairGenerator.getInstance(KEYGEN_ALGO);
        keyGen.initialize(nKeySize, SecureRandom.getInstance(SECRAND_ALGO));
        return keyGen.genKeyPair();
    }

    public static byte[] encode(PublicKey key, byte[] input) throws Exception{
        Cipher cipher = Cipher.getInstance(CIPHER_ALGO);
        cipher.init(Cipher.ENCRYPT_MODE, key);
        ByteArrayInputStream source = new ByteArrayInputStream(input);
        ByteArrayOutputStream dest = new ByteArrayOutputStream();
        // The key must be an RSAPublicKey or the cast throws. For a 2048-bit key this gives 256
        // bytes and a 245-byte buffer, so 500 bytes of input is cut into 245, 245 and 10 and comes
        // out as 3 × 256 = 768 bytes.
        int nKeyBytes = ((RSAPublicKey)key).getModulus().bitLength() / 8;
        byte[] buffer = new byte[nKeyBytes - PAD_LEAST_BYTES];
        int nReadBytes;
        // available() is the number of bytes still unread, so empty input produces an empty
        // result.
        while (source.available() > 0) {
            nReadBytes = source.read(buffer, 0, buffer.length);
            // doFinal resets the cipher, so each chunk is padded and encrypted independently.
            byte[] encryptedBytes = cipher.doFinal(buffer, 0, nReadBytes);
            dest.write(encryptedBytes);
        }
        return dest.toByteArray();
    }

    public static byte[] decode(PrivateKey key, byte[] input) throws Exception{
        Cipher cipher = Cipher.getInstance(CIPHER_ALGO);
        cipher.init(Cipher.DECRYPT_MODE, key);
        ByteArrayInputStream source = new ByteArrayInputStream(input);
        ByteArrayOutputStream dest = new ByteArrayOutputStream();
        int nKeyBytes = ((RSAPrivateKey)key).getModulus().bitLength() / 8;
        // Ciphertext blocks are exactly the modulus size, so reading that many bytes at a time
        // lines up with the block boundaries that encode wrote.
        byte[] buffer = new byte[nKeyBytes];
        int nReadBytes;
        while (source.available() > 0) {
            nReadBytes = source.read(buffer, 0, buffer.length);
            byte[] encryptedBytes = cipher.doFinal(buffer, 0, nReadBytes);
            dest.write(encryptedBytes);
        }
        return dest.toByteArray();
    }
}
