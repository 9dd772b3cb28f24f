/*
 * Shows a confirmation-code step. The confirm, resend and cancel buttons forward clicks to
 * RegistrationPresenter, which answers through the IRegistrationView methods. Display calls update
 * the message text, the code field and the resend button. next, cancel, back and sendMCA are
 * handed to the hosting activity through INetAction. The host is captured in onAttach, and the
 * presenter comes from a Dagger Provider injected by injectComponent.
 */
package by.teltavik.gandlyarok.fragments.registration;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.OnClick;

import by.teltavik.gandlyarok.INetAction;
import by.teltavik.gandlyarok.R;
import by.teltavik.gandlyarok.di.Injector;
import by.teltavik.gandlyarok.net.api.model.MCA;
import by.teltavik.gandlyarok.screen.base.BaseFragment;
import by.teltavik.gandlyarok.ui.EditorField;
import by.teltavik.gandlyarok.ui.IValidator;

import com.arellomobile.mvp.presenter.InjectPresenter;
import com.arellomobile.mvp.presenter.ProvidePresenter;

import javax.inject.Inject;
import javax.inject.Provider;

public class RegistrationFragment extends BaseFragment implements IRegistrationView {


    @Inject
    Provider<RegistrationPresenter> presenterProvider;
    @InjectPresenter
    RegistrationPresenter presenter;
    /**
     * This runs when the presenter is first created, so presenterProvider must already have been
     * injected; otherwise get() fails with a NullPointerException.
     */
    @ProvidePresenter
    RegistrationPresenter providePresenter() {
        return presenterProvider.get();
    }


    @BindView(R.id.text_view_message)
    TextView textViewMessage;
    @BindView(R.id.edit_text_code)
    EditorField editTextCode;
    @BindView(R.id.button_resend)
    Button buttonResendSms;

    /**
     * Set in onAttach and used by next, cancel, back and sendMCA, so those calls need the fragment
     * to be attached.
     */
    private INetAction netAction;

    public static Fragment newInstance(){
        return new RegistrationFragment();
    }

    @Override
    protected void injectComponent() {
        Injector.getInstance().plusRegistrationComponent().inject(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_registration, container, false);
    }


    @Override
    public void next() {
        netAction.next(this);
    }

    @Override
    public void setFocus() {
        editTextCode.setFocusAndSelectAll();
    }

    @Override
    public void setTextInfo(int messageId, String phone) {
        // messageId must name a format string resource, and phone is substituted as its first
        // format argument.
        textViewMessage.setText(getString(messageId, phone));
    }

    @Override
    public void setVisibilityForCodeView(int visibility) {
        editTextCode.setVisibility(visibility);
    }

    @Override
    public void setVisibilityForRepeatView(int visibility) {
        buttonResendSms.setVisibility(visibility);
    }

    @Override
    public void setValidateRuleForCodeView(IValidator rules) {
        editTextCode.setValidator(rules);
    }


    @Override
    public void cancel() {
        // cancel and back end the same way: each calls netAction.back with this fragment.
        netAction.back(this);
    }

    @Override
    public void sendMCA(MCA mca, boolean isBackground) {
        netAction.sendMCA(mca, isBackground);
    }

    @Override
    public void setEnableForResendSmsBtn(boolean isEnable) {
        buttonResendSms.setEnabled(isEnable);
    }


    @Override
    public void back() {
        netAction.back(this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment instance across activity recreation. onAttach still runs again, so
        // netAction is refreshed to point at the new host.
        setRetainInstance(true);
    }

    @OnClick(R.id.button_confirm)
    public void buttonConfirmClick() {
        // The presenter receives both the code field's error check and its current value, in that
        // order, from one click.
        presenter.confirmClick(editTextCode.checkError(), editTextCode.getValue());
    }

    @OnClick(R.id.button_resend)
    public void buttonResendClick() {
        presenter.resendSmsClick();
    }

    @OnClick(R.id.button_cancel)
    public void buttonCancelClick() {
        presenter.cancelClick();
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement INetAction fails here with a RuntimeException rather than
        // at the first navigation call.
        if (context instanceof INetAction) {
            netAction = (INetAction)context;
        }
        else {
            throw new RuntimeException(context.toString() +
                    " must implement" + INetAction.class.getSimpleName());
        }
    }
}
