/*
 * A dialog for editing the minimum and maximum amount of the selected user's transaction filter.
 * onCreateDialog loads the saved filter into two EditorFields, adds validators to them, and wires
 * the keyboard next-actions and the OK, Clear and Cancel buttons. onOk validates both fields,
 * writes the values back, saves through UserManager and reports CHANGE_TRANSACTION_FILTER to the
 * activity, which onAttach requires to implement IOkAction. The soft keyboard is toggled in
 * onResume and hidden again in onPause, which close also calls before dismissing.
 */
package by.teltavik.gandlyarok.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import by.teltavik.gandlyarok.IDialogAction;
import by.teltavik.gandlyarok.IOkAction;
import by.teltavik.gandlyarok.R;
import by.teltavik.gandlyarok.model.TransactionFilter;
import by.teltavik.gandlyarok.model.UserManager;
import by.teltavik.gandlyarok.ui.EditorField;
import by.teltavik.gandlyarok.ui.IValidator;
import by.teltavik.utils.L;

public class FilterDialog extends BaseDialog {
    /**
     * These are kept as fields so the max validator and onOk can read both fields. Both are set in
     * onCreateDialog.
     */
    private EditorField amountMin;
    private EditorField amountMax;

    /**
     * Takes no arguments, because the values are reloaded from the saved filter each time the
     * dialog is built.
     */
    public static void showNewInstance(FragmentActivity activity) {
        dismissAllBaseDialog(activity);
        FilterDialog dialog = new FilterDialog();

        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        ft.add(dialog, FilterDialog.class.getSimpleName());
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
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.d_filter);
        setCancelable(true);

        TransactionFilter filter = UserManager.load(getContext()).getSelectedUser().getUiSettings().getTransactionFilter();

        amountMin = dialog.findViewById(R.id.amount_min);
        amountMin.setValidator(new IValidator() {
            @Override
            public String validate(String value) {
                // Empty input is valid and means no bound. Spaces are stripped first, so "1 000"
                // parses as 1000.0.
                if (!TextUtils.isEmpty(value)) {
                    try {
                        Double.parseDouble(value.replaceAll(" ", ""));
                    } catch (NumberFormatException ex) {
                        L.e(ex);
                        return getString(R.string.error_invalid_amount);
                    }
                }
                return null;
            }
        });
        amountMin.setValue(filter.getMinAmt());
        // Next on the min field moves focus to max; next on max submits just as OK does.
        amountMin.setNextAction(new EditorField.INextAction() {
            @Override
            public void process() {
                amountMax.requestFocus();
            }
        });

        amountMax = dialog.findViewById(R.id.amount_max);
        amountMax.setValidator(new IValidator() {
            @Override
            public String validate(String value) {
                // The value -1 marks an empty maximum so the min/max check below is skipped. For
                // example, min "500" with max "100" gives the min_max error, while min "500" with
                // an empty max passes.
                double maxAmount = -1;
                if (!TextUtils.isEmpty(value)) {
                    try {
                        maxAmount = Double.parseDouble(value.replaceAll(" ", ""));
                    } catch (NumberFormatException ex) {
                        L.e(ex);
                        return getString(R.string.error_invalid_amount);
                    }
                }

                // The check uses the min field's current text, not a value it validated earlier.
                String minValue = amountMin.getValue().replaceAll(" ", "");
                try {
                    if (!TextUtils.isEmpty(minValue) && maxAmount >= 0 &&
                            (maxAmount < Double.parseDouble(minValue))) {
                        return getString(R.string.error_invalid_amount_min_max);
                    }
                } catch (NumberFormatException ex) {
                    // An unparseable minimum is reported by the minimum's own validator.
                    return null;
                }

                return null;
            }
        });
        amountMax.setValue(filter.getMaxAmt());
        amountMax.setNextAction(new EditorField.INextAction() {
            @Override
            public void process() {
                onOk();
            }
        });

        Button okButton = dialog.findViewById(R.id.ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOk();
            }
        });

        Button clearButton = dialog.findViewById(R.id.clear);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClear();
            }
        });

        Button cancelButton = dialog.findViewById(R.id.cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Cancel button calls the hook and closes directly. A back press or outside
                // touch reaches the same hook through onCancel(DialogInterface).
                onCancel();
                close();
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

    @Override
    public void onResume() {
        super.onResume();
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Toggles the soft keyboard when the dialog resumes, so an amount can be typed at once.
        imm.toggleSoftInput(2, 1);
    }

    @Override
    public void onPause() {
        // Acts on the activity's window, so the keyboard stays hidden after the dialog is gone.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onPause();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        onCancel();
    }

    /**
     * Both checkError calls always run, so both fields can show their errors. Min is checked last,
     * so focus goes to it when both fields fail.
     */
    public void onOk() {
        EditorField fieldWithError = null;

        if (amountMax.checkError()) {
            fieldWithError = amountMax;
        }
        if (amountMin.checkError()) {
            fieldWithError = amountMin;
        }

        if (fieldWithError != null) {
            fieldWithError.setFocusAndSelectAll();
        } else {
            // update filter
            UserManager manager = UserManager.load(getContext());
            TransactionFilter filter = manager.getSelectedUser().getUiSettings().getTransactionFilter();
            filter.setMinAmt(amountMin.getValue());
            filter.setMaxAmt(amountMax.getValue());
            manager.save(getContext());

            // process update filter
            ((IOkAction) getActivity()).onOk(IDialogAction.CHANGE_TRANSACTION_FILTER);
            close();
        }
    }

    /**
     * Calls onPause by hand to hide the keyboard before dismissing.
     */
    private void close() {
        onPause();
        dismiss();
    }

    /**
     * Empties both fields and re-runs validation to clear any error shown. Nothing is saved until
     * OK is pressed.
     */
    public void onClear() {
        amountMin.setValue(null);
        amountMax.setValue(null);
        amountMin.checkError();
        amountMax.checkError();
    }

    /**
     * An empty hook, reached from the Cancel button and from a framework cancel; the filter is
     * left unchanged.
     */
    public void onCancel() {
    }
}
