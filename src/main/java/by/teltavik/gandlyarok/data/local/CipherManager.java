/*
 * Encrypts and decrypts short strings with an RSA key pair held in the Android keystore by
 * KeyStorage, using OAEP padding and Base64 text. Before encrypting, it replaces a key that can no
 * longer initialise a decrypting cipher, then encrypts with a software copy of the public key.
 * Decryption takes two calls: getDecryptionCipher returns the shared cipher initialised with the
 * private key, and the caller passes it back to decryptText. Because the key requires user
 * authentication, that cipher can finish decryption only after the user has authenticated. Most
 * failures return null instead of throwing.
 */
package by.teltavik.gandlyarok.data.local;

import android.os.Build;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.util.Base64;

import androidx.annotation.RequiresApi;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.spec.MGF1ParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;
import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class CipherManager {
    /**
     * One transformation serves both directions; its OAEP digest, SHA-256, must be among the
     * digests the key was generated with.
     */
    private static final String RSA_ENCRYPT_ALGORITHM = "RSA/ECB/OAEPWithSHA-256AndMGF1Padding";
    private final static String CHARSET_NAME = "UTF-8";

    /**
     * Shared instance re-initialised by both isValidCipher and getDecryptionCipher, so a later
     * validity check resets a cipher already handed out.
     */
    private Cipher decryptionCipher;
    private KeyStorage keyStorage;

    @Inject
    CipherManager(KeyStorage keyStorage) {
        try {
            decryptionCipher = Cipher.getInstance(RSA_ENCRYPT_ALGORITHM);
        } catch (GeneralSecurityException e) {
            // Without this transformation the manager cannot be built at all.
            throw new RuntimeException("Cipher.getInstance - GeneralSecurityException");
        }
        this.keyStorage = keyStorage;
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    String encryptText(String text) {


        // A key that no longer initialises a decrypting cipher is deleted so the next step
        // generates a fresh pair; text encrypted with the old key can then no longer be decrypted.
        if(!isValidCipher()){
            keyStorage.deleteKey();
        }

        try {
            if(keyStorage.isAliasEmpty())
                keyStorage.generateNewKey();

            return encryptStringRsa(text);

        } catch (GeneralSecurityException e) {
            e.printStackTrace();

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();

        }
        // Null signals that a security or encoding step failed; no exception reaches the caller.
        return null;
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    String decryptText(String text, Cipher cipher) throws GeneralSecurityException {
        try {
                return decryptStringRsa(text, cipher);
        } catch (IllegalBlockSizeException e) {
            // A block-size failure deletes the key, so the next encryption creates a new pair and
            // this method returns null.
            keyStorage.deleteKey();
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
            // Other security failures, such as bad padding, are logged and rethrown to the caller.
            throw e;
        }

        return null;
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    boolean isValidCipher(){
        try {
            // With no key yet, nothing is checked and the cipher counts as valid.
            if(!keyStorage.isAliasEmpty()){
                decryptionCipher.init(Cipher.DECRYPT_MODE, keyStorage.getPrivateKey());
            }
        } catch (KeyPermanentlyInvalidatedException e) {
            return false;
        } catch (GeneralSecurityException e) {
            return false;
        }
        return true;
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    Cipher getDecryptionCipher(){
        try {
            // A missing key is created first so initialisation has a private key to use.
            if(keyStorage.isAliasEmpty()){
                keyStorage.generateNewKey();
            }

            decryptionCipher.init(Cipher.DECRYPT_MODE, keyStorage.getPrivateKey());

        } catch (GeneralSecurityException e) {
            // On failure the shared cipher is still returned, in whatever state its last
            // successful init left it.
            e.printStackTrace();

        }
        return decryptionCipher;
    }

//    RSA
    private String encryptStringRsa(String text) throws GeneralSecurityException, UnsupportedEncodingException {
        Cipher cipher = Cipher.getInstance(RSA_ENCRYPT_ALGORITHM);
        // MGF1 uses SHA-1, the MGF1 digest the Android keystore supports, so text encrypted here
        // decrypts with the keystore-backed cipher.
        OAEPParameterSpec oaepParameterSpec = new OAEPParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA1, PSource.PSpecified.DEFAULT);
        // The public-key copy needs no user authentication, so encryption runs without the user.
        cipher.init(Cipher.ENCRYPT_MODE, keyStorage.getUnrestrictedPublicKey(), oaepParameterSpec);
        // With the keystore's default 2048-bit key and SHA-256 OAEP, the UTF-8 text may be at most
        // 256 − 2·32 − 2 = 190 bytes; longer text fails, and encryptText returns null.
        byte[] encodedBytes = cipher.doFinal(text.getBytes(Charset.forName(CHARSET_NAME)));
        // Base64.DEFAULT wraps output lines; the matching decode accepts them.
        return new String(Base64.encode(encodedBytes, Base64.DEFAULT), CHARSET_NAME);
    }

    private String decryptStringRsa(String cipherText, Cipher cipher) throws UnsupportedEncodingException, BadPaddingException, IllegalBlockSizeException {
        byte[] encryptedServedDataBytos = Base64.decode(cipherText, Base64.DEFAULT);
        // The cipher must already be initialised for decryption with the private key, as
        // getDecryptionCipher does.
        byte[] recoveredMessageBytes = cipher.doFinal(encryptedServedDataBytos);
        return new String(recoveredMessageBytes, CHARSET_NAME);
    }
}
