/*
 * Entry screen that applies the selected user's language before the view is created, then picks a
 * route. When GOKApplication.isNeedPin is true, it shows the animated splash and waits for
 * onAnimFinish. Otherwise it opens NewHomeActivity for an activated user or StartActivity for
 * anyone else, and finishes. In both cases a background thread runs the application's
 * checkUpdated. The animation counter survives recreation through the saved instance state under
 * COUNTER.
 */
package by.teltavik.gandlyarok.screen;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;

import by.teltavik.gandlyarok.GOKApplication;
import by.teltavik.gandlyarok.R;
import by.teltavik.gandlyarok.model.User;
import by.teltavik.gandlyarok.model.UserManager;
import by.teltavik.gandlyarok.screen.home.NewHomeActivity;
import by.teltavik.gandlyarok.screen.start.StartActivity;
import by.teltavik.gandlyarok.ui.anim.AnimView;
import by.teltavik.gandlyarok.ui.anim.IAnimListener;
import by.teltavik.utils.L;

public class SplashActivity extends AppCompatActivity implements IAnimListener {

    public static final String COUNTER = SplashActivity.class.getCanonicalName() + ".counter";

    private AnimView av = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        UserManager demo = UserManager.load(this);
        User user = demo.getSelectedUser();
        // The language is applied before super.onCreate so that resources loaded during creation
        // already use the user's locale.
        User.updateLanguage(getResources(), user, getApplicationContext());
        super.onCreate(savedInstanceState);
        L.d("create " + this.getClass().getSimpleName());


        UserManager um = UserManager.load(this);
        User u = null;
        // hasUser becomes true only when a UserManager loads, a user is selected and that user is
        // activated. Any null leaves it false, which routes to StartActivity.
        boolean hasUser = false;
        if (null != um &&
                null != (u = um.getSelectedUser())) {
            hasUser = u.isUserActivated();
        }


        if (GOKApplication.isNeedPin(this)) {
            setContentView(R.layout.a_splash);

            int counter = 0;
            if (null != savedInstanceState) {
                // The default of -1 marks a missing key, and negative values are ignored, so
                // counting restarts at 0. For example, a saved 3 resumes the animation counter at
                // 3.
                int c = savedInstanceState.getInt(COUNTER, -1);
                if (0 <= c)
                    counter = c;
            }
            av = (AnimView) findViewById(R.id.anim);
            av.setCounter(counter);
            av.setListener(this);
        } else {
            Intent intent = new Intent(this, hasUser ? NewHomeActivity.class : StartActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }

        // The update check is started whichever branch ran, so it also runs after finish() has
        // been called on the no-PIN path.
        new Thread(new Runnable() {
            @Override
            public void run() {
                GOKApplication application = (GOKApplication) getApplication();
                application.checkUpdated();
            }
        }).start();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the current counter lets a recreated splash continue the animation from the same
        // step through the restore logic in onCreate.
        outState.putInt(COUNTER, av.getCounter());
    }

    @Override
    public void onAnimFinish() {
        // переходим на главный экран
        Intent intent = new Intent(this, StartActivity.class);
        // Unlike the no-PIN path, the end of the animation always opens StartActivity, whether or
        // not an activated user exists.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key is consumed, including Back, so the user stays on the splash until it
        // navigates away by itself.
        return true;
    }
}
