/*
 * A one-button message dialog with a configurable layout. The showNewInstance overloads dismiss
 * any open base dialog, put the layout id, message, button label, action id and a cancelable flag
 * into the arguments, and add the fragment under its simple class name. onCreateDialog builds the
 * view from the given layout, and its OK button reports the action id to the hosting activity,
 * which onAttach requires to implement IOkAction.
 */
package by.teltavik.gandlyarok.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import by.teltavik.gandlyarok.IDialogAction;
import by.teltavik.gandlyarok.IOkAction;
import by.teltavik.gandlyarok.R;
import by.teltavik.utils.L;

public class MessageDialog extends BaseDialog {
    /**
     * The keys carry the canonical class name, so they stay distinct from AskDialog's keys of the
     * same suffix.
     */
    public static final String LAYOUT_ID = MessageDialog.class.getCanonicalName() + ".layout.id";
    public static final String ACTION_ID = MessageDialog.class.getCanonicalName() + ".action.id";
    public static final String MESSAGE_TEXT = MessageDialog.class.getCanonicalName() + ".message.text";
    public static final String OK_TEXT = MessageDialog.class.getCanonicalName() + ".ok.text";
    public static final String CANCELABLE = MessageDialog.class.getCanonicalName() + ".cancelable";

    /**
     * The variant for a custom layout; the button label defaults to the OK resource string.
     */
    public static void showNewInstance(FragmentActivity activity, int layoutId, String messageText, int actionId, boolean cancelable) {
        showNewInstance(new MessageDialog(), activity, layoutId, messageText, activity.getString(R.string.action_ok), actionId, cancelable);
    }

    public static void showNewInstance(FragmentActivity activity, String messageText, int actionId, boolean cancelable) {
        showNewInstance(new MessageDialog(), activity, R.layout.d_message, messageText, activity.getString(R.string.action_ok), actionId, cancelable);
    }

    public static void showNewInstance(FragmentActivity activity, String messageText) {
        showNewInstance(activity, messageText, activity.getString(R.string.action_ok));
    }

    /**
     * The short forms use the default layout, IDialogAction.NO_ACTION_ID and a cancelable dialog.
     */
    public static void showNewInstance(FragmentActivity activity, String messageText, String okText) {
        showNewInstance(new MessageDialog(), activity, R.layout.d_message, messageText, okText, IDialogAction.NO_ACTION_ID, true);
    }

    /**
     * Writes all five keys into an existing argument bundle, so a passed-in instance keeps any
     * other arguments it already holds.
     */
    public static void showNewInstance(MessageDialog dialog,
                                       FragmentActivity activity,
                                       int layoutId, String messageText, String okText, int actionId, boolean cancelable) {
        // Only one base dialog is shown at a time.
        dismissAllBaseDialog(activity);
        Bundle args = dialog.getArguments();
        if (args == null) {
            args = new Bundle();
        }
        args.putInt(LAYOUT_ID, layoutId);
        args.putInt(ACTION_ID, actionId);
        args.putString(MESSAGE_TEXT, messageText);
        args.putString(OK_TEXT, okText);
        args.putBoolean(CANCELABLE, cancelable);
        dialog.setArguments(args);

        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        ft.add(dialog, MessageDialog.class.getSimpleName());
        // This commit does not throw after the activity has saved its state, but the dialog can
        // then be lost on restore.
        ft.commitAllowingStateLoss();
        L.i("Show MessageDialog, message: " + messageText);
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
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The caller's layout must contain R.id.message_text and R.id.ok, because both are looked
        // up and used below.
        dialog.setContentView(getArguments().getInt(LAYOUT_ID));
        // When false, back press and outside touch are ignored, so the user must press OK. A
        // cancel, when allowed, sends no callback to the activity.
        setCancelable(getArguments().getBoolean(CANCELABLE));
        // Declared final so the click listener can capture it.
        final int actionId = getArguments().getInt(ACTION_ID);

        String messageText = getArguments().getString(MESSAGE_TEXT);
        TextView textMessage = dialog.findViewById(R.id.message_text);
        textMessage.setText(messageText);

        String okText = getArguments().getString(OK_TEXT);
        Button okButton = dialog.findViewById(R.id.ok);
        okButton.setText(okText);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity is notified before the dialog is dismissed.
                onOk(actionId);
                dismiss();
            }
        });

        WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
        wmlp.x = 0; //x position
        wmlp.y = 0; //y position
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wmlp.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(wmlp);

        return dialog;
    }

    /**
     * This cast holds because onAttach rejected any host that lacks IOkAction.
     */
    public void onOk(int responseId) {
        ((IOkAction) getActivity()).onOk(responseId);
    }
}
