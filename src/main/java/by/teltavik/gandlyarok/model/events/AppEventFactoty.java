/*
 * Static builders for update and test events. They resolve all three texts from the given context
 * when the event is created, so the context must be non-null. Certificate renewal events are not
 * built here.
 */
package by.teltavik.gandlyarok.model.events;

import android.content.Context;

import by.teltavik.gandlyarok.R;

public abstract class AppEventFactoty {

    public static AppEvent getInstanceUpdateConfig(Context context){ return new AppEvent(AppEnentType.UpdateConfig, context.getString(R.string.event_emv_update_title), context.getString(R.string.event_emv_update_ask), context.getString(R.string.event_emv_update_processed)); }


    /**
     * Same pattern as the config update, using the firmware strings.
     */
    public static AppEvent getInstanceUpdateFirmware(Context context){ return new AppEvent(AppEnentType.UpdateFirmware, context.getString(R.string.event_firmware_update_title), context.getString(R.string.event_firmware_update_ask), context.getString(R.string.event_firmware_update_processed)); }


    @Deprecated
    public static AppEvent getInstanceTest(Context context){
        return new AppEvent(AppEnentType.Test, context.getString(R.string.test_event), context.getString(R.string.first_open_test_event), context.getString(R.string.the_test_message_was_read));
    }

}
