/*
 * Callback for a dialog's confirm, receiving that dialog's IDialogAction identifier.
 */
package by.teltavik.gandlyarok;

public interface IOkAction extends IDialogAction {
    void onOk(int actionId);
}
