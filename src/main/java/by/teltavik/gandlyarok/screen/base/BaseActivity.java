/*
 * Gives every screen activity a shared base. The setup helper onCreate(Bundle, int) applies the
 * selected user's language, inflates the layout, sets up the toolbar, syncs the progress overlay
 * with the ProgressFragment at R.id.progress, and opens a SocketManager that uses this activity as
 * its listener. The progress view also acts as a busy flag: isProgress reads its visibility, and
 * menu taps and back navigation do nothing while it is shown. sendMCA shows progress, and the
 * socket callbacks hide it on errors and on some responses. The options menu is trimmed by the
 * subclass type, and the events counter is refreshed on every resume.
 */
package by.teltavik.gandlyarok.screen.base;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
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

import by.teltavik.gandlyarok.GOKApplication;
import by.teltavik.gandlyarok.IDialogAction;
import by.teltavik.gandlyarok.INetAction;
import by.teltavik.gandlyarok.IOkAction;
import by.teltavik.gandlyarok.R;
import by.teltavik.gandlyarok.dialog.MessageDialog;
import by.teltavik.gandlyarok.fragments.ProgressFragment;
import by.teltavik.gandlyarok.model.TransactionAction;
import by.teltavik.gandlyarok.model.User;
import by.teltavik.gandlyarok.model.UserManager;
import by.teltavik.gandlyarok.net.api.ISocketListener;
import by.teltavik.gandlyarok.net.api.SocketManager;
import by.teltavik.gandlyarok.net.api.model.MCA;
import by.teltavik.gandlyarok.net.api.model.McaHistRs;
import by.teltavik.gandlyarok.screen.AskActivity;
import by.teltavik.gandlyarok.screen.EventsActivity;
import by.teltavik.gandlyarok.screen.InfoActivity;
import by.teltavik.gandlyarok.screen.POSActivity;
import by.teltavik.gandlyarok.screen.SelectDeviceActivity;
import by.teltavik.gandlyarok.screen.SettingsActivity;
import by.teltavik.gandlyarok.screen.UpdateFirmwareActivity;
import by.teltavik.gandlyarok.screen.UpdateMposActivity;
import by.teltavik.gandlyarok.screen.start.StartActivity;
import by.teltavik.gandlyarok.ui.CounterDrawable;
import by.teltavik.utils.L;
import by.teltavik.utils.P;

/**
 * базовый класс для всех активити в приложении
 */
public abstract class BaseActivity extends AppCompatActivity implements
        BaseView,
        INetAction, IOkAction,
        ISocketListener {

    static {
        // Runs once when the class loads, before any subclass inflates views, so AppCompat can use
        // vector drawables referenced from resources inside other drawables.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    protected static final String FINISH = "finish";

    /**
     * Created in onCreate(Bundle, int) and unregistered in onDestroy; it stays null if that helper
     * never ran, which is why onDestroy checks it.
     */
    protected SocketManager socketManager;

    protected View container;
    /**
     * Both views are looked up in onCreate; showProgress dims container and toggles progress, and
     * isProgress reads progress, so every layout is expected to contain both ids.
     */
    protected View progress;

    /**
     * Assigned in onCreateOptionsMenu and null before that, which is why refreshEventsCounter
     * checks it before use.
     */
    protected Menu menu;

    //activity base lifecycle
    protected void onCreate(final Bundle savedInstanceState, int layoutId) {
        // Subclasses call this helper from their own onCreate with their layout id. The order
        // matters: the language is applied before setContentView so inflated strings use the
        // user's locale, the toolbar is set before showHomeButton because that needs the support
        // action bar, and the socket is configured before it is registered.
        L.d("create "+getClass().getSimpleName());

        User user = UserManager.load(this).getSelectedUser();
        User.updateLanguage(getResources(), user, getApplicationContext());

        setContentView(layoutId);

        //set toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        // Layouts without a toolbar skip all toolbar setup, and showHomeButton then does nothing
        // because there is no support action bar.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            int padding = (int) getResources().getDimension(R.dimen.nawigation_drawer_icon_margin);
            // Without a navigation drawer the toolbar shows the logo and its start inset is set to
            // the icon margin. With a drawer the same margin is applied as start padding instead.
            if(findViewById(R.id.drawer_layout)==null){
                toolbar.setLogo(R.drawable.ic_t_logo);
                toolbar.setContentInsetsAbsolute(padding, toolbar.getContentInsetEnd());
            }else {
                toolbar.setPadding(padding, toolbar.getPaddingTop(), toolbar.getPaddingRight(), toolbar.getPaddingBottom());
            }
            // Clears the activity label so the toolbar shows no title text.
            setTitle(null);
        }

        showHomeButton(true);

        //prepare progress and views
        user = UserManager.load(this).getSelectedUser();
        container = findViewById(R.id.container);
        progress = findViewById(R.id.progress);

        // Requires a ProgressFragment in the layout at R.id.progress. The overlay starts in
        // whatever state that fragment reports, so it matches the fragment's flag when the
        // activity is recreated.
        ProgressFragment pf = (ProgressFragment) getSupportFragmentManager().findFragmentById(R.id.progress);
        showProgress(pf.isProgress());

        //init Socket
        socketManager = new SocketManager(this.getApplicationContext(), this);
        // The config has to be set before register so the socket starts with the selected user's
        // settings rather than a default.
        updateSocketConfig(user);
        socketManager.register();

        // Asks for these permissions on every create; the outcome is logged in
        // onRequestPermissionsResult.
        P.askPermissions(this, Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    //ui actions
    @Override
    public void showToast(String msg) {
        // Uses the application context, so the toast does not keep a reference to this activity.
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
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Replaces whatever fragment is currently in R.id.container. commit is asynchronous and
        // throws if it is called after the activity state has been saved.
        ft.replace(R.id.container, fragment);
        ft.commit();
    }

    /**
     * The up arrow and the logo are shown alternately. When the arrow is hidden the logo is put
     * back, but only on screens without a drawer, which matches the toolbar setup in onCreate.
     */
    public void showHomeButton(boolean visible) {
        ActionBar actionBar = getSupportActionBar();
        if(actionBar!=null){
            actionBar.setDisplayHomeAsUpEnabled(visible);
            actionBar.setDisplayUseLogoEnabled(!visible);
            if(!visible){
                Toolbar toolbar = findViewById(R.id.toolbar);
                if (toolbar != null && findViewById(R.id.drawer_layout) == null) {
                    toolbar.setLogo(R.drawable.ic_t_logo);
                }
            }
        }
    }

    //socket config
    public void updateSocketConfig(User user) {
        // A user with a stored password gets a socket config built from that password. A missing
        // user, or one without a password, falls back to the initial config.
        if(user!=null && user.isHasPsw(getApplicationContext())){
            socketManager.setSocketConfig(user.getSocketConfig(user.getPsw(getApplicationContext())));
        }
        else{
            L.e("User is null");
            socketManager.setSocketConfig(User.getInitSocketConfig());
        }
    }

    //menu init
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.top_bar, menu);

        this.menu = menu;

        User user = UserManager.load(this).getSelectedUser();

        // Device selection, POS and Ask screens show no menu items at all.
        if (this instanceof SelectDeviceActivity || this instanceof POSActivity || this instanceof AskActivity) {
            hideAllItemsOptionsMenu();
        } else if (user!=null && !(this instanceof InfoActivity && GOKApplication.isNeedPin(this))){
            if (this instanceof EventsActivity) {
                menu.findItem(R.id.action_events).setVisible(false);
            } else {
                refreshEventsCounter(user);
            }
        }else{
            menu.findItem(R.id.action_settings).setVisible(false);
            menu.findItem(R.id.action_events).setVisible(false);
        }

        // These checks run one after another and only hide items, so each screen drops the item
        // that would open itself on top of the rules above.
        if (this instanceof SettingsActivity) {
            menu.findItem(R.id.action_settings).setVisible(false);
        } else if (this instanceof InfoActivity) {
            menu.findItem(R.id.action_info).setVisible(false);
        }

        // The firmware and mPOS update screens hide settings, info and events but leave the filter
        // item alone.
        if (this instanceof UpdateMposActivity) {
            menu.findItem(R.id.action_settings).setVisible(false);
            menu.findItem(R.id.action_info).setVisible(false);
            menu.findItem(R.id.action_events).setVisible(false);
        }

        if (this instanceof UpdateFirmwareActivity) {
            menu.findItem(R.id.action_settings).setVisible(false);
            menu.findItem(R.id.action_info).setVisible(false);
            menu.findItem(R.id.action_events).setVisible(false);
        }

        return true;
    }

    private void hideAllItemsOptionsMenu() {
        // Walks every inflated item, filter included.
        for(int i=0; i<menu.size(); i++){
            menu.getItem(i).setVisible(false);
        }
    }

    /**
     * Reloads the selected user on each call so counts changed on other screens show up, and skips
     * the events screen, which hides that item.
     */
    public void refreshEventsCounter(){
        User user = UserManager.load(this).getSelectedUser();
        if (user!=null && !(this instanceof EventsActivity)){
            refreshEventsCounter(user);
        }
    }

    private void refreshEventsCounter(User user){
        if (menu!=null){
            MenuItem eventsMenuItem = menu.findItem(R.id.action_events);
            if (eventsMenuItem!=null){
                // Requires the events item's icon to be a LayerDrawable; the unread count is
                // handed to CounterDrawable together with that drawable.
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
        // While progress is shown, every item, home included, is consumed and ignored.
        if (isProgress()) {
            return true;
        }

        switch (item.getItemId()) {
            case android.R.id.home:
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
        Intent i = new Intent(this, SettingsActivity.class);
        startActivity(i);
    }

    protected void onMenuInfo() {
        Intent i = new Intent(this, InfoActivity.class);
        startActivity(i);
    }

    protected void onMenuEvents() {
        Intent i = new Intent(this, EventsActivity.class);
        startActivity(i);
    }

    protected void onMenuFilter() {
        L.t(this, "menu filter clicked");
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    @Override
    public void showProgress(final boolean show) {
        // Logs and returns without touching any view when no fragment is found, so the overlay
        // state is left unchanged.
        ProgressFragment pf = (ProgressFragment) getSupportFragmentManager().findFragmentById(R.id.progress);
        if (pf == null) {
            L.e(L.traces());
            return;
        }
        // The flag is stored in the fragment so onCreate can restore the overlay from it later.
        pf.setProgress(show);

        // On API 13 and later both views fade over the platform's short animation time. The
        // container goes to getAlphaHider opacity, for example 0.2, while busy and back to 1 when
        // done.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            // The end listener sets the final alpha again, so the container ends in the requested
            // state even if the animation is cut short.
            container.animate().setDuration(shortAnimTime).alpha(show ? getAlphaHider() : 1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    container.setAlpha(show ? getAlphaHider() : 1);
                }
            });

            // Visibility is set right away, so isProgress already reflects the new state when this
            // method returns, before the fade has finished.
            progress.setVisibility(show ? View.VISIBLE : View.GONE);
            progress.animate().setDuration(shortAnimTime).alpha(show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    progress.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            container.setAlpha(show ? getAlphaHider() : 1);
            progress.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void setProgressMessage(String message) {
        ProgressFragment pf = (ProgressFragment) getSupportFragmentManager().findFragmentById(R.id.progress);
        // Requires the ProgressFragment to be present; unlike showProgress there is no null check
        // here.
        pf.setProgressMessage(message);
    }

    @Override
    public void startTimer(int dts, String message) {
        ProgressFragment pf = (ProgressFragment) getSupportFragmentManager().findFragmentById(R.id.progress);
        pf.startTimer(dts, message);
    }

    @Override
    public void cancelTimer() {
        ProgressFragment pf = (ProgressFragment) getSupportFragmentManager().findFragmentById(R.id.progress);
        if (pf != null) {
            pf.cancelTimer();
        }
    }

    /**
     * Container opacity while progress is shown; subclasses can override it to dim more or less.
     */
    protected float getAlphaHider() {
        return 0.2f;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Routes the hardware back key through back(null), so it is ignored while progress is
        // shown, and it is always reported as handled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back(null);
            return true;
        } else return super.onKeyDown(keyCode, event);
    }

    @Override
    public void back(Fragment f) {
        // The fragment argument is ignored; without progress this leaves through onExit, which
        // subclasses can override.
        if (!isProgress()) {
            onExit();
        }
    }

    @Override
    public void next(Fragment f) {
        L.w("Unimplement next ui-action");
    }

    @Override
    public boolean isProgress() {
        // View.isShown is true only when the view and all of its ancestors are visible and
        // attached, so a hidden parent also counts as not busy.
        return this.progress.isShown();
    }

    public void onExit() {
        finish();
    }

    public void hideKeyboard() {
        // Clears focus first. The keyboard is hidden only when the focused view is attached to a
        // window, and HIDE_NOT_ALWAYS leaves it open if the user forced it to show.
        View view = BaseActivity.this.getCurrentFocus();
        if (view != null) {
            view.clearFocus();
            IBinder token = view.getWindowToken();
            if (token != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    protected void hideKeyboard(EditText et){
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // A null EditText passes a null token through to the input manager.
        imm.hideSoftInputFromWindow(et!=null?et.getWindowToken():null, 0);
    }

    protected void showKeyboard(){
        Window window = getWindow();
        if(window!=null){
            // Asks the system to keep the soft keyboard visible for this window.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }else{
            L.w("on method showKeyboard() window is null.");
        }
    }

    protected void onRenewalCertificate(){
        // Closes this screen, then opens the start screen with the intent from
        // StartActivity.newIntentWithClearTop.
        finish();
        startActivity(StartActivity.newIntentWithClearTop(this.getApplicationContext()));
    }

    protected void onReActivate(){
        // Removes the selected user and saves the change before leaving, so the start screen is
        // opened after the user is already gone.
        UserManager um = UserManager.load(this);
        User user = um.getSelectedUser();
        um.deleteUser(user);
        um.save(this);

        this.onExit();

        Intent intent = new Intent(this, StartActivity.class);
        // CLEAR_TOP removes any activities above an existing StartActivity in the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.startActivity(intent);
    }

    /**
     * Receive ok from message dialog in case of yes in dialog
     * @param type is type of action
     */
    @Override
    public void onOk(int type) {
        L.d(L.trace());
        L.d("action id = "+type);
        // REACTIVATE_APP is the dialog type shown by onErrorExpiredDate, so confirming that dialog
        // leads to onRenewalCertificate. Any other type is ignored.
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

    // socket action base

    @Override
    public void sendMCA(MCA mca, boolean isBackground) {
        // When isBackground is true, the request goes out without hiding the keyboard or showing
        // progress.
        if(!isBackground){
            hideKeyboard();
            showProgress(true);
        }
        L.w("sendMcaRq "+getClass().getSimpleName());
        // This activity was passed to the SocketManager as its listener, so replies come back
        // through the ISocketListener methods further down.
        socketManager.sendMcaRq(mca);
    }

    @Override
    public void login() {
        // Default only logs; screens that support login, authentication or mPOS override these
        // methods.
        L.e("unimplement method: "+L.trace());
    }

    @Override
    public void authentication() {
        L.e("unimplement method: "+L.trace());
    }

    @Override
    public void mpos(TransactionAction action){
        L.e("unimplement method: "+L.trace());
    }

    //app lifecycle actions
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so unread counts changed elsewhere are shown again.
        refreshEventsCounter();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (socketManager != null) {
            // Unregisters before super.onDestroy so no socket callback reaches this activity after
            // it is destroyed.
            socketManager.unregister();
        }
        super.onDestroy();
    }

    /**
     * Hook called right after the history cache has been updated from a successful response.
     */
    protected void onUpdateHistoryCash(){
        //nothing to do
    }

    //implement interfaces

    @Override
    public void onError(String errorMessage) {
        // Hides progress before showing the error dialog with the SOCKET_ERROR type.
        showProgress(false);
        MessageDialog.showNewInstance(this, errorMessage, IDialogAction.SOCKET_ERROR, false);
    }

    @Override
    public void onErrorExpiredDate(String message) {
        showProgress(false);
        // The message argument is not shown; the dialog uses a fixed expired-certificate text, and
        // confirming it goes to onRenewalCertificate through onOk.
        MessageDialog.showNewInstance(this, getString(R.string.home_dialog_certificate_expired_first), IDialogAction.REACTIVATE_APP, false);
    }

    @Override
    public void onRequest(byte[] data) {
        //nothing
    }

    @Override
    public void onResponse(byte[] data) {
        MCA mca = SocketManager.toMCA(data);
        // Only responses with McaInfRs are inspected; any other response just hides progress.
        if(mca.getMcaInfRs() != null) {
            McaHistRs mcaHistRs = mca.getMcaInfRs().getMcaHistRs();
            if (mcaHistRs != null) {
                L.i("Recieve response (McaInfRs, McaHistRs) StatusCode: "
                        + mcaHistRs.getMsgHeadRs().getStatus().getStatusCode()
                        + ", StatusText: "
                        + mcaHistRs.getMsgHeadRs().getStatus().getStatusText()
                );

                // Status code "0" leads to caching. For example, a history response with code "0"
                // replaces the cached history and calls onUpdateHistoryCash, while any other code
                // is only logged.
                if("0".equals(mcaHistRs.getMsgHeadRs().getStatus().getStatusCode())){
                    GOKApplication.updateHistoryCash(getApplicationContext(), mcaHistRs.getHistTrnList());
                    onUpdateHistoryCash();
                }
            }
            // For McaInfRs responses progress is hidden only on the Ask screen; other screens must
            // hide it themselves.
            if(this instanceof AskActivity){
                showProgress(false);
            }
        }else{
            showProgress(false);
        }
    }

    @Override
    public void onTrace(String msg) {
        //nothing
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if(requestCode==P.PERMISSIONS_REQUEST_CODE){
            // grantResults lines up with permissions by index; each denied entry is logged and
            // reported to the user with the permission name filled into the error text.
            for(int i=0; i<permissions.length; i++){
                if(grantResults[i]== PackageManager.PERMISSION_GRANTED){
                    L.d("permission granted: "+permissions[i]);
                }else{
                    L.e("permission denied: "+permissions[i]);
                    L.t(this, String.format(getString(R.string.error_permossion), permissions[i]));
                }
            }
        }else{
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
