/*
 * Callback for a dialog's cancel, receiving that dialog's IDialogAction identifier.
 */
package by.teltavik.gandlyarok;

public interface ICancelAction extends IDialogAction {

	void onCancel(int actionId);
}
