/*
 * Models one in-app notification event and what happens when the user opens it. Each event stores
 * its type, its creation time and three texts (title, question, result). For config and firmware
 * updates, the getters fetch these texts again from resources. action turns the event's type and
 * processed state into a dialog and then marks the event as read. The read and processed flags
 * start false and only ever change to true.
 */
package by.teltavik.gandlyarok.model.events;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import by.teltavik.gandlyarok.IDialogAction;
import by.teltavik.gandlyarok.R;
import by.teltavik.gandlyarok.dialog.AskDialog;
import by.teltavik.gandlyarok.dialog.MessageDialog;
import by.teltavik.utils.B;
import by.teltavik.utils.L;

public class AppEvent {
    /**
     * Fixed at construction. It decides which texts are shown and what action does.
     */
    private final AppEnentType type;
    protected boolean isRead = false;
    protected boolean isProcessed = false;
    /**
     * Taken from System.currentTimeMillis() when the event is built, so it is creation time, not
     * the time the event was read.
     */
    protected final long timeStamp;
    protected String title;
    protected String ask;
    protected String processed;

    public AppEvent(AppEnentType type, String title, String ask, String processed) {
        this.type = type;
        timeStamp = System.currentTimeMillis();
        this.title = title;
        this.ask = ask;
        this.processed = processed;
    }

    public AppEnentType getType() {
        return type;
    }

    public String getDateTime() {
        return B.timeStampToDateTime(timeStamp);
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public boolean isRead() {
        return isRead;
    }

    public void readed() {
        this.isRead = true;
    }

    public boolean isProcessed() {
        return isProcessed;
    }

    public void processed() {
        this.isProcessed = true;
    }

    public String getTitle(Context context){
        // With a non-null context, UpdateConfig and UpdateFirmware ignore the stored title and
        // read it from resources each time. Other types, or a null context, fall back to the
        // stored string.
        if(context !=null && type.equals(AppEnentType.UpdateConfig))
            return context.getString(R.string.event_emv_update_title);
        else if(context !=null && type.equals(AppEnentType.UpdateFirmware))
            return context.getString(R.string.event_firmware_update_title);
        else
            return title;
    }

    public String getAsk(Context context){
        // Same rule as getTitle: the two update types use resource text when a context is given,
        // and everything else uses the stored question.
        if(context !=null && type.equals(AppEnentType.UpdateConfig))
            return context.getString(R.string.event_emv_update_ask);
        else if(context !=null && type.equals(AppEnentType.UpdateFirmware))
            return context.getString(R.string.event_firmware_update_ask);
        else
            return ask;
    }

    public String getProcessed(Context context){
        // Same rule as getTitle, applied to the text shown after the event has been handled.
        if(context !=null && type.equals(AppEnentType.UpdateConfig))
            return context.getString(R.string.event_emv_update_processed);
        else if(context !=null && type.equals(AppEnentType.UpdateFirmware))
            return context.getString(R.string.event_firmware_update_processed);
        else
            return processed;
    }

    /**
     * action does not mark an event processed for any of the three live types, so the processed
     * text appears only after processed() has been called elsewhere.
     */
    public void action(FragmentActivity activity) {
        switch (type) {
            case UpdateConfig:
                if (isProcessed()) {
                    MessageDialog.showNewInstance(activity,
                        getProcessed(activity.getApplicationContext()));
                } else {
                    // An unhandled config update asks a question whose answer is tied to the
                    // UPDATE_EMV action code.
                    AskDialog.showNewInstance(activity, getAsk(activity.getApplicationContext()),
                        IDialogAction.UPDATE_EMV);
                }

                readed();
                break;
            case UpdateFirmware:
                if (isProcessed()) {
                    MessageDialog.showNewInstance(activity,
                        getProcessed(activity.getApplicationContext()));
                } else {
                    // An unhandled firmware update asks a question whose answer is tied to the
                    // UPDATE_FIRMWARE action code.
                    AskDialog.showNewInstance(activity, getAsk(activity.getApplicationContext()), IDialogAction.UPDATE_FIRMWARE);
                }

                readed();
                break;
            case CertificateRenewal:
                if (isProcessed()) {
                    MessageDialog.showNewInstance(activity,
                        getProcessed(activity.getApplicationContext()));
                } else {
                    // Certificate renewal has no resource texts, so the stored ask string is shown
                    // as a plain message, not as a question.
                    MessageDialog.showNewInstance(activity, ask);
                }

                readed();
                break;
            // Only the deprecated Test type reaches this branch. It shows a plain message and then
            // marks the event both processed and read, so the next call shows the processed text.
            default:
                L.w("Deprecated app event type: " + type.name());
                MessageDialog.showNewInstance(activity, isProcessed() ?
                    getProcessed(activity.getApplicationContext()) :
                    getAsk(activity.getApplicationContext())
                );
                processed();
                readed();
        }

    }
}
