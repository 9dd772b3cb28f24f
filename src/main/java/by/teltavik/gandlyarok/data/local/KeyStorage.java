/*
 * Manages one RSA key pair under a fixed alias in the Android keystore, which it loads at
 * construction. It reports whether the alias exists, creates and deletes the pair, and returns the
 * private key and a software copy of the public key; CipherManager uses these to decide when to
 * create or replace the key. The pair allows encryption and decryption with OAEP padding and
 * SHA-256 or SHA-512 digests, and using the private key requires user authentication.
 */
package by.teltavik.gandlyarok.data.local;

import android.content.Context;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import androidx.annotation.RequiresApi;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.spec.X509EncodedKeySpec;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
class KeyStorage {
    private static final String KEY_STORE = "AndroidKeyStore";
    private static final String KEY_ALIAS = "by.teltavik.gandlyarok" + "_KEY_ALIAS";
    private static final String ASYMMETRIC_KEY_ALGORITHM = KeyProperties.KEY_ALGORITHM_RSA;

    private KeyStore keyStore;
    private Context context;

    @Inject
    KeyStorage(Context context) {
        this.context = context;
        try {
            keyStore = KeyStore.getInstance(KEY_STORE);
            // The Android keystore takes no input stream, but load(null) must still run before any
            // alias lookup, or the keystore throws.
            keyStore.load(null);
        } catch (KeyStoreException | IOException | NoSuchAlgorithmException | CertificateException e) {
            // A keystore that cannot be opened stops construction, keeping the cause.
            throw new IllegalStateException("KeyStore could not be initialized", e);
        }
    }

    boolean isAliasEmpty() throws KeyStoreException {
        // True when no pair exists under the alias, including right after deleteKey.
        return !keyStore.containsAlias(KEY_ALIAS);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    void deleteKey() {
        try {
            // Deletes only when an entry is present.
            if(!isAliasEmpty())
                keyStore.deleteEntry(KEY_ALIAS);

        } catch (KeyStoreException e) {
            // If the keystore cannot be queried or the entry removed, a new pair is generated
            // under the same alias instead.
            generateNewKey();
            e.printStackTrace();
        }
    }

    PrivateKey getPrivateKey() throws GeneralSecurityException {
        // Keystore entries take no password; Java's getKey returns null when the alias is missing.
        return (PrivateKey) keyStore.getKey(KEY_ALIAS, null);
    }

    PublicKey getUnrestrictedPublicKey() throws GeneralSecurityException {
        //generate a public rsaKey without any restriction
        PublicKey publicKey = keyStore.getCertificate(KEY_ALIAS).getPublicKey();
        // Rebuilding from the X.509 encoding gives a key from a regular provider, free of the
        // keystore's authentication and digest limits; it needs an existing pair, since
        // getCertificate returns null for a missing alias.
        return KeyFactory.getInstance(publicKey.getAlgorithm()).generatePublic(new X509EncodedKeySpec(publicKey.getEncoded()));
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    void generateNewKey() {
        try {
            // The purposes, digests and padding set here are the only uses the keystore allows for
            // the private key.
            KeyGenParameterSpec spec = new KeyGenParameterSpec.Builder(KEY_ALIAS,
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setDigests(KeyProperties.DIGEST_SHA256, KeyProperties.DIGEST_SHA512)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_OAEP)
                    .setUserAuthenticationRequired(true)
                    .build();

            // Naming the keystore as provider makes the pair live inside it under the alias; the
            // returned pair object is not needed.
            KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance(ASYMMETRIC_KEY_ALGORITHM, KEY_STORE);
            keyPairGenerator.initialize(spec);
            keyPairGenerator.generateKeyPair();

        } catch (InvalidAlgorithmParameterException e) {
            // Each generation failure is rethrown unchecked with its cause.
            throw new IllegalStateException("Key pair could not be generated", e);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("Key pair could not be generated", e);
        } catch (NoSuchProviderException e) {
            throw new IllegalStateException("Key pair could not be generated", e);
        }
    }

}
