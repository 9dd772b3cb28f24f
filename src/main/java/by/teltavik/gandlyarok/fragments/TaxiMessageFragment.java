/*
 * Retained fragment that shows one line of text in the f_taxi_message layout. Its host must
 * implement INetAction, and setMessage writes straight into the TextView found in onCreateView.
 */
package by.teltavik.gandlyarok.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import by.teltavik.gandlyarok.INetAction;
import by.teltavik.gandlyarok.R;

public class TaxiMessageFragment extends Fragment {

    private TextView tv;
    private INetAction netAction;

    public TaxiMessageFragment() {
    }

    /**
     * Takes no arguments, so the fragment carries no bundle state.
     */
    public static TaxiMessageFragment newInstance() {
        return new TaxiMessageFragment();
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
            throw new RuntimeException(context.toString() + " must implement" + INetAction.class.getSimpleName());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.f_taxi_message, container, false);
        tv = (TextView) v.findViewById(R.id.message);

        return v;
    }

    /**
     * tv is assigned in onCreateView, so this may be called only after the view has been created.
     */
    public void setMessage(String msg) {
        tv.setText(msg);
    }
}
