/*
 * Shows a transaction receipt in a borderless alert dialog. showNewInstance dismisses any open
 * base dialog and stores the TransactionAction as JSON in the arguments. onCreateDialog parses
 * that JSON as an InfoAction, pairs its transaction info with the selected user's source id, and
 * has PayCheckFragment.init fill the receipt view. Tapping the receipt dismisses the dialog and
 * sends TRANSACTION_DETAILS to the activity, which onAttach requires to implement IOkAction.
 */
package by.teltavik.gandlyarok.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import by.teltavik.gandlyarok.IDialogAction;
import by.teltavik.gandlyarok.IOkAction;
import by.teltavik.gandlyarok.R;
import by.teltavik.gandlyarok.fragments.PayCheckFragment;
import by.teltavik.gandlyarok.model.InfoAction;
import by.teltavik.gandlyarok.model.TransactionAction;
import by.teltavik.gandlyarok.model.TransactionInfo;
import by.teltavik.gandlyarok.model.User;
import by.teltavik.gandlyarok.model.UserManager;
import by.teltavik.utils.L;

public class TransactionDetailsDialog extends BaseDialog {
    public static void showNewInstance(FragmentActivity activity, TransactionAction data) {
        dismissAllBaseDialog(activity);
        TransactionDetailsDialog dialog = new TransactionDetailsDialog();
        Bundle args = dialog.getArguments();
        if (args == null) {
            args = new Bundle();
        }
        // Stored as a JSON string in the arguments, so the data survives fragment re-creation. It
        // is read back with InfoAction.toObject, not TransactionAction.
        args.putString(TransactionAction.INFO, TransactionAction.toJson(data));
        dialog.setArguments(args);

        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        ft.add(dialog, TransactionDetailsDialog.class.getSimpleName());
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (!(activity instanceof IOkAction)) {
            String msg = activity.toString() + " must implement " + IOkAction.class.getSimpleName() + " interface.";
            L.e(msg);
            throw new ClassCastException(msg);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated without a parent, because setView hands the view to the AlertDialog later.
        View v = inflater.inflate(R.layout.d_details, null);
        View checkContainer = v.findViewById(R.id.check_container);

        String argInfoData = getArguments().getString(TransactionAction.INFO);
        // Missing data is only logged; the dialog is still shown, with the receipt view left as it
        // was inflated.
        if (argInfoData != null) {
            UserManager um = UserManager.load(getContext());
            User user = um.getSelectedUser();
            // With no selected user, an empty source id is passed.
            String sourceId = (user != null) ? user.getSourceId() : "";

            InfoAction infoAction = InfoAction.toObject(argInfoData);
            PayCheckFragment.init(checkContainer, new TransactionInfo(infoAction.getInfoTrn(), sourceId));
        } else {
            L.e("Null argument TransactionAction.INFO: " + L.trace());
        }

        checkContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOk();
            }
        });

        builder.setView(v);
        AlertDialog dialog = builder.create();
        // A transparent background, so only the receipt layout shows and not the default alert
        // frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        return dialog;
    }

    /**
     * Dismisses first and notifies the activity afterwards, the reverse of the order AskDialog and
     * MessageDialog use.
     */
    public void onOk() {
        dismiss();
        ((IOkAction) getActivity()).onOk(IDialogAction.TRANSACTION_DETAILS);
    }
}
