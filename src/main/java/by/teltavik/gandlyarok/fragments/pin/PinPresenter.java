/*
 * Presents the PIN screen. It loads the selected user, chooses between entering an existing PIN
 * and creating one with a confirmation, validates input and offers fingerprint login.
 * onViewCreated sets the user field that attachView and validatePin read, so it has to run first.
 * On accepted input, next stores a hash for a new PIN, may save the password through PinInteractor
 * for fingerprint use, passes the value to GOKApplication.setPin and triggers the view's
 * nextAction. A fingerprint success decrypts the stored password and feeds it into the same next
 * path, and the cancellation signal is cancelled on detach and destroy.
 */
package by.teltavik.gandlyarok.fragments.pin;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.RequiresApi;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.core.os.CancellationSignal;

import by.teltavik.gandlyarok.GOKApplication;
import by.teltavik.gandlyarok.R;
import by.teltavik.gandlyarok.di.Injector;
import by.teltavik.gandlyarok.domain.PinInteractor;
import by.teltavik.gandlyarok.model.User;
import by.teltavik.gandlyarok.model.UserInfo;
import by.teltavik.gandlyarok.model.UserManager;
import by.teltavik.gandlyarok.net.api.McaFactory;
import by.teltavik.gandlyarok.screen.base.BasePresenter;

import com.arellomobile.mvp.InjectViewState;

import io.reactivex.disposables.Disposable;

import javax.inject.Inject;

@InjectViewState
public class PinPresenter extends BasePresenter<IPinView> {

    PinInteractor pinInteractor;
    /**
     * Created anew for each fingerprint attempt. Once it is cancelled, the error and help
     * callbacks ignore further events.
     */
    CancellationSignal cancellationSignal;
    /**
     * Assigned in onViewCreated and null before that.
     */
    private User user;

    @Inject
    PinPresenter(PinInteractor pinInteractor) {
        super();
        this.pinInteractor = pinInteractor;
    }


    void onViewCreated(){
        user = UserManager.load(context).getSelectedUserSafety(context);
        String userName = null;
        UserInfo userInfo = user.getUserInfo();
        // Without a preferred username, the view gets null as the name.
        if (userInfo != null && userInfo.getPreferredUsername() != null){
            userName = String.format(context.getResources().getString(R.string.user),
                    userInfo.getPreferredUsername());
        }
        getViewState().setUserName(userName);

        // With a PIN, the done action submits and the confirmation field is hidden. Without one,
        // done moves focus on and the confirmation field gets its matching validator.
        if (user.isHasPin()){
            getViewState().setNextActionForPinView();
        } else {
            getViewState().setRequestFocusForPinView();
        }

        if (user.isHasPin()){
            getViewState().setVisibilityForPinConfirmation(View.GONE);
        } else {
            getViewState().setValidatorForPinConfirmation();
        }
    }

    boolean isUserHasPin(){
        // Reads the user again from UserManager each time instead of using the cached user field.
        return UserManager.load(context).getSelectedUser().isHasPin();
    }

    void next(String value, boolean isConfirmationError, boolean isPinError){

        UserManager userManager = UserManager.load(context);
        User selectedUser = userManager.getSelectedUser();
        // Proceeds when the PIN passes and either the user already has a PIN or the confirmation
        // passed. For example, a new user with a valid PIN but a mismatched confirmation gives
        // (false || false) && true = false, so focus goes to the failing field. An existing user
        // proceeds even when the confirmation flag is true.
        if ((selectedUser.isHasPin() || !isConfirmationError) && !isPinError) {

            if (!selectedUser.isHasPin()){
                // Only a first PIN is stored, as a SHA-256 hash, and saved; validatePin later
                // checks input against it through isPinValid.
                selectedUser.setPinHash(McaFactory.getSha256(value));
                userManager.save(context);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The password is saved for fingerprint login only with sensor hardware and a
                // READY state. A save error is only printed, and the flow continues.
                if (isFingerprintCompatibility() && checkSensorState() == SensorState.READY) {
                    pinInteractor.savePassword(value).subscribe(() -> {}, Throwable::printStackTrace);
                }
            }

            // The plain value is handed over, and the keyboard is hidden before navigating on.
            GOKApplication.setPin(context, value);

            getViewState().hideKeyboard();
            getViewState().nextAction();
        } else {
            getViewState().setFocusOnView();
        }
    }

    String validatePin(String s){
        // Empty input always fails. Non-empty input passes while a PIN is being created, or when
        // it matches the stored PIN; for example "1234" against a different stored PIN returns the
        // error text.
        if (!TextUtils.isEmpty(s)) {
            if (!user.isHasPin() || user.isPinValid(s)) {
                return null;
            }
        }
        return context.getString(R.string.error_invalid_pin);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private SensorState checkSensorState() {
        // Checks run in order: hardware, then a secure keyguard (or no keyguard service), then
        // enrolled fingerprints. A device without a secure lock screen gives NOT_BLOCKED.
        if (isFingerprintCompatibility()) {
            KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            if (keyguardManager == null || keyguardManager.isKeyguardSecure()) {
                FingerprintManagerCompat fingerprintManager = FingerprintManagerCompat.from(context);
                return !fingerprintManager.hasEnrolledFingerprints() ?
                        SensorState.NO_FINGERPRINTS : SensorState.READY;
            }
            return SensorState.NOT_BLOCKED;
        } else {
            return SensorState.NOT_SUPPORTED;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void attachView(IPinView view) {
        super.attachView(view);

        // The info message shows only while a PIN is being created.
        if(user.isHasPin()){
            getViewState().setVisibilityForInfoMessage(View.GONE);
        } else {
            getViewState().setVisibilityForInfoMessage(View.VISIBLE);
        }

        // The fingerprint path needs API 23 or higher, a user PIN and a previously stored password.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && pinInteractor.isHasPassword() && user.isHasPin()){
            // The icons appear only with hardware. handleSensorState still runs without hardware
            // and reports NOT_SUPPORTED.
            if (user.isHasPin() && isFingerprintCompatibility()){
                getViewState().setVisibilityForFingerprint(View.VISIBLE);
                getViewState().setVisibilityNotificationForFingerPrint(View.VISIBLE);
            }
            handleSensorState(checkSensorState());
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void handleSensorState(SensorState state) {
        // Only READY starts scanning; every other state shows a toast and hides the icon.
        switch (state) {
            case READY:
                authenticateFingerPrint();
                break;
            case NOT_BLOCKED:
                getViewState().showToast(R.string.pin_wrong_pin_missing);
                getViewState().setVisibilityForFingerprint(View.GONE);
                break;
            case NOT_SUPPORTED:
                getViewState().showToast(R.string.pin_not_supported);
                getViewState().setVisibilityForFingerprint(View.GONE);
                break;
            case NO_FINGERPRINTS:
                getViewState().showToast(R.string.pin_fingerprint_not_found);
                getViewState().setVisibilityForFingerprint(View.GONE);
                break;
        }
    }

    private boolean isFingerprintCompatibility() {
        return FingerprintManagerCompat.from(context).isHardwareDetected();
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void authenticateFingerPrint() {
        // Replaces the field with a new signal for this attempt, which the callbacks and
        // detachView then use.
        cancellationSignal = new CancellationSignal();

        FingerprintManagerCompat manager = FingerprintManagerCompat.from(context);
        if (manager.isHardwareDetected()){

            getViewState().setFingerPrintDrawable(R.drawable.pin_fingerprint);
            getViewState().setNotificationForFingerPrint(R.string.pin_touch_to_scanner);

            // Needs both a stored password and a valid cipher; otherwise it shows a toast and
            // hides both fingerprint widgets.
            if (pinInteractor.isHasPassword() && pinInteractor.isValidCipher()) {
                authenticate(manager, new FingerprintManagerCompat.CryptoObject(pinInteractor.getDecryptionCipher()));
            } else {
                getViewState().showToast(R.string.pin_enter_impossible);
                getViewState().setVisibilityForFingerprint(View.GONE);
                getViewState().setVisibilityNotificationForFingerPrint(View.GONE);
            }
        }
    }

    private void authenticate(FingerprintManagerCompat manager, FingerprintManagerCompat.CryptoObject cryptoObject) {

        manager.authenticate(cryptoObject, 0, cancellationSignal, new FingerprintManagerCompat.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errMsgId, CharSequence errString) {
                super.onAuthenticationError(errMsgId, errString);

                // Events that arrive after cancellation, such as the one caused by cancelling on
                // detach, do not change the icon or the text.
                if(cancellationSignal != null && !cancellationSignal.isCanceled()){
                    getViewState().setFingerPrintDrawable(R.drawable.pin_not_recognized);
                    getViewState().setNotificationForFingerPrint(errString.toString());
                }
            }

            @Override
            public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
                super.onAuthenticationHelp(helpMsgId, helpString);

                if(cancellationSignal != null && !cancellationSignal.isCanceled()){
                    getViewState().setFingerPrintDrawable(R.drawable.pin_not_recognized);
                    getViewState().setNotificationForFingerPrint(helpString.toString());
                }
            }

            @Override
            public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // The authenticated cipher decrypts the stored password. On success, next is
                    // called with both error flags false, so it goes straight to saving and
                    // navigating. A decryption error reuses the not-recognized display. The
                    // subscription is kept in compositeDisposable.
                    Disposable disposable = pinInteractor.getPassword(result.getCryptoObject().getCipher())
                            .subscribe(s -> {
                                        getViewState().setFingerPrintDrawable(R.drawable.pin_fingerprint_success);
                                        getViewState().removeFocusListenerFromPinField();
                                        next(s, false, false);
                                    },
                                    e -> onAuthenticationFailed());
                    compositeDisposable.add(disposable);
                }
            }

            @Override
            public void onAuthenticationFailed() {
                super.onAuthenticationFailed();
                getViewState().setFingerPrintDrawable(R.drawable.pin_not_recognized);
                getViewState().setNotificationForFingerPrint(R.string.pin_not_recognize);
            }
        }, null);
    }

    @Override
    public void detachView(IPinView view) {
        super.detachView(view);
        // Stops listening for fingerprints while no view is attached.
        if (cancellationSignal != null) cancellationSignal.cancel();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (cancellationSignal != null) cancellationSignal.cancel();
    }

    @Override
    public void clearComponent() {
        // Drops the pin component from Injector; the fragment's injectComponent creates it through
        // plusPinComponent.
        Injector.getInstance().clearPinComponent();
    }
}
