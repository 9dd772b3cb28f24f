/*
 * Hosts the notifications screen and acts on two confirmation dialogs. Confirming the EMV config
 * update opens POSActivity with a serialized ConfigAction, and confirming a firmware update opens
 * UpdateFirmwareActivity. In both cases this screen finishes right after starting the target.
 * Other dialog ids go to the base handler, and cancelling only logs.
 */
package by.teltavik.gandlyarok.screen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import by.teltavik.gandlyarok.ICancelAction;
import by.teltavik.gandlyarok.IDialogAction;
import by.teltavik.gandlyarok.R;
import by.teltavik.gandlyarok.model.ConfigAction;
import by.teltavik.gandlyarok.model.TransactionAction;
import by.teltavik.gandlyarok.screen.base.BaseActivity;
import by.teltavik.utils.L;

public class EventsActivity extends BaseActivity implements ICancelAction {

    public static Intent newIntent(Context packageContext) {
        return new Intent(packageContext, EventsActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onCreate(savedInstanceState, R.layout.a_events);
        setTitle(R.string.notification);
    }

    @Override
    public void next(Fragment fragment) {
        if (!isProgress()) {
            finish();
        }
    }

    @Override
    public void onOk(int id) {
        // Ids other than the two update ids fall through to BaseActivity.onOk.
        if (IDialogAction.UPDATE_EMV == id) {
            L.d("Ok updae EMV config");
            mpos(new ConfigAction());
        } else if (IDialogAction.UPDATE_FIRMWARE == id) {
            L.d("Ok updae firmware");
            firmware();
        } else {
            super.onOk(id);
        }
    }

    @Override
    public void onCancel(int id) {
        // Cancelling has no effect beyond logging the caller trace and the dialog id.
        L.d(L.trace());
        L.d("action id = " + id);
    }
    
    public void firmware() {
        Intent intent = new Intent(this, UpdateFirmwareActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        // Finishing right after the start means returning from the firmware screen does not land
        // on the notifications screen again.
        finish();
    }

    @Override
    public void mpos(TransactionAction action) {
        // Only a ConfigAction is routed to POSActivity. Any other action, and null (instanceof is
        // false for null), only shows a toast and logs a stack trace.
        if (action instanceof ConfigAction) {
            Intent intent = new Intent(this, POSActivity.class);
            // The action travels as a JSON string under the TransactionAction.CONFIG key, so the
            // receiving screen has to read that extra.
            intent.putExtra(TransactionAction.CONFIG, TransactionAction.toJson(action));
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        } else {
            L.t(this, "Wrong action " + action);
            L.d(L.trace());
        }
    }
}
