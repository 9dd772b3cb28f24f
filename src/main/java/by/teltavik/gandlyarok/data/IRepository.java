/*
 * Single data entry point: a raw byte stream from a per-user socket, outgoing MCA requests, and a
 * locally stored password and contract number. Password decryption takes a Cipher from
 * getDecryptionCipher.
 */
package by.teltavik.gandlyarok.data;

import by.teltavik.gandlyarok.model.User;
import by.teltavik.gandlyarok.net.api.model.MCA;

import io.reactivex.Observable;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;

public interface IRepository {
    Observable<byte[]> subscribeOnSocket(User user);

    void updateSocketConfig(User user);

    void sendMcaRequest(MCA mca);

    String getDecryptPassword(Cipher cipher) throws GeneralSecurityException;

    Cipher getDecryptionCipher();

    boolean isValidCipher();

    boolean isHasPassword();

    void saveContractNumber(String contractNumber);

    String getContractNumber();
}
