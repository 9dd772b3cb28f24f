/*
 * Drives the start screen, moving between user list, PIN, profile, registration and demo
 * fragments, and exchanges MCA messages with the server over a socket through StartInteractor.
 * setUpSocket subscribes to incoming byte arrays. For each one, the history cache is refreshed
 * first, and then onResponse dispatches an activation, registration or configuration reply, which
 * updates the selected User and moves the view to its next step. A successful registration calls
 * login, which sends a config request; a successful config reply leads to view next, and next
 * either opens NewHomeActivity or runs a deep-link operation through processUri. The user and
 * userManager fields are reloaded by updateUser before most reply handling. requestCode,
 * originalCode, callbackUri, isNeedReturnData and isReversal carry state from a request to its
 * later reply.
 */
package by.teltavik.gandlyarok.screen.start;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import by.teltavik.gandlyarok.GOKApplication;
import by.teltavik.gandlyarok.IDialogAction;
import by.teltavik.gandlyarok.R;
import by.teltavik.gandlyarok.data.cloud.ApiService;
import by.teltavik.gandlyarok.data.exceptions.ExpireDateException;
import by.teltavik.gandlyarok.data.exceptions.SocketException;
import by.teltavik.gandlyarok.di.Injector;
import by.teltavik.gandlyarok.domain.OperationInfoInput;
import by.teltavik.gandlyarok.domain.StartInteractor;
import by.teltavik.gandlyarok.domain.enums.OperationInfo;
import by.teltavik.gandlyarok.fragments.AuthFragment;
import by.teltavik.gandlyarok.fragments.DemoFragment;
import by.teltavik.gandlyarok.fragments.PayCheckFragment;
import by.teltavik.gandlyarok.fragments.UsersFragment;
import by.teltavik.gandlyarok.fragments.pin.PinFragment;
import by.teltavik.gandlyarok.fragments.profile.ProfileFragment;
import by.teltavik.gandlyarok.fragments.registration.RegistrationFragment;
import by.teltavik.gandlyarok.model.DeepLinkAction;
import by.teltavik.gandlyarok.model.PayAction;
import by.teltavik.gandlyarok.model.User;
import by.teltavik.gandlyarok.model.UserManager;
import by.teltavik.gandlyarok.model.events.AppEnentType;
import by.teltavik.gandlyarok.model.events.AppEvent;
import by.teltavik.gandlyarok.model.events.AppEventFactoty;
import by.teltavik.gandlyarok.net.api.McaFactory;
import by.teltavik.gandlyarok.net.api.SSLUtils;
import by.teltavik.gandlyarok.net.api.SocketConfig;
import by.teltavik.gandlyarok.net.api.SocketManager;
import by.teltavik.gandlyarok.net.api.model.ConfigOrderList;
import by.teltavik.gandlyarok.net.api.model.HostAddr;
import by.teltavik.gandlyarok.net.api.model.MCA;
import by.teltavik.gandlyarok.net.api.model.McaActiveRs;
import by.teltavik.gandlyarok.net.api.model.McaConfigRs;
import by.teltavik.gandlyarok.net.api.model.McaHistRs;
import by.teltavik.gandlyarok.net.api.model.McaRegisterRs;
import by.teltavik.gandlyarok.net.api.model.McaSvcRs;
import by.teltavik.gandlyarok.screen.POSActivity;
import by.teltavik.gandlyarok.screen.base.BaseDeepLinkPresenter;
import by.teltavik.gandlyarok.screen.home.NewHomeActivity;
import by.teltavik.utils.L;

import com.arellomobile.mvp.InjectViewState;
import com.google.gson.Gson;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import javax.inject.Inject;

import okhttp3.MediaType;
import okhttp3.RequestBody;

@InjectViewState
public class StartPresenter extends BaseDeepLinkPresenter<StartView> {

    /**
     * Compared with the string statusCode in reply headers; only STATUS_CODE_SUCCESS counts as
     * success, and every other code selects an error branch or just shows the server's status
     * text.
     */
    private static final String STATUS_CODE_SUCCESS = "0";
    private static final String STATUS_CODE_CODE_EXPIRED = "10403";
    private static final String STATUS_CODE_PHONE_CHANGED = "10101";
    private static final String STATUS_CODE_10404 = "10404";
    private static final String STATUS_CODE_CONTRACT_CHANGED = "10115";

    /**
     * A certificate with this many days or fewer left counts as expiring, including negative
     * values once it has already expired; for example, 30 counts and 31 does not.
     */
    public static final int DAYS_FOR_SHOWING_DIALOG = 30;

    /**
     * Dialog id for the config tip-text dialog; onOk maps it back to view next so the flow
     * continues after the user confirms.
     */
    public static final int ACTION_DIALOG_TEXT_INFO = 123;

    /**
     * Public names of the amount, currency, comment and phone deep-link parameters.
     */
    public static final String DEEP_LINK_AMOUNT = "amount";
    public static final String DEEP_LINK_CURRENCY = "currency";
    public static final String DEEP_LINK_COMMENT = "comment";
    public static final String DEEP_LINK_PHONE = "phone";

    private static final String TRANSACTION_REVERSAL = "624";
    /**
     * Request code passed to showActivityForResult for a deep-link sale and to handleReversal for
     * a reversal.
     */
    private static final int TRANSACTION_REQUEST_CODE = 100;

    /**
     * Request id kept across calls, so later activation and resend-SMS requests carry the same id
     * until an expired-code reply replaces it with a new one.
     */
    private String requestCode;
    /**
     * The cached selected user and the manager that loaded it; changes to user are persisted
     * through userManager.save, so both must come from the same updateUser call.
     */
    private User user;
    private UserManager userManager;
    /**
     * originalCode, callbackUri and isNeedReturnData are saved by processUri and read back in
     * updateHistoryCache when a reversal's history reply arrives.
     */
    private String originalCode;
    private String callbackUri;
    private boolean isNeedReturnData;
    /**
     * Set when a reversal history request is sent, and cleared right after handleReversal runs on
     * a successful history reply.
     */
    private boolean isReversal;

    private StartInteractor startInteractor;

    @Inject
    StartPresenter(StartInteractor startInteractor) {
        this.startInteractor = startInteractor;
    }

    /**
     * Reloads the stored users and caches the selected one; handlers call it before they read or
     * save user, because the stored user may have changed since the last load.
     */
    private void updateUser() {
        userManager = UserManager.load(context);
        user = userManager.getSelectedUserSafety(context);
    }

    @Override
    public void clearComponent() {
        Injector.getInstance().clearStartComponent();
    }

    /**
     * Subscribes to the socket stream for the selected user and routes each byte array to
     * onResponse; the subscription goes into the shared compositeDisposable.
     */
    void setUpSocket() {
        User selectedUser = UserManager.load(context).getSelectedUser();
        startInteractor
                .subscribeOnSocket(selectedUser)
                .subscribe(new Observer<byte[]>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        compositeDisposable.add(d);
                    }

                    @Override
                    public void onNext(byte[] response) {
                        onResponse(response);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Resubscribes before handling the error, so listening restarts even when
                        // the handling shows a dialog.
                        setUpSocket();
                        handleSocketError(e);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
        // Runs after subscribing and loads user and userManager, which firstOnCreate and the reply
        // handlers read.
        updateUser();
    }

    /**
     * Returns true and shows the renewal question when the certificate has DAYS_FOR_SHOWING_DIALOG
     * days or fewer left; for example, 12 days shows the dialog and 45 returns false, and null
     * days (unreadable config) also returns false.
     */
    private boolean checkExpireDate() {
        final Integer days = getDaysForCertificateExpiration(user);
        if (isExpire(days)) {
            final AppEvent event = new AppEvent(AppEnentType.CertificateRenewal,
                    context.getString(R.string.event_certificate_renewal_title),
                    getFirstStringForCertificateExpired(days),
                    context.getString(R.string.event_certificate_renewal_processed));
            // A renewal event is stored only when days is not zero and the interactor reports none
            // for this user yet, so repeated checks do not add a second event.
            if (days != 0 && !startInteractor.isContainsEvent(user)) {
                user.getEvents().add(event);
                userManager.save(context);
            }
            showDialog(days, user.getPhone());
            return true;
        }
        return false;
    }

    /**
     * Same threshold test as the Integer overload, but reads the days from the cached user.
     */
    private boolean isExpire() {
        final Integer countOfDayBeforeExpirationSSL = getDaysForCertificateExpiration(user);
        return countOfDayBeforeExpirationSSL != null && countOfDayBeforeExpirationSSL <= DAYS_FOR_SHOWING_DIALOG;
    }

    private boolean isExpire(Integer countOfDayBeforeExpirationSSL) {
        return countOfDayBeforeExpirationSSL != null && countOfDayBeforeExpirationSSL <= DAYS_FOR_SHOWING_DIALOG;
    }


    /**
     * Hides progress, then shows a SOCKET_ERROR dialog for SocketException or runs the certificate
     * check for ExpireDateException; any other error only hides progress.
     */
    private void handleSocketError(Throwable throwable) {
        getViewState().showProgress(false);
        if (throwable instanceof SocketException)
            getViewState().showDialog(throwable.getMessage(), IDialogAction.SOCKET_ERROR, false);
        else if (throwable instanceof ExpireDateException)
            checkExpireDate();
    }

    /**
     * Starts certificate renewal. With a stored contract number, it sends a resend-SMS request,
     * reusing requestCode or generating one; without a contract number, it opens the profile
     * screen instead.
     */
    private void getDaysForCertificateExpiration() {
        String contractNumber = startInteractor.getContractNumber();
        // Uses the socket config without a user, as sendMCA also does for register requests.
        startInteractor.updateSocketConfig(null);
        if (contractNumber != null) {
            if (requestCode == null)
                requestCode = McaFactory.generateRqId();
            MCA request = McaFactory.generateMcaResendSmsRq(context, contractNumber, user.getPhone(), requestCode, false);
            startInteractor.sendMcaRequest(request);
        } else {
            getViewState().setTitle(R.string.title_register);
            getViewState().showFragment(ProfileFragment.newInstance());
        }
    }

    /**
     * Only logs an error message; it changes no state and sends nothing.
     */
    void authentication() {
        L.e("Wrong app logic: " + L.trace());
    }

    /**
     * Shows the user list when no user is cached, and otherwise the PIN screen titled prompt_pin;
     * this.user is set only by updateUser, so setUpSocket must have run first for the PIN path.
     */
    void firstOnCreate() {
        Fragment fragment;
        StartView viewState = getViewState();
        User user = this.user;
        viewState.showHomeButton(false);

        if (this.user != null)
            getViewState().setTitle(R.string.prompt_pin);
        fragment = this.user == null
                ? UsersFragment.newInstance()
                : PinFragment.newInstance();

        getViewState().showFragment(fragment);
    }

    /**
     * Sends an MCA request over the socket. Unless isBackground is set, it hides the keyboard and
     * shows progress first; register requests use a socket config without a user, and all others
     * use the cached user.
     */
    void sendMCA(MCA mca, boolean isBackground) {
        if (!isBackground) {
            getViewState().hideKeyboard();
            getViewState().showProgress(true);
        }
        if (mca.getMcaSvcRq().getMcaRegisterRq() != null) {
            startInteractor.updateSocketConfig(null);
        } else {
            startInteractor.updateSocketConfig(user);
        }

        // For activation requests, an id already set in the header becomes requestCode. Otherwise
        // the stored requestCode is written into the header; a new one is generated, and the
        // message reason cleared, only when none exists yet, so resends share one id.
        if (mca.getMcaSvcRq().getMcaActiveRq() != null) {
            if (mca.getMcaSvcRq().getMcaActiveRq().getMsgHeadRq().getRqId() != null) {
                requestCode = mca.getMcaSvcRq().getMcaActiveRq().getMsgHeadRq().getRqId();
            } else {
                if (requestCode == null) {
                    requestCode = McaFactory.generateRqId();
                    mca.getMcaSvcRq().getMcaActiveRq().setMsgReason(null);
                }
                mca.getMcaSvcRq().getMcaActiveRq().getMsgHeadRq().setRqId(requestCode);
            }
        }
        startInteractor.sendMcaRequest(mca);
    }

    /**
     * Parses the reply and handles only the first present part, checked in the order active,
     * register, config; the history cache has already been updated from the same bytes.
     */
    private void onResponse(byte[] array) {
        updateHistoryCache(array);
        MCA response = SocketManager.toMCA(array);
        McaSvcRs svc = response.getMcaSvcRs();
        if (svc != null) {
            McaActiveRs active = svc.getMcaActiveRs();
            if (active != null) {
                L.i("Recieve response (McaSvcRs, McaActiveRs) StatusCode: "
                        + active.getMsgHeadRs().getStatus().getStatusCode() + ", StatusText: "
                        + active.getMsgHeadRs().getStatus().getStatusText());
                activation(active);
                return;
            }
            final McaRegisterRs register = svc.getMcaRegisterRs();
            if (register != null) {
                L.i("Recieve response (McaSvcRs, McaRegisterRs) StatusCode: "
                        + register.getMsgHeadRs().getStatus().getStatusCode() + ", StatusText: "
                        + register.getMsgHeadRs().getStatus().getStatusText());
                registration(register);
                return;
            }
            final McaConfigRs configRs = svc.getMcaConfigRs();
            if (configRs != null) {
                L.i("Recieve response (McaSvcRs, McaConfigRs) StatusCode: "
                        + configRs.getMsgHeadRs().getStatus().getStatusCode() + ", StatusText: "
                        + configRs.getMsgHeadRs().getStatus().getStatusText());
                saveUserConfig(configRs);
            }
        }
    }

    /**
     * Parses the bytes separately. On a successful history reply, it stores the transaction list
     * and, if a reversal deep link is pending, runs handleReversal with the saved data and clears
     * the flag; any reply without McaInfRs hides progress.
     */
    private void updateHistoryCache(byte[] array) {
        MCA mca = SocketManager.toMCA(array);
        if (mca.getMcaInfRs() != null) {
            McaHistRs histRs = mca.getMcaInfRs().getMcaHistRs();
            if (histRs != null) {
                L.i("Recieve response (McaInfRs, McaHistRs) StatusCode: "
                        + histRs.getMsgHeadRs().getStatus().getStatusCode() + ", StatusText: "
                        + histRs.getMsgHeadRs().getStatus().getStatusText());
                if (histRs.getMsgHeadRs().getStatus().getStatusCode().equals(STATUS_CODE_SUCCESS)) {
                    GOKApplication.updateHistoryCash(context, histRs.getHistTrnList());
                    if (isReversal) {
                        handleReversal(originalCode, callbackUri, isNeedReturnData, TRANSACTION_REQUEST_CODE, null);
                        isReversal = false;
                    }
                }
            }
        } else {
            getViewState().showProgress(false);
        }
    }

    /**
     * Handles the activation reply by status code. Success opens registration and stores phone and
     * source id from the track info; contract changed opens the profile if needed and shows the
     * server text; expired code sends a new resend-SMS request with a fresh requestCode.
     */
    private void activation(McaActiveRs response) {
        if (response.getMsgHeadRs().getStatus().getStatusCode().equals(STATUS_CODE_SUCCESS)) {
            getViewState().setTitle(R.string.title_activate);
            getViewState().showFragment(RegistrationFragment.newInstance());
            // user is written and saved right after, so it is reloaded first to avoid saving over
            // newer stored data.
            updateUser();
            user.setPhone(response.getMsgHeadRs().getTrackInf().getPhoneNum());
            user.setSourceId(response.getMsgHeadRs().getTrackInf().getSourceId());
            userManager.save(context);
        } else if (response.getMsgHeadRs().getStatus().getStatusCode().equals(STATUS_CODE_CONTRACT_CHANGED)) {
            getViewState().openProfileFragmentIfNeeded();
            getViewState().showDialog(response.getMsgHeadRs().getStatus().getStatusText());
        } else if (response.getMsgHeadRs().getStatus().getStatusCode().equals(STATUS_CODE_CODE_EXPIRED)) {
            requestCode = McaFactory.generateRqId();
            MCA request = McaFactory.generateMcaResendSmsRq(context, startInteractor.getContractNumber(),
                    user.getPhone(), requestCode, false);
            startInteractor.sendMcaRequest(request);
        } else if (response.getMsgHeadRs().getStatus().getStatusCode().equals(STATUS_CODE_PHONE_CHANGED) && isExpire()) {
            UserManager userManager = UserManager.load(context);
            User user = userManager.getSelectedUser();
            // Deletes the stored selected user and restarts StartActivity with clear top, which
            // leads back to user selection.
            userManager.deleteUser(user);
            userManager.save(context);

            getViewState().finish();
            getViewState().showActivity(StartActivity.newIntentWithClearTop(context));
        } else {
            getViewState().showDialog(response.getMsgHeadRs().getStatus().getStatusText());
        }
    }

    /**
     * Switches to the profile screen unless it is already shown, so the same fragment is not
     * pushed twice.
     */
    void openProfileFragmentIfNeeded(Fragment currentFragment) {
        if (!(currentFragment instanceof ProfileFragment)) {
            getViewState().setTitle(R.string.title_register);
            getViewState().showFragment(ProfileFragment.newInstance());
        }
    }

    /**
     * On success, stores key store data and hosts, marks any current certificate renewal event
     * processed, saves, and calls login. On STATUS_CODE_10404 it counts an SMS attempt; when
     * incrementAttemptsSMSCode returns false, the limit dialog replaces the plain one and nothing
     * is saved.
     */
    private void registration(McaRegisterRs response) {
        updateUser();
        if (response.getMsgHeadRs().getStatus().getStatusCode().equals(STATUS_CODE_SUCCESS)) {
            user.setKeyStoreData(response.getKeyStoreData());
            user.setHosts(response.getHostAddr());
            AppEvent event = startInteractor.getCurrentCertificateRenewalEvent(user.getEvents());
            if (event != null)
                event.processed();
            userManager.save(context);

            login();
        } else {
            if (response.getMsgHeadRs().getStatus().getStatusCode().equals(STATUS_CODE_10404)) {
                if (!user.incrementAttemptsSMSCode()) {
                    getViewState().showDialog(response.getMsgHeadRs().getStatus().getStatusText()
                            + context.getString(R.string.sms_limit), IDialogAction.LIMIT_ATTEMPTS_SMS_CODE, false);
                    return;
                }
                userManager.save(context);
            } else if (response.getMsgHeadRs().getStatus().getStatusCode().equals(STATUS_CODE_CONTRACT_CHANGED)
                    &&isExpire()) {
                getViewState().setTitle(R.string.title_register);
                getViewState().showFragment(ProfileFragment.newInstance());
            }
            getViewState().showDialog(response.getMsgHeadRs().getStatus().getStatusText());
        }
    }

    /**
     * Applies a successful config reply to the user. Hosts are replaced only when the list is
     * non-empty, and a first order item equal to UpdateApp, in any letter case, sets the firmware
     * flag.
     */
    private void saveUserConfig(McaConfigRs response) {
        updateUser();
        if (response.getMsgHeadRs().getStatus().getStatusCode().equals(STATUS_CODE_SUCCESS)) {
            List<HostAddr> hosts = response.getHostAddr();
            if (hosts != null && !hosts.isEmpty())
                user.setHosts(hosts);
            ConfigOrderList configOrderList = response.getConfigOrderList();
            if (configOrderList != null
                    && response.getConfigOrderList().getConfigOrderItem() != null
                    && !response.getConfigOrderList().getConfigOrderItem().isEmpty()
                    && response.getConfigOrderList().getConfigOrderItem()
                    .get(0).equalsIgnoreCase("UpdateApp")) {
                user.setFirmwareStatus(true);
            }

            // Parameters, EMV, card range and currency data are written even when the reply holds
            // none.
            user.setParams(response.getCfgParamList());
            user.setEmvConfig(response.getEMVConfigData(), context);
            user.setCardRangeData(response.getCardRangeData(), context);
            user.setCurrencyData(response.getCurrencyData(), context);
            // Adds an update-firmware event only if no unprocessed one exists: the flag starts
            // true and any unprocessed UpdateFirmware event clears it; for example, with only a
            // processed UpdateFirmware event, a new one is added.
            if (user.getFirmwareStatus()) {
                boolean containsFirmwareEvent = true;
                for (AppEvent event : user.getEvents()) {
                    if (!event.isProcessed() && event.getType().equals(AppEnentType.UpdateFirmware))
                        containsFirmwareEvent = false;
                }
                if (containsFirmwareEvent)
                    user.getEvents().add(AppEventFactoty.getInstanceUpdateFirmware(context));
            }
            userManager.save(context);
            // A non-empty tip text is shown in an ACTION_DIALOG_TEXT_INFO dialog whose OK later
            // calls next; without tip text, next runs at once.
            if (!TextUtils.isEmpty(response.getMsgHeadRs().getActionData().getTipText())) {
                getViewState().showDialog(response.getMsgHeadRs().getActionData().getTipText(), ACTION_DIALOG_TEXT_INFO, false);
            } else {
                getViewState().next(null);
            }

        } else {
            getViewState().showDialog(response.getMsgHeadRs().getStatus().getStatusText());
        }
    }

    /**
     * Acts only when the fragment did not handle back itself. Profile and demo go back normally,
     * and registration for an activated user with a PIN opens home instead.
     */
    public void back(boolean handled, Fragment currentFragment, FragmentManager fragmentManager) {
        if (!handled) {
            if (currentFragment instanceof ProfileFragment || currentFragment instanceof DemoFragment)
                getViewState().superBack(currentFragment);
            else if ((currentFragment instanceof RegistrationFragment)
                    && user.isHasPin()
                    && user.isUserActivated()) {
                getViewState().showActivity(NewHomeActivity.newIntent(context));
            } else {
                // From here the fragment in R.id.container is checked rather than currentFragment;
                // a PIN screen whose user has no PIN shows a toast and stays, and every other case
                // goes back.
                Fragment fragment = fragmentManager.findFragmentById(R.id.container);
                if (!(fragment instanceof UsersFragment)) {
                    if (fragment instanceof PinFragment && user != null && !user.isHasPin())
                        L.t(context, context.getString(R.string.need_enter_pin));
                    else {
                        getViewState().superBack(currentFragment);
                    }
                } else {
                    getViewState().superBack(currentFragment);
                }
            }
        }
    }

    /**
     * Resets the toolbar title and home button and shows the user list.
     */
    private void closeHome() {
        getViewState().showHomeButton(false);
        getViewState().setTitle(null);
        getViewState().showFragment(UsersFragment.newInstance());
    }

    /**
     * Marks the user activated, saves, and switches the socket config to this user, then sends a
     * config request. The reader type and serial are included only when both are non-null and
     * non-empty.
     */
    private void login() {
        updateUser();
        user.setUserActivated(true);
        userManager.save(context);
        startInteractor.updateSocketConfig(user);

        String readerType = user.getReaderType();
        String readerSN = user.getReaderSN();
        MCA mca = readerType == null || readerType.isEmpty() || readerSN == null || readerSN.isEmpty()
                ? McaFactory.generateMcaConfigRq(context, user.getSourceId(), user.getPhone(), user.getPinHash(),
                user.getEmvConfigCheck(), user.getCardRangeCheck(), user.getCurrencyListCheck())
                : McaFactory.generateMcaConfigRq(context, user.getReaderType(), user.getReaderSN(), user.getSourceId(), user.getPhone(),
                user.getPinHash(), user.getEmvConfigCheck(), user.getCardRangeCheck(), user.getCurrencyListCheck());

        sendMCA(mca, false);
    }

    /**
     * Cancelling the renewal dialog always finishes; home opens first only when days left is above
     * zero, so an expired (0 or less) or unreadable certificate just closes the screen.
     */
    public void onCancel(int dialog) {
        if (IDialogAction.CERTIFICATE_RENEWAL == dialog) {
            final Integer days = getDaysForCertificateExpiration(user);
            if (days != null && days > 0) {
                getViewState().showActivity(NewHomeActivity.newIntent(context));
            }
            getViewState().finish();
        }
    }

    /**
     * OK on renewal starts the resend-SMS flow, OK on the tip dialog continues to next, and any
     * other dialog goes to the view's default handling.
     */
    public void onOk(int dialog, FragmentManager fragmentManager) {
        if (IDialogAction.CERTIFICATE_RENEWAL == dialog)
            getDaysForCertificateExpiration();
        else if (dialog == ACTION_DIALOG_TEXT_INFO) {
            getViewState().next(null);
        }
        else {
            getViewState().superOnOk(dialog);
        }
    }

    /**
     * Advances the flow when the fragment did not handle it. Profile leads to registration; the
     * PIN screen branches by user state; any other fragment runs the certificate check and, if no
     * dialog was shown, either runs the deep-link transaction or opens home and finishes.
     */
    public void next(boolean handled, Fragment currentFragment, OperationInfoInput transaction) {
        if (!handled) {
            Fragment fragment;
            boolean isAuth = currentFragment instanceof AuthFragment;
            if (currentFragment instanceof ProfileFragment) {
                getViewState().setTitle(R.string.title_activate);
                fragment = RegistrationFragment.newInstance();
                getViewState().showFragment(fragment);
            } else {
                boolean actionsDrawerHandled = currentFragment instanceof UsersFragment;
                if (currentFragment instanceof PinFragment) {
                    // Reads the selected user from storage rather than the cached field.
                    UserManager userManager = UserManager.load(context);
                    User user = userManager.getSelectedUser();
                    if (user.isGuest()) {
                        getViewState().setTitle(R.string.demo);
                        fragment = DemoFragment.newInstance();
                    } else if (user.getPhone() != null && user.getPhone().length() >= 1) {
                        if (user.getKeyStoreData() != null && user.getKeyStoreData().length >= 1) {
                            login();
                            return;
                        } else {
                            getViewState().setTitle(R.string.title_activate);
                            fragment = RegistrationFragment.newInstance();
                        }
                    } else {
                        getViewState().setTitle(R.string.title_register);
                        fragment = ProfileFragment.newInstance();
                    }
                    getViewState().showFragment(fragment);
                } else {
                    if (!checkExpireDate()) {
                        if (transaction != null) {
                            processUri(transaction);
                        } else {
                            getViewState().showActivity(NewHomeActivity.newIntent(context));
                            getViewState().finish();
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds the renewal question from the expiry sentence plus the formatted phone; the
     * CERTIFICATE_RENEWAL id sends the answer to onOk or onCancel.
     */
    private void showDialog(int countOfDays, String phone) {
        getViewState().showAskDialog(getFirstStringForCertificateExpired(countOfDays)
                + context.getString(R.string.home_dialog_certificate_renewal_third, startInteractor.formatPhone(phone)),
                IDialogAction.CERTIFICATE_RENEWAL);
    }

    /**
     * Negative days select the expired text, and otherwise days is formatted into the renewal
     * text; for example, -3 gives the expired text and 12 the renewal text with 12. The second
     * sentence is always appended.
     */
    private String getFirstStringForCertificateExpired(int days) {
        return (days < 0
                ? context.getString(R.string.home_dialog_certificate_expired_first)
                : context.getString(R.string.home_dialog_certificate_renewal_first, days))
                + context.getString(R.string.home_dialog_certificate_renewal_second);
    }

    /**
     * Reads the user's socket config with its password and returns the days until the SSL
     * certificate expires. Any exception, including one from a null user, yields null, which
     * isExpire treats as not expiring.
     */
    private Integer getDaysForCertificateExpiration(User user) {
        try {
            SocketConfig hex = user.getSocketConfig(user.getPsw(context));
            return (int) SSLUtils.getCountOfDayBeforeExpirationSSL(hex);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Runs a deep-link operation. It proceeds when the currency is valid for the user, when no
     * operation type is given, or for dayclose and dayreport; otherwise it shows the currency
     * toast and opens home.
     */
    private void processUri(OperationInfoInput inputData) {
        String amount = inputData.getAmount();
        String operationType = inputData.getOperationType();
        String type = inputData.getType();
        String phone = inputData.getPhone();
        String comment = inputData.getComment();
        String currency = inputData.getCurrency();
        if (startInteractor.isCurrencyValid(currency, user) || operationType == null || operationType.equals("dayclose") || operationType.equals("dayreport")) {
            // When both values are empty the toast is shown; if both are also null, neither branch
            // below runs.
            if (TextUtils.isEmpty(operationType) && TextUtils.isEmpty(type)) {
                getViewState().showToast(R.string.error_operation_type_not_supported);
            }
            // type takes precedence over operationType; only sale is handled, opening POSActivity
            // with a DeepLinkAction, and anything else shows a toast and opens home.
            if (type != null) {
                if (!TextUtils.isEmpty(type) && type.equals("sale")) {
                    getViewState().showActivity(POSActivity.newIntent(context, new DeepLinkAction(amount, currency, comment, phone)));
                } else {
                    getViewState().showToast(R.string.error_operation_type_not_supported);
                    getViewState().showActivity(NewHomeActivity.newIntent(context));
                }
            } else if (operationType != null) {

                // Saved for the reversal path, which completes later in updateHistoryCache.
                originalCode = inputData.getOriginalCode();
                callbackUri = inputData.getCallbackUri();
                isNeedReturnData = inputData.isNeedReturnResultInApp();

                switch (operationType) {
                    case "sale":
                        // The sale result returns through TRANSACTION_REQUEST_CODE.
                        getViewState().showActivityForResult(POSActivity.newIntentWithUrl(context, inputData.isNeedReturnResultInApp(),
                                new PayAction(amount, currency, comment, phone),
                                callbackUri), TRANSACTION_REQUEST_CODE);
                        break;
                    // Sends a history request for the selected user; handleReversal runs only when
                    // a successful history reply arrives.
                    case "reversal": {
                        isReversal = true;
                        User user = UserManager.load(context).getSelectedUser();
                        MCA mca = McaFactory.generateMcaHistRq(context, user.getSourceId(), user.getPhone());
                        startInteractor.sendMcaRequest(mca);
                        break;
                    }
                    // Return, dayclose and dayreport do no local work here and only report result
                    // code 0 back to the caller.
                    case "return":
                        returnDataInServer(callbackUri, inputData.isNeedReturnResultInApp());
                        break;
                    case "dayclose":
                    case "dayreport":
                        returnDataInServer(callbackUri, inputData.isNeedReturnResultInApp());
                        break;
                    // An unknown operation type shows a toast, opens home and finishes this
                    // screen.
                    default:
                        getViewState().showToast(R.string.error_operation_type_not_supported);
                        getViewState().showActivity(NewHomeActivity.newIntent(context));
                        getViewState().finish();
                        break;
                }
            }
        } else {
            getViewState().showToast(R.string.taxi_not_support_currency);
            getViewState().showActivity(NewHomeActivity.newIntent(context));
        }
    }

    /**
     * Reports result code 0, either as JSON OperationInfo in a result intent for the calling app
     * or as an octet-stream body sent to the callback URL through ApiService.
     */
    private void returnDataInServer(String url, boolean isNeedInApp) {
        if (isNeedInApp) {
            Intent intent = new Intent();
            OperationInfo info = new OperationInfo(0);
            String s = new Gson().toJson(info);
            intent.putExtra(PayCheckFragment.INTENT_OPERATION_RESULT_INFO, s);
            getViewState().returnResult(intent);
        } else {
            RequestBody mBody = RequestBody.create(MediaType.parse("application/octet-stream"),
                    PayCheckFragment.hexStringToByteArray(PayCheckFragment.toHex("ResultCode=0")));
            // The call runs on the io scheduler and its result on the main thread; doOnTerminate
            // hides the app on success or error, and a toast shows approval or the error message.
            ApiService.generateService(url)
                    .sendOperationInfo(mBody)
                    .doOnTerminate(() -> getViewState().hideApp())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(
                    () -> Toast.makeText(context, context.getString(R.string.approved), Toast.LENGTH_SHORT).show(),
                    e -> Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show());
        }
    }

    /**
     * Delegates the result intent to the view state.
     */
    @Override
    public void returnResult(Intent intent) {
        getViewState().returnResult(intent);
    }

    @Override
    public void finish() {
        getViewState().finish();
    }
}
