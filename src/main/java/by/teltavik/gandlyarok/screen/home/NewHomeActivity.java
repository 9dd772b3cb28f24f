/*
 * Home screen: it shows the history fragment in the container, runs a navigation drawer whose
 * toolbar logo animates while work is in progress, and keeps the filter menu icon in step with the
 * selected user's settings. Dagger fills presenterProvider through injectComponent, and
 * providesPresenter uses it so the MVP library can build HomePresenter. Menu, drawer, back, next
 * and dialog actions go to the presenter, which calls back through the HomeView methods here.
 * onCreate either sends the user to StartActivity for the PIN, passing any incoming operation
 * info, or asks for a history update. onResume applies pending language or history flags and hands
 * operation info from the launch intent to the presenter.
 */
package by.teltavik.gandlyarok.screen.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import by.teltavik.gandlyarok.GOKApplication;
import by.teltavik.gandlyarok.ICancelAction;
import by.teltavik.gandlyarok.IDialogAction;
import by.teltavik.gandlyarok.R;
import by.teltavik.gandlyarok.di.Injector;
import by.teltavik.gandlyarok.dialog.FilterDialog;
import by.teltavik.gandlyarok.dialog.MessageDialog;
import by.teltavik.gandlyarok.domain.OperationInfoInput;
import by.teltavik.gandlyarok.fragments.DashboardFragment;
import by.teltavik.gandlyarok.fragments.HistoryFragment;
import by.teltavik.gandlyarok.model.PayAction;
import by.teltavik.gandlyarok.model.TransactionAction;
import by.teltavik.gandlyarok.model.User;
import by.teltavik.gandlyarok.model.UserManager;
import by.teltavik.gandlyarok.net.api.model.MCA;
import by.teltavik.gandlyarok.screen.AskActivity;
import by.teltavik.gandlyarok.screen.POSActivity;
import by.teltavik.gandlyarok.screen.base.NewBaseActivity;
import by.teltavik.gandlyarok.screen.start.StartActivity;
import by.teltavik.transfer.TransferService;
import by.teltavik.transfer.bluetooth.BluetoothController;
import by.teltavik.utils.L;
import by.teltavik.utils.logger.LogService;

import com.arellomobile.mvp.presenter.InjectPresenter;
import com.arellomobile.mvp.presenter.ProvidePresenter;
import com.google.android.material.navigation.NavigationView;

import java.util.Objects;

import javax.inject.Inject;
import javax.inject.Provider;

/**
 * Главная
 */
public class NewHomeActivity extends NewBaseActivity implements HomeView, ICancelAction,
        NavigationView.OnNavigationItemSelectedListener {

    /**
     * Intent extra holding operation info as JSON, parsed with OperationInfoInput.createFromJson.
     * The intent's data URI is the other source.
     */
    public static final String INTENT_OPERATION_INFO = "INTENT_OPERATION_INFO";

    /**
     * Filled by the member injector. providesPresenter calls get() on it, so it must be injected
     * before the presenter is created.
     */
    @Inject
    Provider<HomePresenter> presenterProvider;

    @InjectPresenter
    HomePresenter presenter;

    /**
     * Static toolbar logo shown when no progress is running.
     */
    VectorDrawableCompat logo = null;

    /**
     * Logo shown while in progress. homeProgress checks it for null before starting or stopping
     * it.
     */
    AnimatedVectorDrawableCompat logoAnim = null;

    /**
     * Created in initNavigationDrawer. homeProgress uses it without a null check, so that method
     * must run first.
     */
    ActionBarDrawerToggle toggle = null;

    @ProvidePresenter
    HomePresenter providesPresenter() {
        return presenterProvider.get();
    }

    /**
     * CLEAR_TOP means that if the home screen is already in the task, the activities above it are
     * closed and it is reused.
     */
    public static Intent newIntent(Context context) {
        Intent i = new Intent(context, NewHomeActivity.class);

        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return i;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Every result is forwarded, whatever the request and result codes, including request 100
        // sent to StartActivity.
        super.onActivityResult(requestCode, resultCode, data);

        returnResult(data);
    }

    /**
     * ON FILTER
     */
    @Override
    public void refreshFilterMenu() {
        final MenuItem filter = getMenu().findItem(R.id.action_filter);
        filter.setVisible(true);
        final User user = UserManager.load(this).getSelectedUser();
        // A selected user with the transaction filter enabled gets ic_t_filter_off. No user, or a
        // disabled filter, gets ic_t_filter.
        final int iconResId = user != null && user.getUiSettings().getTransactionFilter().isEnable() ? R.drawable.ic_t_filter_off : R.drawable.ic_t_filter;
        filter.setIcon(iconResId);
    }

    @Override
    public void superOnOk(int actionId) {
        // Reaches the base class onOk directly. Calling this class's onOk would route back to the
        // presenter instead.
        super.onOk(actionId);
    }

    @Override
    public void showDialog(String text, int actionId, boolean cancel) {
        MessageDialog.showNewInstance(NewHomeActivity.this, text, actionId, cancel);
    }

    @Override
    public void returnResult(final Intent data) {
        setResult(RESULT_OK, data);
        // Clearing the intent stops onResume from reading its operation info again before finish
        // takes effect.
        setIntent(null);
        finish();
    }

    @Override
    public void showActivityForResult(@NonNull final Intent intent, final int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        refreshFilterMenu();

        return true;
    }

    @Override
    protected void injectComponent() {
        Injector.getInstance()
                .plusHomeComponent()
                .inject(this);
    }

    @Override
    public void sendMCA(final MCA mca, final boolean isBackground) {
        presenter.sendMCA(mca, isBackground);
    }

    @Override
    public void showDialog(final String text) {
        MessageDialog.showNewInstance(NewHomeActivity.this, text);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the layout through the base class. This must come before initNavigationDrawer looks
        // up the toolbar and drawer.
        onCreate(R.layout.a_home);

        presenter.setUpSocket();

        // Only on a fresh start. After recreation the fragment manager restores whatever was in
        // the container.
        if (savedInstanceState == null) {
            final HistoryFragment fragment = HistoryFragment.newInstance(getString(R.string.action_history));
            final FragmentManager fragmentManager = getSupportFragmentManager();
            final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.container, fragment);
            fragmentTransaction.commitAllowingStateLoss();
        }

        initNavigationDrawer();

        final User user = UserManager.load(NewHomeActivity.this).getSelectedUser();

        // для открытия по паролю
        if (GOKApplication.isNeedPin(NewHomeActivity.this)) {
            // With no JSON extra and no data URI there is nothing to carry, so the app simply
            // returns to StartActivity and closes.
            if (getIntent().getStringExtra(INTENT_OPERATION_INFO) == null && getIntent().getData() == null) {
                startActivity(StartActivity.newIntentWithClearTop(getApplicationContext()));
                finish();
            } else {
                try {
                    // The JSON extra takes priority over the URI. The result of request 100 comes
                    // back through onActivityResult, which forwards it with returnResult.
                    final OperationInfoInput operationInfo = getIntent().getStringExtra(INTENT_OPERATION_INFO) != null ?
                            OperationInfoInput.createFromJson(getIntent().getStringExtra(INTENT_OPERATION_INFO)) :
                            new OperationInfoInput(Objects.requireNonNull(getIntent().getData()));

                    startActivityForResult(StartActivity.newIntentWithClearTop(getApplicationContext(), operationInfo), 100);

                    // Prevents onResume from processing the operation before the PIN is entered.
                    setIntent(null);
                } catch (Exception e) {
                    // If parsing or a missing URI throws, the error is shown and the app falls
                    // back to a plain StartActivity launch.
                    showToast(e.getLocalizedMessage());
                    startActivity(StartActivity.newIntentWithClearTop(getApplicationContext()));
                    finish();
                }
            }
        } else if (savedInstanceState == null && user != null && !user.getUiSettings().isNeedToUpdateHistory() && GOKApplication.isNeedUpdateHistoryCash(NewHomeActivity.this)) {
            presenter.requestUpdateHistory();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        final UserManager userManager = UserManager.load(this);
        final User user = userManager.getSelectedUser();

        if (user != null) {
            // Language takes precedence. If both flags are set, the history flag stays for the
            // next resume after recreate.
            if (user.getUiSettings().isNeedToUpdateLanguage()) {
                recreate();

                L.w("recreate, " + L.trace());

                // The flag is cleared and saved below so the recreated activity does not recreate
                // again.
                user.getUiSettings().clearNeedToUpdateLanguage();
            } else if (user.getUiSettings().isNeedToUpdateHistory()) {
                presenter.requestUpdateHistory();

                user.getUiSettings().clearNeedToUpdateHistory();
            }

            userManager.save(this);
        }

        // Each resume is reported to the presenter as a settings change.
        onOk(IDialogAction.CHANGE_SETTINGS);

        // A data URI is checked before the JSON extra. Only one of them is processed per resume.
        if (getIntent() != null && getIntent().getData() != null) {
            presenter.processUri(new OperationInfoInput(getIntent().getData()));
        } else if (getIntent() != null && getIntent().getStringExtra(INTENT_OPERATION_INFO) != null) {
            try {
                presenter.processUri(OperationInfoInput.createFromJson(getIntent().getStringExtra(INTENT_OPERATION_INFO)));
            } catch (Exception e) {
                showToast(e.getLocalizedMessage());
            }
        }

        L.d(L.trace());

        // Ends the Bluetooth link of TransferService when the selected user allows it.
        if (user != null && user.isAllowBluetoothTerminate()) {
            BluetoothController.disconnect(TransferService.class, this);
        }
    }

    /**
     * INIT
     */
    private void initNavigationDrawer() {
        final Toolbar toolbar = findViewById(R.id.toolbar);

        // Navigation drawer listener
        final DrawerLayout drawer = findViewById(R.id.drawer_layout);

        toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        drawer.addDrawerListener(toggle);
        toggle.syncState();
        // Turning the drawer indicator off makes the toolbar show the custom logo set by
        // homeProgress instead of the default icon.
        toggle.setDrawerIndicatorEnabled(false);

        logo = VectorDrawableCompat.create(getResources(), R.drawable.ic_t_logo, getTheme());
        logoAnim = AnimatedVectorDrawableCompat.create(this, R.drawable.ic_t_logo_progress_anim);
        // Starts with the static logo.
        homeProgress(false);

        // With the indicator disabled, the toggle no longer opens the drawer on its own, so this
        // listener does it by hand.
        toggle.setToolbarNavigationClickListener(view -> {
            if (drawer.isDrawerVisible(GravityCompat.START)) {
                drawer.closeDrawer(GravityCompat.START);
            } else {
                drawer.openDrawer(GravityCompat.START);
            }
        });
    }

    @Override
    public void setTextInfo(final String text) {
        final NavigationView navView = findViewById(R.id.nav_view);
        // The item listener is attached here rather than in initNavigationDrawer, so drawer items
        // react only after setTextInfo has run.
        navView.setNavigationItemSelectedListener(this);
        // The info text lives in the first header view of the drawer.
        final TextView textView = navView.getHeaderView(0).findViewById(R.id.info);
        textView.setText(text);
    }

    @Override
    public void hideApp() {
        moveTaskToBack(true);
    }

    @Override
    public void homeProgress(final boolean visible) {
        // The animated logo is set even when it is null. It is only started if it exists.
        if (visible) {
            toggle.setHomeAsUpIndicator(logoAnim);
            if (logoAnim != null) {
                logoAnim.start();
            }
        } else {
            if (logoAnim != null) {
                logoAnim.stop();
            }
            toggle.setHomeAsUpIndicator(logo);
        }
    }

    @Override
    public void updateHistory() {
        // find fragment:
        final Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        // Does nothing unless the container currently holds the history fragment.
        if (fragment instanceof HistoryFragment) {
            ((HistoryFragment) fragment).onFilter();
        }
    }

    @Override
    public void onUpdateHistoryCash() {
        // The dashboard has its own view id, separate from the container.
        final Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.dashboard);
        if (fragment instanceof DashboardFragment) {
            ((DashboardFragment) fragment).updateView();
        }
    }

    /**
     * REFRESH
     */
    private void refreshHistory() {
        // find fragment:
        final Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment instanceof HistoryFragment) {
            ((HistoryFragment) fragment).refreshHistory();
        }
    }

    /**
     * MENU
     */
    private void askSupport() {
        startActivity(AskActivity.newIntent(getApplicationContext()));
    }

    /**
     * BACK
     */
    @Override
    public void back(Fragment current) {
        // Back is ignored while progress is running. An open drawer is closed first, and only
        // otherwise does the base class handle back.
        if (!isProgress()) {
            final DrawerLayout drawer = findViewById(R.id.drawer_layout);
            if (drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.closeDrawer(GravityCompat.START);
            } else {
                super.back(null);
            }
        }
    }

    /**
     * NEXT
     */
    @Override
    public void next(Fragment current) {
        if (!isProgress()) {

            // Next from the history screen starts a payment in the POS screen. Other fragments use
            // the base behaviour.
            if (current instanceof HistoryFragment) {
                mpos(new PayAction());
            } else {
                super.next(current);
            }

        }
    }

    /**
     * MPOS
     */
    @Override
    public void mpos(final TransactionAction action) {
        startActivity(POSActivity.newIntent(getApplicationContext(), action));
        // The home screen closes once POS is launched.
        finish();
    }

    /**
     * FILTER
     */
    @Override
    protected void onMenuFilter() {
        FilterDialog.showNewInstance(NewHomeActivity.this);
    }

    /**
     * LOGOUT
     */
    private void logout() {
        // Clears the stored PIN, then runs the base exit. The onExit override below only hides the
        // app, so logout is the path that uses the base exit.
        GOKApplication.setPin(getApplicationContext(), null);

        super.onExit();
    }

    @Override
    public void onExit() {
        moveTaskToBack(true);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull final MenuItem item) {
        if (!isProgress()) {
            final int id = item.getItemId();
            if (id == R.id.item_5) {
                askSupport();
            } else if (id == R.id.item_6) {
                presenter.requestUpdateHistory();
            } else if (id == R.id.item_7) {
                logout();
            } else if (id == R.id.item_send_logs) {
                // The selected user's EMV config is logged before sending, so it is included in
                // the logs.
                final User user = UserManager.load(NewHomeActivity.this).getSelectedUser();
                if (user != null) {
                    user.toLogEmvConfig();
                }
                LogService.startActionSend(NewHomeActivity.this);
            }

            // The drawer closes after any handled item, including ids that match no branch.
            final DrawerLayout drawer = findViewById(R.id.drawer_layout);
            drawer.closeDrawer(GravityCompat.START);
        }
        // Always reports the selection as handled, even when it is ignored during progress.
        return true;
    }

    /**
     * CANCEL
     */
    @Override
    public void onCancel(int actionId) {
        // Cancelling a template or a reversal transaction both reload the history list. Other
        // action ids are ignored.
        if (IDialogAction.TEMPLATE_TRANSACTION == actionId) {
            refreshHistory();
        } else if (IDialogAction.REVERSAL_TRANSACTION == actionId) {
            refreshHistory();
        }
    }

    /*
     * OK
     */
    @Override
    public void onOk(int actionId) {
        // The fragment manager is passed so the presenter can act on fragments for the given
        // action.
        presenter.onOk(actionId, getSupportFragmentManager());
    }
}
