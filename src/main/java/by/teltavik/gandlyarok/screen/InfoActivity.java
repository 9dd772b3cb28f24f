/*
 * Shows the info screen from layout a_info under the info title; next closes it unless
 * isProgress() reports true.
 */
package by.teltavik.gandlyarok.screen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import by.teltavik.gandlyarok.R;
import by.teltavik.gandlyarok.screen.base.BaseActivity;

public class InfoActivity extends BaseActivity {

    public static Intent newIntent(Context packageContext) {
        return new Intent(packageContext, InfoActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onCreate(savedInstanceState, R.layout.a_info);
        setTitle(R.string.info);
    }

    @Override
    public void next(Fragment fragment) {
        // While progress is active, next requests are dropped and the screen stays open.
        if (!isProgress()) {
            finish();
        }
    }
}
