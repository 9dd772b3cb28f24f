/*
 * Drives the SMS-code registration screen. On every attach it shows the code input only when the
 * interactor has a contract number. On the first attach it shows the selected user's formatted
 * phone and locks the resend button. Resend and confirm build request messages that the view
 * sends. One timer disposable is replaced on each restart and is also added to
 * compositeDisposable. Confirming with a code first stores a new password key.
 */
package by.teltavik.gandlyarok.fragments.registration;

import android.view.View;

import by.teltavik.gandlyarok.R;
import by.teltavik.gandlyarok.di.Injector;
import by.teltavik.gandlyarok.domain.RegistrationInteractor;
import by.teltavik.gandlyarok.model.User;
import by.teltavik.gandlyarok.model.UserManager;
import by.teltavik.gandlyarok.net.api.McaFactory;
import by.teltavik.gandlyarok.net.api.model.MCA;
import by.teltavik.gandlyarok.screen.base.BasePresenter;

import com.arellomobile.mvp.InjectViewState;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

@InjectViewState
public class RegistrationPresenter extends BasePresenter<IRegistrationView> {

    /**
     * 2 × 60 = 120 seconds that the resend button stays disabled after each restart of the timer.
     */
    private static final int RESEND_SMS_DELAY_SECONDS = 2 * 60;

    private final RegistrationInteractor registrationInteractor;
    private Disposable disposable;

    @Inject
    RegistrationPresenter(RegistrationInteractor registrationInteractor) {
        this.registrationInteractor = registrationInteractor;
    }

    @Override
    public void attachView(IRegistrationView view) {
        super.attachView(view);

        // Runs on every attach, not only the first, so the code view follows the interactor's
        // current contract number: null hides it.
        if (registrationInteractor.getContractNumber() == null) {
            getViewState().setVisibilityForCodeView(View.GONE);
        } else {
            getViewState().setVisibilityForCodeView(View.VISIBLE);
        }
    }

    @Override
    protected void onFirstViewAttach() {
        super.onFirstViewAttach();

        // Locks resend at once, so the button is off for the first 120 seconds the screen is
        // shown.
        disableBtnForPeriod();

        UserManager userManager = UserManager.load(context);
        User user = userManager.getSelectedUser();
        getViewState().setTextInfo(R.string.certificate_renewal_message, registrationInteractor.formatPhone(user.getPhone()));
    }

    private void disableBtnForPeriod() {
        getViewState().setEnableForResendSmsBtn(false);

        // A running timer is cancelled first; otherwise an older timer could re-enable the button
        // before the new 120 seconds have passed.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }

        // The timer emits once after the delay; observeOn moves that emission to the main thread
        // before the view is touched.
        disposable = Observable.timer(RESEND_SMS_DELAY_SECONDS, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> getViewState().setEnableForResendSmsBtn(true));

        compositeDisposable.add(disposable);
    }

    void resendSmsClick() {
        UserManager userManager = UserManager.load(context);
        User user = userManager.getSelectedUser();
        MCA mca = McaFactory.generateMcaResendSmsRq(context, registrationInteractor.getContractNumber(),
                user.getPhone(), null, true);
        getViewState().sendMCA(mca, false);
        // The cooldown restarts after the resend message has been handed to the view.
        disableBtnForPeriod();
    }

    void cancelClick() {
        getViewState().back();
    }

    void confirmClick(boolean isEmptySms, String smsCode) {
        if (!isEmptySms) {
            UserManager userManager = UserManager.load(context);
            User user = userManager.getSelectedUser();
            // The key becomes the current time in milliseconds and is saved before getPsw is read
            // for the request below.
            user.setPswKey(String.valueOf(System.currentTimeMillis()));
            userManager.save(context);

            MCA mca = McaFactory.generateMcaRegisterRq(context, user.getSourceId(), user.getPhone(), smsCode, user.getPsw(context));
            getViewState().sendMCA(mca, false);
        } else {
            // An empty code sends nothing and returns focus to the input.
            getViewState().setFocus();
        }
    }

    /**
     * Clearing this presenter's component releases the certificate-renewal component.
     */
    @Override
    public void clearComponent() {
        Injector.getInstance().clearCertificateRenewalComponent();
    }
}
