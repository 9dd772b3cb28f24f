/*
 * Combines preferences storage and the RSA cipher manager. The password is encrypted before saving
 * and returned still encrypted, leaving decryption to the caller through the cipher methods, while
 * the contract number is stored as plain text. The cipher manager exists only on API 23 and later,
 * so each cipher method is limited to those versions.
 */
package by.teltavik.gandlyarok.data.local;

import android.os.Build;

import androidx.annotation.RequiresApi;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.inject.Inject;
import javax.inject.Provider;

public class LocalStorage {
    private final SharedStorage sharedStorage;
    private CipherManager cipherManager;

    @Inject
    LocalStorage(SharedStorage sharedStorage, Provider<CipherManager> provider) {
        // On older versions the field stays null and no cipher manager is created.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            cipherManager = provider.get();
        this.sharedStorage = sharedStorage;
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public String decryptText(String cipherText, Cipher cipher) throws GeneralSecurityException {
        return cipherManager.decryptText(cipherText, cipher);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public Cipher getDecryptionCipher(){
        return cipherManager.getDecryptionCipher();
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public boolean isValidCipher(){
        return cipherManager.isValidCipher();
    }

    public String getPassword() {
        return sharedStorage.getPassword();
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public void savePassword(String password) {
        sharedStorage.savePassword(cipherManager.encryptText(password));
    }

    public void saveContractNumber(String contractNumber) {
        sharedStorage.saveContractNumber(contractNumber);
    }

    public String getContractNumber() {
        return sharedStorage.getContractNumber();
    }
}
