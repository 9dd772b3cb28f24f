/*
 * Shows the ask-question screen and reacts to socket replies. onResponse decodes the raw bytes
 * with SocketManager.toMCA. When the reply holds a customer-message response, status code "0"
 * shows a toast and closes the screen, and any other code shows the returned status text in a
 * MessageDialog. Back and next both lead to finish, and both do nothing while isProgress() is
 * true.
 */
package by.teltavik.gandlyarok.screen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import by.teltavik.gandlyarok.R;
import by.teltavik.gandlyarok.dialog.MessageDialog;
import by.teltavik.gandlyarok.net.api.SocketManager;
import by.teltavik.gandlyarok.net.api.model.McaCustMsgRs;
import by.teltavik.gandlyarok.net.api.model.McaInfRs;
import by.teltavik.gandlyarok.screen.base.BaseActivity;
import by.teltavik.utils.L;

public class AskActivity extends BaseActivity {

    public static Intent newIntent(Context packageContext) {
        return new Intent(packageContext, AskActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onCreate(savedInstanceState, R.layout.a_ask);
        setTitle(R.string.action_ask_question);
    }

    @Override
    public void onResponse(byte[] buf) {
        // Base handling runs first. Replies without McaInfRs or McaCustMsgRs are ignored without
        // any message.
        super.onResponse(buf);
        McaInfRs infRs;
        if (null != (infRs = SocketManager.toMCA(buf).getMcaInfRs())) {
            McaCustMsgRs msgRs;
            if (null != (msgRs = infRs.getMcaCustMsgRs())) {
                L.i("Recieve response (McaInfRs, McaCustMsgRs) StatusCode: " + msgRs.getMsgHeadRs().getStatus().getStatusCode() + ", StatusText: " + msgRs.getMsgHeadRs().getStatus().getStatusText());
                // Only the exact string "0" counts as success; any other code, including null,
                // goes to the dialog branch.
                if ("0".equals(msgRs.getMsgHeadRs().getStatus().getStatusCode())) {
                    L.t(this, getString(R.string.ask_sent));
                    next(null);
                } else {
                    MessageDialog.showNewInstance(this, msgRs.getMsgHeadRs().getStatus().getStatusText());
                }
            }
        }
    }

    @Override
    public void back(Fragment fragment) {
        // Back behaves like next, so it also closes the screen and is blocked while progress is
        // shown.
        if (!isProgress()) {
            next(null);
        }
    }

    @Override
    public void next(Fragment fragment) {
        if (!isProgress()) {
            finish();
        }
    }
}
