/*
 * Passes password operations to Repository. The state check, cipher lookup and cipher validation
 * run synchronously on the caller's thread. Saving and decrypting are wrapped in Rx types that run
 * the repository call on the IO scheduler and deliver results on the Android main thread.
 */
package by.teltavik.gandlyarok.domain;

import android.os.Build;

import androidx.annotation.RequiresApi;

import by.teltavik.gandlyarok.data.Repository;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import javax.crypto.Cipher;
import javax.inject.Inject;

public class PinInteractor {
    private Repository repository;

    @Inject
    PinInteractor(Repository repository) {
        this.repository = repository;
    }

    public boolean isHasPassword() {
        return repository.isHasPassword();
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public Cipher getDecryptionCipher() {
        return repository.getDecryptionCipher();
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public Completable savePassword(String password) {
        // fromAction defers the save until subscription, so nothing is stored unless the
        // Completable is subscribed; an exception thrown by the save reaches onError.
        return Completable.fromAction(() -> repository.savePassword(password))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public Single<String> getPassword(Cipher cipher) {
        // fromCallable runs the decryption on an IO thread at subscription; in RxJava 2 a null
        // return is signalled as a NullPointerException through onError.
        return Single.fromCallable(() -> repository.getDecryptPassword(cipher))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public boolean isValidCipher() {
        return repository.isValidCipher();
    }
}
