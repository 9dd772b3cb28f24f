/*
 * Captures the customer's handwritten signature and sends it as confirmation of an earlier
 * request. newInstance stores the original request id and a reversal flag in the arguments, and
 * onCreateView reads them back while wiring the SignView with Clear and Next buttons. next()
 * rejects an empty signature and Base64-encodes the PNG. It attaches the result to a client-sign
 * request when reversing, or to a confirm request otherwise, and sends it through the host's
 * INetAction. In a debug build hosted by Test2Activity it skips the request and just advances the
 * host flow.
 */
package by.teltavik.gandlyarok.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import by.teltavik.gandlyarok.INetAction;
import by.teltavik.gandlyarok.R;
import by.teltavik.gandlyarok.model.User;
import by.teltavik.gandlyarok.model.UserManager;
import by.teltavik.gandlyarok.net.api.McaFactory;
import by.teltavik.gandlyarok.net.api.model.MCA;
import by.teltavik.gandlyarok.screen.Test2Activity;
import by.teltavik.gandlyarok.ui.SignView;
import by.teltavik.utils.L;

public class PaySignFragment extends Fragment {

    /**
     * Keys are prefixed with the class's canonical name so they cannot collide with other argument
     * keys.
     */
    public static final String ORIG_RQ_ID = PaySignFragment.class.getCanonicalName() + ".orig.rq.id";
    public static final String IS_REVERSAL = PaySignFragment.class.getCanonicalName() + ".is.reversal";

    private INetAction netAction;
    private SignView signView;

    /**
     * Values go into the arguments Bundle, which the framework restores when it recreates the
     * fragment.
     */
    public static PaySignFragment newInstance(Context context, String origRqId, boolean isReversal) {
        Bundle bundle = new Bundle();
        bundle.putString(ORIG_RQ_ID, origRqId);
        bundle.putBoolean(IS_REVERSAL, isReversal);

        PaySignFragment paySignFragment = new PaySignFragment();
        paySignFragment.setArguments(bundle);

        return paySignFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof INetAction) {
            netAction = (INetAction) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement" + INetAction.class.getSimpleName());
        }
        getActivity().getWindow().setBackgroundDrawableResource(R.drawable.a_bg);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.f_pay_sign, container, false);

        final String OrigRqId = this.getArguments().getString(ORIG_RQ_ID);
        final boolean isReversal = this.getArguments().getBoolean(IS_REVERSAL);

        signView = (SignView) v.findViewById(R.id.sign);

        final Button clear = (Button) v.findViewById(R.id.clear);
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signView.clear();
            }
        });

        final Button next = (Button) v.findViewById(R.id.next);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while the host reports a request in progress, so a signature
                // cannot be sent twice.
                if ((netAction != null) && !netAction.isProgress()) {
                    next(OrigRqId, isReversal);
                } else {
                    L.w("Can't rpocess onclick, " + L.trace());
                }
            }
        });

        signView.setListener(new SignView.ISignListener() {
            @Override
            public void state(boolean signFlag) {
                // Buttons are hidden while the listener reports signFlag true and shown again when
                // it reports false.
                int visibility = signFlag ? View.INVISIBLE : View.VISIBLE;
                clear.setVisibility(visibility);
                next.setVisibility(visibility);
            }
        });

        return v;
    }

    private void next(String origRqId, boolean isReversal) {
        if (signView.isEmpty()) {
            L.t(getContext(), getResources().getString(R.string.ask_enter_sign));
            return;
        }
        // The real request is sent unless this is both a debug build and hosted by Test2Activity.
        if (!L.isDebugBuild(getContext()) || !(getActivity() instanceof Test2Activity)) {
            User user = UserManager.load(getContext()).getSelectedUser();

            // Base64.DEFAULT output includes line breaks; the encoded bytes, not the raw PNG, are
            // attached.
            byte[] signPng = Base64.encode(signView.getPngImage(), Base64.DEFAULT);
            MCA mca;
            // Both request kinds reference origRqId; only the request type and the sub-object
            // carrying the signature differ.
            if (isReversal) {
                mca = McaFactory.generateMcaClientSignRq(getContext(), user.getSourceId()
                        , user.getPhone(), user.getReaderType(), user.getReaderSN(), origRqId);
                mca.getMcaTrnRq().getMcaClientSignRq().setBitmapSign(signPng);
            } else {
                mca = McaFactory.generateMcaConfirmRq(getContext(), user.getSourceId()
                        , user.getPhone(), user.getReaderType(), user.getReaderSN(), origRqId);
                mca.getMcaTrnRq().getMcaConfirmRq().setBitmapSign(signPng);
            }

            netAction.sendMCA(mca, false);
        } else {
            // Debug shortcut: advances the host without sending anything.
            netAction.next(null);
        }
    }
}
