/*
 * Shows the mPOS script update screen, with an UpdateMposFragment in R.id.container, and turns a
 * network response into a parsed script for that fragment. When requestFlag is set, the
 * ExecScriptData content is Base64-decoded, passed through the fragment's ScriptHelper, parsed
 * into a TLV list by TLVsN, and handed to startLoadScript. Missing or short content, or a decode
 * or parse failure, shows the script error dialog. UpdateFirmwareActivity opens this screen after
 * a firmware update. Dialog callbacks retry the connection, disconnect, or finish.
 */
package by.teltavik.gandlyarok.screen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import androidx.fragment.app.Fragment;

import by.teltavik.gandlyarok.ICancelAction;
import by.teltavik.gandlyarok.IDialogAction;
import by.teltavik.gandlyarok.R;
import by.teltavik.gandlyarok.dialog.MessageDialog;
import by.teltavik.gandlyarok.fragments.UpdateMposFragment;
import by.teltavik.gandlyarok.net.api.model.ExecScriptData;
import by.teltavik.gandlyarok.net.api.model.MCA;
import by.teltavik.gandlyarok.screen.base.BaseActivity;
import by.teltavik.transfer.TransferService;
import by.teltavik.transfer.bluetooth.BluetoothController;
import by.teltavik.transfer.mpos.TLVsN;
import by.teltavik.utils.L;
import by.teltavik.utils.vi218script.ScriptHelper;

import java.util.LinkedList;

public class UpdateMposActivity extends BaseActivity implements ICancelAction {

    /**
     * Gates script handling in onResponse. Until setRequestFlag(true) is called, responses get
     * only the base class handling.
     */
    private boolean requestFlag = false;

    public static Intent newIntent(Context context) {
        return new Intent(context, UpdateMposActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        onCreate(savedInstanceState, R.layout.a_update_mpos);

        setTitle(getResources().getString(R.string.settings_pos_title));
    }

    @Override
    protected void onStart() {
        super.onStart();
        L.d("GDV onStart");
    }
    @Override
    protected void onResume() {
        super.onResume();
        L.d("GDV onResume");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        L.d("GDV onDestroy");
    }

    @Override
    protected void onStop() {
        super.onStop();
        L.d("GDV onStop");
    }

    @Override
    protected void onPause() {
        super.onPause();
        L.d("GDV onPause");
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        L.d(L.trace());
        L.d("GDV onActivityResult");

        // Forwarding happens only when the container holds an UpdateMposFragment.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment instanceof UpdateMposFragment) {
            ((UpdateMposFragment)fragment).activityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onOk(int actionId) {
        switch (actionId) {
            case IDialogAction.MPOS_CONNECT_FAIL:
                try {
                    // A null or wrong-typed fragment throws here. The screen then finishes rather
                    // than retrying.
                    UpdateMposFragment updateMposFragment = (UpdateMposFragment) getSupportFragmentManager().findFragmentById(R.id.container);
                    updateMposFragment.startConnect();
                } catch (Exception e) {
                    L.e(e);

                    finish();
                }

                break;
            case IDialogAction.UPDATE_POS_SCRIPT_FINISH:
                finish();
                break;
            default:
                // Ids not handled here, including NO_ACTION_ID, go to BaseActivity.
                super.onOk(actionId);
        }
    }

    @Override
    public void onCancel(int actionId) {
        L.d("action id = " + actionId);
        // Only MPOS_CONNECT_FAIL acts on cancel, disconnecting Bluetooth and finishing. Any other
        // id is only logged.
        switch (actionId) {
            case IDialogAction.MPOS_CONNECT_FAIL:
                BluetoothController.disconnect(TransferService.class, this);
                finish();
                break;
        }
    }

    @Override
    public void onError(String errorCode) {
        super.onError(errorCode);
        L.d("Error networ responce in UpdateMposActivity");
        MessageDialog.showNewInstance(this, getString(R.string.error_network_script));
    }

    public void setRequestFlag(boolean requestFlag) {
        this.requestFlag = requestFlag;
    }

    @Override
    public void onResponse(byte[] response) {
        super.onResponse(response);
        L.d("onResponse in UpdateMposActivity");
        // super.onResponse runs on every response; the flag controls only the script processing.
        if (!requestFlag) return;

        MCA mca = socketManager.toMCA(response);

        ExecScriptData execScriptData = mca.getMcaSvcRs().getMcaConfigRs().getExecScriptData();
        // Content shorter than 8 characters is treated as missing. For example, a 7-character
        // string is rejected and an 8-character string is decoded.
        if (execScriptData == null || execScriptData.getScriptContent() == null || execScriptData.getScriptContent().length() < 8) {
            MessageDialog.showNewInstance(this, getString(R.string.error_network_script), getString(R.string.action_ok));
        } else {
            UpdateMposFragment updateMposFragment = (UpdateMposFragment)getSupportFragmentManager().findFragmentById(R.id.container);
            ScriptHelper scriptHelper = updateMposFragment.getScriptHelper();
            // The list is raw-typed because it is passed straight to the fragment as returned by
            // TLVsN.
            LinkedList tlvInfos;

            try {
                // Three steps run in order: Base64 decode, ScriptHelper decoding, then TLV
                // parsing. Invalid Base64 throws IllegalArgumentException, which the catch
                // handles.
                byte[] script = scriptHelper.decodeUpdateScript(Base64.decode(execScriptData.getScriptContent(), Base64.DEFAULT));
                tlvInfos = (new TLVsN()).getTlvsList(script);
            } catch (Exception e) {
                // A decode or parse failure is logged. startLoadScript is not reached and the
                // script error dialog is shown.
                L.e(e);
                MessageDialog.showNewInstance(this, getString(R.string.error_network_script), getString(R.string.action_ok));
                return;
            }

            // This call sits outside the try, so exceptions thrown by startLoadScript are not
            // turned into the script error dialog.
            updateMposFragment.startLoadScript(tlvInfos);
        }
    }
}
