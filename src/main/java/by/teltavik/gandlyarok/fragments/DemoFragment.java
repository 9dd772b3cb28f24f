/*
 * Offers the selected user a one-time request button. Pressing it sets the user's send-request
 * flag, saves the UserManager and swaps the button for the info text. Because the flag is saved,
 * later views of this screen show only the info text, and exactly one of the two views is visible
 * in each state.
 */
package by.teltavik.gandlyarok.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import by.teltavik.gandlyarok.INetAction;
import by.teltavik.gandlyarok.R;
import by.teltavik.gandlyarok.model.User;
import by.teltavik.gandlyarok.model.UserManager;

public class DemoFragment extends Fragment {

    private INetAction netAction;

    public static DemoFragment newInstance() {
        return new DemoFragment();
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
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.f_demo, container, false);
        UserManager uManager = UserManager.load(getContext());
        User user = uManager.getSelectedUser();
        TextView info = rootView.findViewById(R.id.info);
        final Button btnRequest = rootView.findViewById(R.id.send_request);

        // A user who already sent the request never gets a click listener, since the button is
        // hidden.
        if (user.isSendRequest()) {
            btnRequest.setVisibility(View.GONE);
        } else {
            info.setVisibility(View.GONE);
            btnRequest.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is set on the user held by uManager, and saving that same manager
                    // is what keeps the change.
                    user.setSendRequest(true);
                    uManager.save(getContext());
                    btnRequest.setVisibility(View.GONE);
                    info.setVisibility(View.VISIBLE);
                }
            });
        }
        return rootView;
    }

}
