/*
 * Shows a form with a contract field, a phone field and an info line, and hands the input to
 * ProfilePresenter. Both the Next button and the phone field's next action read both values and
 * run each field's validator. They then pass the values and error flags to the presenter. The
 * presenter either asks for focus on the bad field or returns an MCA for the host activity to send
 * through INetAction. The presenter comes from a Dagger provider set in injectComponent, which
 * must run before providePresenter is called.
 */
package by.teltavik.gandlyarok.fragments.profile;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;

import by.teltavik.gandlyarok.INetAction;
import by.teltavik.gandlyarok.ISoftKeyboard;
import by.teltavik.gandlyarok.R;
import by.teltavik.gandlyarok.di.Injector;
import by.teltavik.gandlyarok.net.api.model.MCA;
import by.teltavik.gandlyarok.screen.base.BaseFragment;
import by.teltavik.gandlyarok.ui.EditorField;
import by.teltavik.utils.L;

import com.arellomobile.mvp.presenter.InjectPresenter;
import com.arellomobile.mvp.presenter.ProvidePresenter;

import javax.inject.Inject;
import javax.inject.Provider;

public class ProfileFragment extends BaseFragment implements ISoftKeyboard, IProfileView {

    @BindView(R.id.contract)
    EditorField contractView;

    @BindView(R.id.phone)
    EditorField phoneView;

    @BindView(R.id.next)
    Button buttonNext;

    @BindView(R.id.info)
    TextView textViewInfo;

    @Inject
    Provider<ProfilePresenter> presenterProvider;

    @InjectPresenter
    ProfilePresenter presenter;

    /**
     * Field that failed validation in the last next() call; setFocusOnView consumes it and resets
     * it to null.
     */
    private EditorField focusView = null;
    private INetAction netAction;

    public static ProfileFragment newInstance() {
        return new ProfileFragment();
    }

    @ProvidePresenter
    ProfilePresenter providePresenter() {
        // Relies on presenterProvider having been injected; each get() builds a new presenter.
        return presenterProvider.get();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, with its focusView and netAction fields, across configuration
        // changes; the views are still inflated again.
        setRetainInstance(true);
    }

    @Override
    protected void injectComponent() {
        Injector.getInstance().plusProfileComponent().inject(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement INetAction; any other host fails here at attach time.
        if (context instanceof INetAction) {
            netAction = (INetAction) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement" + INetAction.class.getSimpleName());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        showKeyboard();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.f_profile, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A validator returns null for valid input and an error message otherwise; a contract
        // needs at least 2 characters, so "7" fails and "78" passes.
        contractView.setValidator(s -> (s != null && s.length() > 1) ? null : getString(R.string.error_invalid_contract));
        // Moving from contract to phone on the keyboard's next action matches the field order used
        // to pick focusView.
        contractView.setNextAction(() -> phoneView.requestFocus());
        // The phone value must be at least 15 characters long: 14 fails, 15 passes.
        phoneView.setValidator(s -> (s != null && s.length() > 14) ? null : getString(R.string.error_invalid_phone));
        phoneView.setNextAction(this::next);
        buttonNext.setOnClickListener((v) -> {
            // Taps are ignored while a network request is in progress, and also before onAttach
            // has set netAction.
            if (null != netAction && !netAction.isProgress()) {
                next();
            } else
                L.w("Can't rpocess onclick, " + L.trace());
        });
    }

    private void next() {
        String contract = contractView.getValue();
        String phone = phoneView.getValue();
        boolean phoneError = false;
        boolean contractError = false;
        // Phone is checked before contract so that when both fail, focusView ends up on contract,
        // the first field in entry order.
        if (phoneView.checkError()) {
            focusView = phoneView;
            phoneError = true;
        }
        if (contractView.checkError()) {
            focusView = contractView;
            contractError = true;
        }
        // Values are passed even when invalid; the presenter reads the flags first and stops
        // before using them.
        presenter.next(contract, phone, phoneError, contractError);
    }

    @Override
    public void setFocusOnView() {
        // A null focusView means there is no failed field to show, for example when the field was
        // already focused once.
        if (null != focusView) {
            focusView.setFocusAndSelectAll();
            focusView = null;
        }
    }

    @Override
    public void sendMCA(MCA mca) {
        netAction.sendMCA(mca, false);
        // The keyboard is hidden after the request is handed off to the host.
        hideKeyboard();
    }

    @Override
    public void hideKeyboard() {
        // Uses the contract field's window token when it has focus and the phone field's
        // otherwise; the null checks skip fields that are not bound.
        if (null != contractView && contractView.hasFocus()) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(contractView.getWindowToken(), 0);
        } else if (null != phoneView) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(phoneView.getWindowToken(), 0);
        }
    }

    @Override
    public void showKeyboard() {
        // Runs from onResume and does nothing when either field is not bound.
        if (null != contractView && null != phoneView) {
            contractView.requestFocus();
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(contractView, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    @Override
    public void setInfo(String info) {
        textViewInfo.setText(info);
    }
}
