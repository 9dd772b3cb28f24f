/*
 * Runs the PIN screen view: a user name, a PIN field, a confirmation field used only while a PIN
 * is being created, and fingerprint status widgets. The presenter chooses which widgets apply in
 * onViewCreated and then drives them through the IPinView callbacks. When the user submits, the
 * fragment validates both fields and passes the results to presenter.next. The presenter then
 * calls back either setFocusOnView, or hideKeyboard followed by nextAction, which hands control to
 * the host activity through INetAction. The keyboard is requested on every resume.
 */
package by.teltavik.gandlyarok.fragments.pin;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.OnClick;

import by.teltavik.gandlyarok.GOKApplication;
import by.teltavik.gandlyarok.INetAction;
import by.teltavik.gandlyarok.ISoftKeyboard;
import by.teltavik.gandlyarok.R;
import by.teltavik.gandlyarok.di.Injector;
import by.teltavik.gandlyarok.screen.base.BaseFragment;
import by.teltavik.gandlyarok.ui.EditorField;

import com.arellomobile.mvp.presenter.InjectPresenter;
import com.arellomobile.mvp.presenter.ProvidePresenter;

import javax.inject.Inject;
import javax.inject.Provider;

public class PinFragment extends BaseFragment implements IPinView, ISoftKeyboard {

    @BindView(R.id.info)
    TextView textViewInfo;
    @BindView(R.id.tex_view_info_message)
    TextView textViewInfoMessage;
    @BindView(R.id.pin_confirmation)
    EditorField pinConfirmationView;
    @BindView(R.id.image_view_pin_fingerprint)
    ImageView imageViewFingerPrint;
    @BindView(R.id.text_view_pin_notification)
    TextView textViewNotification;
    /**
     * Looked up by hand in onViewCreated rather than bound, so it stays null until the view
     * exists; both keyboard methods test for that.
     */
    EditorField pinView;
    /**
     * Holds the field that failed in the last next() call, for setFocusOnView to use; null when
     * both checks passed.
     */
    EditorField focusView;
    private INetAction netAction;

    @InjectPresenter
    PinPresenter presenter;

    @Inject
    Provider<PinPresenter> presenterProvider;

    /**
     * Moxy calls this to create the presenter, so presenterProvider must already have been
     * injected through injectComponent.
     */
    @ProvidePresenter
    PinPresenter providePresenter(){
        return presenterProvider.get();
    }

    public PinFragment() {
    }

    public static PinFragment newInstance() {
        PinFragment fragment = new PinFragment();
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining keeps this instance and its injected fields across configuration changes
        // instead of recreating them.
        setRetainInstance(true);
    }

    @Override
    protected void injectComponent() {
        Injector.getInstance().plusPinComponent().inject(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement INetAction because nextAction forwards to it. Attaching also
        // passes null to GOKApplication.setPin, and a later accepted entry passes the real value
        // there.
        if (context instanceof INetAction) {
            netAction = (INetAction) context;
            GOKApplication.setPin(getActivity().getApplicationContext(), null);
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement" + INetAction.class.getSimpleName());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        showKeyboard();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pin, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pinView = view.findViewById(R.id.pin);
        pinView.setOnFocusChangeListener(null);
        // pinView must be assigned before this call, because the presenter configures its next
        // action through view callbacks.
        presenter.onViewCreated();
        // A null result means the input is acceptable; any other result is the error message.
        pinView.setValidator(s -> presenter.validatePin(s));
    }

    @Override
    public void setUserName(String userName) {
        textViewInfo.setText(userName);
    }

    @Override
    public void setNextActionForPinView() {
        pinView.setNextAction(() -> next());
    }

    @Override
    public void setRequestFocusForPinView() {
        // Without an existing PIN, the done action on the first field moves to the confirmation
        // field instead of submitting.
        pinView.setNextAction(() -> pinConfirmationView.requestFocus());
    }

    @Override
    public void setVisibilityForPinConfirmation(int value) {
        pinConfirmationView.setVisibility(value);
    }

    @Override
    public void setValidatorForPinConfirmation() {
        pinConfirmationView.setValidator(s -> {
                    // Only a non-empty value equal to the PIN field passes; for example "1234"
                    // with "1234" passes, while "1243" or an empty confirmation gives the invalid
                    // PIN message.
                    if (!TextUtils.isEmpty(s) && s.equals(pinView.getValue())) {
                        return null;
                    }
                    return getString(R.string.error_invalid_pin);
                }
        );
        pinConfirmationView.setNextAction(() -> next());
    }

    @OnClick(R.id.next)
    public void onNextClick() {
        next();
    }

    /**
     * The confirmation is checked only when the selected user has no PIN, and the PIN field is
     * checked second. So when both fail, focusView ends as pinView. A true result from checkError
     * counts as a failure, and the presenter decides from both flags.
     */
    private void next(){
        focusView = null;
        boolean isConfirmationError = false ;
        if (!presenter.isUserHasPin() && pinConfirmationView.checkError()){
            isConfirmationError = true;
            focusView = pinConfirmationView;
        }

        boolean isPinError = pinView.checkError();
        if (isPinError) {
            focusView = pinView;
        }

        presenter.next(pinView.getValue(),isConfirmationError, isPinError);
    }

    @Override
    public void setFocusOnView() {
        // null when neither check failed, in which case the presenter does not normally call this.
        if (focusView != null) {
            focusView.setFocusAndSelectAll();
        }
    }

    @Override
    public void nextAction() {
        netAction.next(this);
    }

    @Override
    public void setVisibilityForFingerprint(int value) {
        imageViewFingerPrint.setVisibility(value);
    }

    @Override
    public void setVisibilityNotificationForFingerPrint(int value) {
        textViewNotification.setVisibility(value);
    }

    @Override
    public void setFingerPrintDrawable(int drawableValue) {
        imageViewFingerPrint.setImageResource(drawableValue);
    }

    @Override
    public void setNotificationForFingerPrint(String value) {
        textViewNotification.setText(value);
    }

    @Override
    public void setNotificationForFingerPrint(int value) {
        textViewNotification.setText(getString(value));
    }

    @Override
    public void removeFocusListenerFromPinField() {
        pinView.removeFocusListener();
    }

    @Override
    public void setVisibilityForInfoMessage(int value) {
        textViewInfoMessage.setVisibility(value);
    }

    @Override
    public void hideKeyboard() {
        if (pinView != null) {
            // Hides the keyboard through the PIN field's window token; without a view or input
            // service nothing happens.
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(pinView.getWindowToken(), 0);
            }
        }
    }

    @Override
    public void showKeyboard() {
        if (pinView != null) {
            // Focus is requested first so the forced keyboard types into the PIN field.
            pinView.requestFocus();
            InputMethodManager imm =(InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                // SHOW_FORCED opens the keyboard without a tap by the user.
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
        }
    }
}
