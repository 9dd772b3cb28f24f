/*
 * A yes/no confirmation dialog. The showNewInstance overloads close any open base dialog, put the
 * message, both button labels and an action id into the fragment arguments, and add the fragment
 * under its simple class name. onCreateDialog reads those arguments back to build the view. Each
 * button, and a cancel by back press or outside touch, reports the stored action id to the hosting
 * activity. onAttach requires that activity to implement both IOkAction and ICancelAction.
 */
package by.teltavik.gandlyarok.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import by.teltavik.gandlyarok.ICancelAction;
import by.teltavik.gandlyarok.IDialogAction;
import by.teltavik.gandlyarok.IOkAction;
import by.teltavik.gandlyarok.R;
import by.teltavik.utils.L;

public class AskDialog extends BaseDialog {
    /**
     * The keys are prefixed with the canonical class name, so they stay distinct from the
     * same-named keys of MessageDialog.
     */
    public static final String ACTION_ID = AskDialog.class.getCanonicalName() + ".action.id";
    public static final String MESSAGE_TEXT = AskDialog.class.getCanonicalName() + ".message.text";
    public static final String OK_TEXT = AskDialog.class.getCanonicalName() + ".ok.text";
    public static final String CANCEL_TEXT = AskDialog.class.getCanonicalName() + ".cancel.text";

    /**
     * Stays -1 until onCreateDialog reads the id from the arguments; every callback sends this
     * value back.
     */
    int actionId = -1;

    /**
     * Uses the localized OK and Cancel labels from the resources.
     */
    public static void showNewInstance(FragmentActivity activity, String messageText, int actionId) {
        showNewInstance(new AskDialog(), activity, messageText, activity.getString(R.string.action_ok), activity.getString(R.string.action_cancel), actionId);
    }

    public static void showNewInstance(FragmentActivity activity, String messageText, String okText, String cancelText, int actionId) {
        showNewInstance(new AskDialog(), activity, messageText, okText, cancelText, actionId);
    }

    public static void showNewInstance(FragmentActivity activity, String messageText) {
        showNewInstance(activity, messageText, activity.getString(R.string.action_ok), activity.getString(R.string.action_cancel));
    }

    /**
     * Overloads without an action id send IDialogAction.NO_ACTION_ID, so the activity gets that id
     * in its callback.
     */
    public static void showNewInstance(FragmentActivity activity, String messageText, String okText, String cancelText) {
        showNewInstance(new AskDialog(), activity, messageText, okText, cancelText, IDialogAction.NO_ACTION_ID);
    }

    /**
     * Takes an already built dialog, so a subclass instance can be shown. An existing argument
     * bundle is kept, and only the four keys are overwritten.
     */
    public static void showNewInstance(AskDialog dialog,
                                       FragmentActivity activity,
                                       String messageText, String okText, String cancelText, int actionId) {
        // Only one base dialog is shown at a time, so any that is open is dismissed first.
        dismissAllBaseDialog(activity);
        Bundle args = dialog.getArguments();
        if (args == null) {
            args = new Bundle();
        }
        args.putInt(ACTION_ID, actionId);
        args.putString(MESSAGE_TEXT, messageText);
        args.putString(OK_TEXT, okText);
        args.putString(CANCEL_TEXT, cancelText);
        dialog.setArguments(args);

        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        ft.add(dialog, AskDialog.class.getSimpleName());
        // This commit does not throw if the activity has already saved its state, but the dialog
        // may then be lost when the activity is restored.
        ft.commitAllowingStateLoss();
        L.i("Show AskDialog, message: " + messageText);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Fails at attach time instead of with a cast failure on the first button press in onOk or
        // onCancel.
        if (!(activity instanceof IOkAction)) {
            String msg = activity.toString() + " must implement " + IOkAction.class.getSimpleName() + " interface.";
            L.e(msg);
            throw new ClassCastException(msg);
        }

        if (!(activity instanceof ICancelAction)) {
            String msg = activity.toString() + " must implement " + ICancelAction.class.getSimpleName() + " interface.";
            L.e(msg);
            throw new ClassCastException(msg);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.d_ask);
        // Read from the arguments, so the id survives when the fragment is re-created.
        actionId = getArguments().getInt(ACTION_ID);

        // A back press or outside touch cancels the dialog and reaches onCancel(DialogInterface),
        // which reports the same id as the Cancel button.
        setCancelable(true);

        String messageText = getArguments().getString(MESSAGE_TEXT);
        TextView textMessage = dialog.findViewById(R.id.message_text);
        textMessage.setText(messageText);

        String okText = getArguments().getString(OK_TEXT);
        Button okButton = dialog.findViewById(R.id.ok);
        okButton.setText(okText);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity is notified before dismiss. dismiss does not go through
                // onCancel(DialogInterface), so a press produces one callback.
                onOk(actionId);
                dismiss();
            }
        });

        String cancelText = getArguments().getString(CANCEL_TEXT);
        Button cancelButton = dialog.findViewById(R.id.cancel);
        cancelButton.setText(cancelText);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancel(actionId);
                dismiss();
            }
        });

        // Stretches the window to full width, with its height fitted to the content and centered
        // on screen.
        WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
        wmlp.x = 0; //x position
        wmlp.y = 0; //y position
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wmlp.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(wmlp);

        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        onCancel(actionId);
    }

    /**
     * This cast holds because onAttach rejected any host that lacks the interface.
     */
    public void onOk(int responseId) {
        ((IOkAction) getActivity()).onOk(responseId);
    }

    public void onCancel(int responseId) {
        ((ICancelAction) getActivity()).onCancel(responseId);
    }
}
