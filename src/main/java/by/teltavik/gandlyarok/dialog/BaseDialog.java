/*
 * The common base for the app's dialog fragments. Its helper looks up each of the four dialog
 * types by its simple class name, the tag each showNewInstance uses, and dismisses any that is
 * found, so showing a new dialog replaces the current one.
 */
package by.teltavik.gandlyarok.dialog;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import by.teltavik.utils.L;

public abstract class BaseDialog extends DialogFragment {
    protected static void dismissAllBaseDialog(FragmentActivity activity) {
        String[] tags = {
                AskDialog.class.getSimpleName(),
                FilterDialog.class.getSimpleName(),
                MessageDialog.class.getSimpleName(),
                TransactionDetailsDialog.class.getSimpleName(),
        };

        for (String tag: tags) {
            Fragment prev = activity.getSupportFragmentManager().findFragmentByTag(tag);
            if (prev instanceof BaseDialog) {
                ((DialogFragment)prev).dismiss();
                L.d("auto dismiss " + tag);
            }
        }
    }
}
