/*
 * Hosts the device selection screen and keeps the display bright and on while the screen is in the
 * foreground. A wake lock is created and acquired in every onResume and released in onPause.
 */
package by.teltavik.gandlyarok.screen;

import android.content.Context;
import android.os.Bundle;
import android.os.PowerManager;

import by.teltavik.gandlyarok.ICancelAction;
import by.teltavik.gandlyarok.R;
import by.teltavik.gandlyarok.screen.base.BaseActivity;
import by.teltavik.utils.L;

public class SelectDeviceActivity extends BaseActivity implements ICancelAction {

    private PowerManager.WakeLock wakeLock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onCreate(savedInstanceState, R.layout.a_select_device);
        setTitle(R.string.select_device);
        // The result is set to cancelled up front, so a caller sees RESULT_CANCELED unless
        // something later sets another result.
        setResult(RESULT_CANCELED);
    }

    @Override
    protected void onResume() {
        super.onResume();
        PowerManager pm = (PowerManager) getSystemService( Context.POWER_SERVICE);
        // A new lock is built on each resume, and onPause releases it only if it is held, so each
        // acquire is matched by one release across pause and resume cycles.
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "POSActivity");
        wakeLock.acquire();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (null != wakeLock && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    @Override
    public void onOk(int id) {
        super.onOk(id);
    }

    @Override
    public void onCancel(int id){
        L.d(L.trace());
        L.d("action id = " + id);
    }
}
