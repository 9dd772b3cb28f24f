/*
 * Lets the selected user choose a category and type a question, then sends the question through
 * the host activity as an MCA message. The host must implement INetAction, which onAttach
 * enforces, and the Next button calls next only while the host reports no request in progress.
 * next runs the question field's validator. On failure it focuses the field; otherwise it builds
 * the message from the selected user's source id and phone and hands it to the host.
 */
package by.teltavik.gandlyarok.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import by.teltavik.gandlyarok.INetAction;
import by.teltavik.gandlyarok.R;
import by.teltavik.gandlyarok.model.User;
import by.teltavik.gandlyarok.model.UserManager;
import by.teltavik.gandlyarok.net.api.McaFactory;
import by.teltavik.gandlyarok.net.api.model.MCA;
import by.teltavik.gandlyarok.ui.EditorField;
import by.teltavik.gandlyarok.ui.IValidator;
import by.teltavik.gandlyarok.ui.SpinnerField;
import by.teltavik.utils.L;

public class AskFragment extends Fragment {

    private INetAction netAction;
    private SpinnerField categoryView;
    private EditorField questionView;

    public static AskFragment newInstance() {
        return new AskFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance survives activity recreation, but onAttach runs again and rebinds netAction
        // to the new host.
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
        View rootView = inflater.inflate(R.layout.f_quest, container, false);
        categoryView = rootView.findViewById(R.id.category);
        // Spinner entries come from the categories string array, drawn with i_spinner when closed
        // and with the platform dropdown row when open.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getContext(),
                R.array.categories, R.layout.i_spinner);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        categoryView.setAdapter(adapter);

        questionView = rootView.findViewById(R.id.question);
        // Returning null means the value is accepted; a null or empty question returns the
        // error_invalid_question text instead.
        questionView.setValidator(new IValidator() {
            @Override
            public String validate(String value) {
                if (value != null && value.length() > 0) {
                    return null;
                } else {
                    return getString(R.string.error_invalid_question);
                }
            }
        });

        Button next = rootView.findViewById(R.id.next);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps while the host shows progress are dropped and logged, so a second message
                // cannot start before the first finishes.
                if (netAction != null && !netAction.isProgress()) {
                    next();
                } else {
                    L.w("Can't rpocess onclick, " + L.trace());
                }
            }
        });

        return rootView;
    }

    private void next() {
        // The chosen category is only logged; it is not passed into the message built below.
        L.d("category value = " + categoryView.getValue());
        String question = questionView.getValue();

        View focusView = null;
        boolean cancel = false;

        // A true result means the question failed validation, so the send is cancelled and focus
        // moves to that field.
        if (questionView.checkError()) {
            focusView = questionView;
            cancel = true;
        }

        if (cancel) {
            focusView.requestFocus();
        } else {
            UserManager um = UserManager.load(getContext());
            User u = um.getSelectedUser();
            MCA mca = McaFactory.generateMcaCustMsgRq(getContext(), u.getSourceId(), u.getPhone(), question);
            netAction.sendMCA(mca, false);
        }
    }
}
