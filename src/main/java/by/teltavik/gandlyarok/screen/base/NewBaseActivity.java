/*
 * Gives MVP screens their shared lifecycle and UI plumbing: a presenter delegate made with the
 * screen follows every lifecycle call, attaching on start and resume and detaching on save, stop
 * and destroy. A subclass calls onCreate(int) from its own onCreate after super.onCreate, because
 * that sets the layout and the container and progress fields the progress methods use. The
 * ProgressFragment with id progress keeps the progress flag across recreation, and isProgress
 * blocks the menu, the back key and back while it is shown. The menu kept by onCreateOptionsMenu
 * feeds the events counter, and dialog answers in onOk can restart at StartActivity.
 */
package by.teltavik.gandlyarok.screen.base;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import butterknife.ButterKnife;

import by.teltavik.gandlyarok.GOKApplication;
import by.teltavik.gandlyarok.IDialogAction;
import by.teltavik.gandlyarok.INetAction;
import by.teltavik.gandlyarok.IOkAction;
import by.teltavik.gandlyarok.R;
import by.teltavik.gandlyarok.fragments.ProgressFragment;
import by.teltavik.gandlyarok.model.TransactionAction;
import by.teltavik.gandlyarok.model.User;
import by.teltavik.gandlyarok.model.UserManager;
import by.teltavik.gandlyarok.screen.EventsActivity;
import by.teltavik.gandlyarok.screen.InfoActivity;
import by.teltavik.gandlyarok.screen.SettingsActivity;
import by.teltavik.gandlyarok.screen.start.StartActivity;
import by.teltavik.gandlyarok.ui.CounterDrawable;
import by.teltavik.utils.L;
import by.teltavik.utils.P;

/**
 * Base of the MVP (Moxy) screens, the twin of BaseActivity: the same layout parts (toolbar,
 * container, progress), menu, toasts and keyboard, while the network work sits in the presenters.
 * Presenters are created through the generated $$PresentersBinder with the providers that
 * injectComponent sets; the screen is their view from onStart until onStop.
 */
public abstract class NewBaseActivity extends AppCompatActivity implements
        BaseView,
        INetAction, IOkAction {

    static {
        // Runs once, when the class is first loaded and before any subclass inflates a layout; it
        // turns on AppCompat's loading of vector drawables from resources for the whole process.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Both are found by onCreate(int) and are null until then, so showProgress and isProgress need
     * it to have run.
     */
    protected View container;
    protected View progress;

    /**
     * Stays null until onCreateOptionsMenu first runs.
     */
    protected Menu menu;

    /**
     * Made together with the screen; every lifecycle override below forwards to it.
     */
    private final PresentersDelegate presenters = new PresentersDelegate(this);

    /**
     * Injects the screen's members (its presenter providers). Runs before the presenters are
     * created.
     */
    protected abstract void injectComponent();

    //activity base lifecycle
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Injection comes first so the presenter providers are set when presenters.onCreate asks
        // for them.
        injectComponent();
        super.onCreate(savedInstanceState);
        presenters.onCreate(savedInstanceState);
    }

    /**
     * Shared setup for subclasses after super.onCreate: locale, layout, views, toolbar and progress
     * overlay, as BaseActivity does.
     */
    protected void onCreate(int layoutId) {
        L.d("create " + getClass().getSimpleName());

        // Runs before setContentView, so any locale change made for the selected user is in place
        // when the layout is inflated.
        User user = UserManager.load(this).getSelectedUser();
        User.updateLanguage(getResources(), user, getApplicationContext());

        setContentView(layoutId);
        // Binds the subclass's ButterKnife fields to the views of the layout just set; earlier
        // there would be no views to find.
        ButterKnife.bind(this);

        //set toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            int padding = (int) getResources().getDimension(R.dimen.nawigation_drawer_icon_margin);
            // Without a drawer the toolbar shows the logo, with one the margin becomes padding.
            if (findViewById(R.id.drawer_layout) == null) {
                toolbar.setLogo(R.drawable.ic_t_logo);
                // Only the start inset changes; the end inset keeps its current value.
                toolbar.setContentInsetsAbsolute(padding, toolbar.getContentInsetEnd());
            } else {
                // Only the left padding changes; top, right and bottom keep their values.
                toolbar.setPadding(padding, toolbar.getPaddingTop(), toolbar.getPaddingRight(), toolbar.getPaddingBottom());
            }
            // Clears the title so no title text appears in the toolbar.
            setTitle(null);
        }

        // The up arrow is the default; a subclass may call showHomeButton(false) later to show the
        // logo instead.
        showHomeButton(true);

        //prepare progress and views
        container = findViewById(R.id.container);
        progress = findViewById(R.id.progress);

        // The layout must hold a ProgressFragment with id progress; its flag restores the overlay.
        ProgressFragment pf = (ProgressFragment) getSupportFragmentManager().findFragmentById(R.id.progress);
        // Passing the restored flag to showProgress sets the container's alpha and the overlay's
        // visibility to match it.
        showProgress(pf.isProgress());

        // Asked on each call of onCreate(int); the grant results are handled in
        // onRequestPermissionsResult below.
        P.askPermissions(this, Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @Override
    protected void onStart() {
        super.onStart();
        presenters.onAttach();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Attaching again here covers a screen that resumes after onSaveInstanceState detached it
        // without a stop in between.
        presenters.onAttach();
        // Events read on other screens are reflected on every resume.
        refreshEventsCounter();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        presenters.onSaveInstanceState(outState);
        // Detached right after the state is written, so no view command reaches the screen between
        // saving and stopping.
        presenters.onDetach();
    }

    @Override
    protected void onStop() {
        super.onStop();
        presenters.onDetach();
    }

    @Override
    protected void onDestroy() {
        // Detaching again, even after onStop did so, leaves the presenters without a view before
        // they may be destroyed.
        presenters.onDetach();
        // A recreated screen keeps its presenters; a finished one destroys them.
        if (isFinishing()) {
            presenters.onDestroy();
        }
        super.onDestroy();
    }

    //ui actions
    @Override
    public void showToast(String msg) {
        // The application context keeps the toast apart from this activity, so it stays shown if
        // the screen finishes.
        Toast.makeText(this.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showToast(int resId) {
        Toast.makeText(this.getApplicationContext(), resId, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showActivity(Intent intent) {
        startActivity(intent);
    }

    @Override
    public void showActivityForResult(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void showFragment(Fragment fragment) {
        // Must run before onSaveInstanceState, since a commit throws once the state is saved; with
        // no back stack entry the replaced fragment does not return on back.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.container, fragment);
        ft.commit();
    }

    /**
     * With true the up arrow replaces the logo; with false the logo is used and, on screens
     * without a drawer, set again on the toolbar.
     */
    public void showHomeButton(boolean visible) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(visible);
            actionBar.setDisplayUseLogoEnabled(!visible);
            if (!visible) {
                Toolbar toolbar = findViewById(R.id.toolbar);
                if (toolbar != null && findViewById(R.id.drawer_layout) == null) {
                    toolbar.setLogo(R.drawable.ic_t_logo);
                }
            }
        }
    }

    //menu init
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.top_bar, menu);

        // Kept for refreshEventsCounter, which does nothing until this has run.
        this.menu = menu;

        // Settings and events belong to a user who has entered the PIN.
        User user = UserManager.load(this).getSelectedUser();
        if (user != null && !GOKApplication.isNeedPin(this)) {
            refreshEventsCounter(user);
        } else {
            // Both items must be in top_bar, since findItem's result is used without a null check.
            menu.findItem(R.id.action_settings).setVisible(false);
            menu.findItem(R.id.action_events).setVisible(false);
        }
        return true;
    }

    /**
     * For screens that change the unread count; without a selected user the badge stays as it is.
     */
    public void refreshEventsCounter() {
        User user = UserManager.load(this).getSelectedUser();
        if (user != null) {
            refreshEventsCounter(user);
        }
    }

    private void refreshEventsCounter(User user) {
        // Calls made before onCreateOptionsMenu, such as an onResume that comes first, do nothing;
        // onCreateOptionsMenu draws the count itself.
        if (menu != null) {
            MenuItem eventsMenuItem = menu.findItem(R.id.action_events);
            if (eventsMenuItem != null) {
                // The events icon is a LayerDrawable that CounterDrawable draws the count into.
                LayerDrawable icon = (LayerDrawable) eventsMenuItem.getIcon();
                CounterDrawable.setCount(this, icon, user.getCountUnreadEvents());
            }
        }
    }

    public Menu getMenu() {
        return this.menu;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // While progress is shown every item, home included, is consumed and does nothing, so no
        // screen opens during a running operation.
        if (isProgress()) {
            return true;
        }

        switch (item.getItemId()) {
            case android.R.id.home:
                // Up takes the same path as the back key, through back(null).
                back(null);
                return true;

            case R.id.action_settings:
                onMenuSettings();
                return true;

            case R.id.action_events:
                onMenuEvents();
                return true;

            case R.id.action_info:
                onMenuInfo();
                return true;

            case R.id.action_filter:
                onMenuFilter();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void onMenuSettings() {
        startActivity(new Intent(this, SettingsActivity.class));
    }

    protected void onMenuInfo() {
        startActivity(new Intent(this, InfoActivity.class));
    }

    protected void onMenuEvents() {
        startActivity(new Intent(this, EventsActivity.class));
    }

    protected void onMenuFilter() {
        // Only shows a notice through L.t; a subclass overrides it to act.
        L.t(this, "menu filter clicked");
    }

    //progress
    @Override
    public void showProgress(final boolean show) {
        // Looked up on each call, so after recreation the restored fragment is the one used.
        ProgressFragment pf = (ProgressFragment) getSupportFragmentManager().findFragmentById(R.id.progress);
        if (pf == null) {
            // Without the fragment nothing changes and only the call stack is logged.
            L.e(L.traces());
            return;
        }
        // The flag goes into the fragment first, so a recreated screen reads it back in
        // onCreate(int).
        pf.setProgress(show);

        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

        // The container fades to getAlphaHider() instead of hiding, so the content stays faintly
        // visible behind the overlay; the end listener sets the final alpha also when the
        // animation is cancelled.
        container.animate().setDuration(shortAnimTime).alpha(show ? getAlphaHider() : 1).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                container.setAlpha(show ? getAlphaHider() : 1);
            }
        });

        // For showing, the overlay becomes visible before its fade to 1 begins.
        progress.setVisibility(show ? View.VISIBLE : View.GONE);
        progress.animate().setDuration(shortAnimTime).alpha(show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                progress.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public void setProgressMessage(String message) {
        ProgressFragment pf = (ProgressFragment) getSupportFragmentManager().findFragmentById(R.id.progress);
        pf.setProgressMessage(message);
    }

    @Override
    public void startTimer(int dts, String message) {
        ProgressFragment pf = (ProgressFragment) getSupportFragmentManager().findFragmentById(R.id.progress);
        // The timer runs inside ProgressFragment; dts and message are passed on unchanged.
        pf.startTimer(dts, message);
    }

    @Override
    public void cancelTimer() {
        ProgressFragment pf = (ProgressFragment) getSupportFragmentManager().findFragmentById(R.id.progress);
        // A missing fragment is skipped, so this can be called at any time.
        if (pf != null) {
            pf.cancelTimer();
        }
    }

    /**
     * The container's opacity while busy.
     */
    protected float getAlphaHider() {
        // A subclass overrides it to dim the content more or less; 0.2 leaves the content faintly
        // visible.
        return 0.2f;
    }

    @Override
    public boolean isProgress() {
        // Read from the overlay's shown state, not the fragment's flag; isShown is also false
        // while the overlay or any ancestor is not visible or not attached to a window.
        return this.progress.isShown();
    }

    //navigation
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through back(), so it is ignored while progress is shown.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back(null);
            return true;
        } else return super.onKeyDown(keyCode, event);
    }

    @Override
    public void back(Fragment f) {
        if (!isProgress()) {
            // While progress is shown back is ignored; otherwise onExit decides, which by default
            // finishes the screen.
            onExit();
        }
    }

    @Override
    public void next(Fragment f) {
        L.w("Unimplement next ui-action");
    }

    public void onExit() {
        finish();
    }

    //keyboard
    public void hideKeyboard() {
        // Only the focused view gives a window token to close the keyboard from; with nothing
        // focused nothing is hidden.
        View view = getCurrentFocus();
        if (view != null) {
            view.clearFocus();
            IBinder token = view.getWindowToken();
            if (token != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // HIDE_NOT_ALWAYS leaves the keyboard up if it was shown with SHOW_FORCED.
                imm.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    protected void hideKeyboard(EditText et) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(et != null ? et.getWindowToken() : null, 0);
    }

    protected void showKeyboard() {
        Window window = getWindow();
        if (window != null) {
            // The mode stays on the window, so the keyboard is asked for whenever this window gets
            // focus until the mode changes.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        } else {
            L.w("on method showKeyboard() window is null.");
        }
    }

    //dialog actions
    protected void onRenewalCertificate() {
        // Finishes this screen, then opens StartActivity with the intent newIntentWithClearTop
        // builds.
        finish();
        startActivity(StartActivity.newIntentWithClearTop(this.getApplicationContext()));
    }

    protected void onReActivate() {
        // The selected user is deleted before StartActivity opens again.
        UserManager um = UserManager.load(this);
        User user = um.getSelectedUser();
        um.deleteUser(user);
        // Saved before leaving, so StartActivity loads the user list without this user.
        um.save(this);

        this.onExit();

        Intent intent = new Intent(this, StartActivity.class);
        // CLEAR_TOP closes the screens above a StartActivity already in the task instead of
        // stacking a second one on them.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.startActivity(intent);
    }

    /**
     * Receive ok from message dialog in case of yes in dialog
     * @param type is type of action
     */
    @Override
    public void onOk(int type) {
        L.d("action id = " + type);
        // Only the two restart actions are handled; every other dialog type is ignored here.
        switch (type) {
            case IDialogAction.REACTIVATE_APP: // renewal certificate
                onRenewalCertificate();
                break;

            case IDialogAction.LIMIT_ATTEMPTS_SMS_CODE: // reactivate
                onReActivate();
                break;

            default:
                break;
        }
    }

    @Override
    public void login() {
        // These three actions are left to subclasses; here they only log the caller's trace.
        L.e("unimplement method: " + L.trace());
    }

    @Override
    public void authentication() {
        L.e("unimplement method: " + L.trace());
    }

    @Override
    public void mpos(TransactionAction action) {
        L.e("unimplement method: " + L.trace());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // For each denied permission, a toast with its name is shown.
        if (requestCode == P.PERMISSIONS_REQUEST_CODE) {
            // grantResults matches permissions by index; empty arrays, as after a cancelled
            // request, show nothing.
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    L.d("permission granted: " + permissions[i]);
                } else {
                    L.e("permission denied: " + permissions[i]);
                    // The error string's format takes the permission name, e.g.
                    // android.permission.READ_PHONE_STATE.
                    L.t(this, String.format(getString(R.string.error_permossion), permissions[i]));
                }
            }
        } else {
            // Other request codes go to the base class, which passes them on to fragments.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
