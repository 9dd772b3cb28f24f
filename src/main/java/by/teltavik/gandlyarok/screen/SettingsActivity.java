/*
 * Hosts the settings screen and applies the choices from its confirmation dialogs. The
 * reset-address and default-settings ids call into the SettingsFragment currently in
 * R.id.container. The script-update and firmware-update ids open UpdateMposActivity or
 * UpdateFirmwareActivity, and fall back to BaseActivity.onOk when the container holds another
 * fragment.
 */
package by.teltavik.gandlyarok.screen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import by.teltavik.gandlyarok.ICancelAction;
import by.teltavik.gandlyarok.IDialogAction;
import by.teltavik.gandlyarok.R;
import by.teltavik.gandlyarok.fragments.SettingsFragment;
import by.teltavik.gandlyarok.screen.base.BaseActivity;
import by.teltavik.utils.L;

public class SettingsActivity extends BaseActivity implements ICancelAction {

    public static Intent newIntent(Context packageContext) {
        return new Intent(packageContext, SettingsActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onCreate(savedInstanceState, R.layout.a_settings);
        setTitle(R.string.settings);
    }

    @Override
    public void onOk(int id) {
        // The two reset ids do nothing when the container holds no SettingsFragment, and unlike
        // the update ids they never reach super.onOk. An id that matches none of the four checks
        // is ignored.
        if (IDialogAction.RESET_POS_ADDRESS == id) {
            L.d("Ok clean pos address");
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
            if (fragment instanceof SettingsFragment) {
                ((SettingsFragment) fragment).resetPOS();
            }
        } else if (IDialogAction.DEFAULT_SETTINGS == id) {
            L.d("Ok default settings");
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
            if (fragment instanceof SettingsFragment) {
                ((SettingsFragment) fragment).reset();
            }
        }

        if (IDialogAction.UPDATE_POS_SCRIPT == id) {
            L.d("Ok update mPOS Script");

            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
            if(fragment instanceof SettingsFragment) {
                // The settings screen is not finished, so it stays below the update screen and
                // reappears when that screen closes.
                Intent intent = UpdateMposActivity.newIntent(getApplicationContext());
                startActivity(intent);
            } else {
                super.onOk(id);
            }
        }

        if (IDialogAction.UPDATE_FIRMWARE == id) {
            L.d("Ok update mPOS firmware");

            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
            if(fragment instanceof SettingsFragment) {
                Intent intent = UpdateFirmwareActivity.newIntent(getApplicationContext());
                startActivity(intent);
            } else {
                super.onOk(id);
            }
        }
    }

    @Override
    public void onCancel(int id) {
        // Cancelling only logs the caller trace and the dialog id; no setting changes.
        L.d(L.trace());
        L.d("action id = " + id);

    }
}
