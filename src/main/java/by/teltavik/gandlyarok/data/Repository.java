/*
 * Implements IRepository by forwarding socket calls to ISocketManager and storage calls to
 * LocalStorage, receiving both through constructor injection. It holds no state of its own. Its
 * only logic is combining two storage calls to decrypt the password.
 */
package by.teltavik.gandlyarok.data;

import android.os.Build;

import androidx.annotation.RequiresApi;

import by.teltavik.gandlyarok.data.cloud.ISocketManager;
import by.teltavik.gandlyarok.data.local.LocalStorage;
import by.teltavik.gandlyarok.model.User;
import by.teltavik.gandlyarok.net.api.model.MCA;

import io.reactivex.Observable;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.inject.Inject;

public class Repository implements IRepository {

    private final ISocketManager socketManager;
    private final LocalStorage localStorage;

    /**
     * Package-private, so instances come from the injector or from Repository_Factory.
     */
    @Inject
    Repository(ISocketManager socketManager, LocalStorage localStorage) {
        this.socketManager = socketManager;
        this.localStorage = localStorage;
    }

    @Override
    public Observable<byte[]> subscribeOnSocket(User user) {
        return socketManager.subscribeOnSocket(user);
    }

    @Override
    public void updateSocketConfig(User user) {
        socketManager.updateSocketConfig(user);
    }

    @Override
    public void sendMcaRequest(MCA mca) {
        socketManager.sendMcaRequest(mca);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public String getDecryptPassword(Cipher cipher) throws GeneralSecurityException {
        // Reads the stored encrypted password and decrypts it with the caller's cipher; requires
        // Android 6.0 (M).
        return localStorage.decryptText(localStorage.getPassword(), cipher);
    }

    @Override
    public boolean isHasPassword() {
        // Checks only that some password is stored, not that it can be decrypted.
        return localStorage.getPassword() != null;
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public Cipher getDecryptionCipher() {
        return localStorage.getDecryptionCipher();
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public boolean isValidCipher() {
        return localStorage.isValidCipher();
    }

    @Override
    public void saveContractNumber(String contractNumber) {
        localStorage.saveContractNumber(contractNumber);
    }

    @Override
    public String getContractNumber() {
        return localStorage.getContractNumber();
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public void savePassword(String password) {
        localStorage.savePassword(password);
    }
}
