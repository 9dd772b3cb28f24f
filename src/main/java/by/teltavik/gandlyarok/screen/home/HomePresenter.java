/*
 * Drives the home screen through its view state, and keeps request and response apart: sends go
 * through the interactor, while answers arrive as raw bytes on the socket subscription made in
 * setUpSocket. onResponse parses them, and onHistory refreshes the history cache and the view.
 * processUri validates an operation from a deep link or another app and stores its details in
 * fields. For a reversal it also sets isReversal and asks for a fresh history, so that a
 * successful onHistory can resume the reversal through handleReversal. Failed histories,
 * unparsable responses and socket errors clear that flag. onOk routes dialog confirmations to the
 * history's chosen transaction or back to the view.
 */
package by.teltavik.gandlyarok.screen.home;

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
import by.teltavik.gandlyarok.fragments.HistoryFragment;
import by.teltavik.gandlyarok.fragments.PayCheckFragment;
import by.teltavik.gandlyarok.model.DeepLinkAction;
import by.teltavik.gandlyarok.model.ParamNames;
import by.teltavik.gandlyarok.model.PayAction;
import by.teltavik.gandlyarok.model.RefundAction;
import by.teltavik.gandlyarok.model.ReversalAction;
import by.teltavik.gandlyarok.model.TemplateAction;
import by.teltavik.gandlyarok.model.TransactionAction;
import by.teltavik.gandlyarok.model.UISettings;
import by.teltavik.gandlyarok.model.User;
import by.teltavik.gandlyarok.model.UserManager;
import by.teltavik.gandlyarok.net.api.McaFactory;
import by.teltavik.gandlyarok.net.api.SocketManager;
import by.teltavik.gandlyarok.net.api.model.HistTrnRec;
import by.teltavik.gandlyarok.net.api.model.MCA;
import by.teltavik.gandlyarok.net.api.model.McaHistRs;
import by.teltavik.gandlyarok.screen.POSActivity;
import by.teltavik.gandlyarok.screen.base.BaseDeepLinkPresenter;
import by.teltavik.utils.L;

import com.arellomobile.mvp.InjectViewState;
import com.google.gson.Gson;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import javax.inject.Inject;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Home screen: the transaction history (McaHistRq for the settings' period), the dialogs' actions
 * on it, and the operations that deep links and other apps ask for.
 */
@InjectViewState
public class HomePresenter extends BaseDeepLinkPresenter<HomeView> {

    /**
     * Compared against the history header's StatusCode string with equals called on the constant,
     * so a null code counts as failure rather than throwing.
     */
    private static final String STATUS_CODE_SUCCESS = "0";
    /**
     * Request code for the POSActivity results of sale and return; it is also passed to
     * handleReversal.
     */
    private static final int TRANSACTION_REQUEST_CODE = 100;

    /**
     * Operation details that processUri stores after validation; they outlive the history round
     * trip so onHistory can hand them, with reversalAmount, to handleReversal.
     */
    private String originalCode;
    private String callbackUri;
    private String reversalAmount;
    private boolean isNeedReturnData;
    /** Set while the history is asked for to find the transaction of a reversal request. */
    private boolean isReversal;

    private StartInteractor startInteractor;

    /**
     * Built through injection; the interactor serves the socket subscription, sending, phone
     * formatting and currency checks.
     */
    @Inject
    HomePresenter(StartInteractor startInteractor) {
        this.startInteractor = startInteractor;
    }

    @Override
    public void clearComponent() {
        Injector.getInstance().clearHomeComponent();
    }

    /**
     * Subscribes to the socket's responses; after an error the subscription is made again.
     */
    void setUpSocket() {
        // The selected user is read on each subscription, so a resubscription after an error uses
        // whoever is selected at that moment.
        User selectedUser = UserManager.load(context).getSelectedUser();
        startInteractor
                .subscribeOnSocket(selectedUser)
                .subscribe(new Observer<byte[]>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Kept in the presenter's compositeDisposable, so disposing it ends this
                        // subscription.
                        compositeDisposable.add(d);
                    }

                    @Override
                    public void onNext(byte[] response) {
                        onResponse(response);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Each error makes one new subscription before the view is reset, so later
                        // responses still reach onResponse.
                        setUpSocket();
                        handleSocketError(e);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * In the background (isBackground) the request goes out without the progress overlay.
     */
    void sendMCA(MCA mca, boolean isBackground) {
        // Background requests leave the keyboard and the overlay alone; requestUpdateHistory uses
        // this path and spins the toolbar logo instead.
        if (!isBackground) {
            getViewState().hideKeyboard();
            getViewState().showProgress(true);
        }
        // Socket settings are refreshed from the selected user before every send.
        startInteractor.updateSocketConfig(UserManager.load(context).getSelectedUser());
        // Nothing is returned here; the answer arrives later through the subscription from
        // setUpSocket.
        startInteractor.sendMcaRequest(mca);
    }

    /**
     * Asks for the history of the period chosen in the settings; the toolbar logo spins meanwhile.
     */
    void requestUpdateHistory() {
        // Requires a selected user with UI settings; the period sent is the settings' start and
        // end history dates.
        User user = UserManager.load(context).getSelectedUser();
        UISettings settings = user.getUiSettings();
        getViewState().homeProgress(true);
        sendMCA(McaFactory.generateMcaHistRq(context, user.getSourceId(), user.getPhone(),
                settings.getStartHistDate(), settings.getEndHistDate()), true);
    }

    private void onResponse(byte[] array) {
        // A null parse result, or one without McaInfRs, resets the reversal flag and both progress
        // indicators. An McaInfRs that holds no McaHistRs is ignored, and any progress stays
        // shown.
        MCA response = SocketManager.toMCA(array);
        if (response != null && response.getMcaInfRs() != null) {
            McaHistRs histRs = response.getMcaInfRs().getMcaHistRs();
            if (histRs != null) {
                // The log reads MsgHeadRs and its Status, so a history reply is expected to carry
                // both.
                L.i("Recieve response (McaInfRs, McaHistRs) StatusCode: "
                        + histRs.getMsgHeadRs().getStatus().getStatusCode() + ", StatusText: "
                        + histRs.getMsgHeadRs().getStatus().getStatusText());
                onHistory(histRs);
            }
        } else {
            isReversal = false;
            getViewState().homeProgress(false);
            getViewState().showProgress(false);
        }
    }

    private void onHistory(McaHistRs histRs) {
        // Both indicators stop whatever the status, since either the foreground reversal lookup or
        // the background refresh may have started them.
        getViewState().homeProgress(false);
        getViewState().showProgress(false);
        // Only the exact string "0" is success. Any other code, e.g. "5", shows StatusText in a
        // dialog and drops a pending reversal.
        if (STATUS_CODE_SUCCESS.equals(histRs.getMsgHeadRs().getStatus().getStatusCode())) {
            GOKApplication.updateHistoryCash(context, histRs.getHistTrnList());
            getViewState().updateHistory();
            getViewState().onUpdateHistoryCash();
            if (isReversal) {
                // Cleared before handleReversal, so a later history refresh does not start the
                // same reversal again.
                isReversal = false;
                handleReversal(originalCode, callbackUri, isNeedReturnData, TRANSACTION_REQUEST_CODE, reversalAmount);
            }
        } else {
            isReversal = false;
            getViewState().showDialog(histRs.getMsgHeadRs().getStatus().getStatusText());
        }
    }

    /**
     * Any socket failure drops a pending reversal and stops both progress indicators. Only
     * SocketException and ExpireDateException show a dialog; other errors end here without a
     * message.
     */
    private void handleSocketError(Throwable throwable) {
        isReversal = false;
        getViewState().homeProgress(false);
        getViewState().showProgress(false);
        if (throwable instanceof SocketException) {
            getViewState().showDialog(throwable.getMessage(), IDialogAction.SOCKET_ERROR, false);
        } else if (throwable instanceof ExpireDateException) {
            // Its ok (type 1) leads to the certificate renewal.
            getViewState().showDialog(throwable.getMessage(), IDialogAction.REACTIVATE_APP, false);
        }
    }

    /**
     * The dialogs' ok: template and reversal of the history's chosen transaction, a changed filter,
     * changed settings (also sent on every resume); the rest goes to the base screen.
     */
    public void onOk(int dialog, FragmentManager fragmentManager) {
        // The chosen transaction comes from a HistoryFragment in the container. If another
        // fragment sits there, trn is null and template and reversal do nothing.
        Fragment fragment = fragmentManager.findFragmentById(R.id.container);
        HistoryFragment history = fragment instanceof HistoryFragment ? (HistoryFragment) fragment : null;
        HistTrnRec trn = history != null ? history.getActionTrn() : null;

        switch (dialog) {
            case IDialogAction.TEMPLATE_TRANSACTION:
                if (trn != null) {
                    mpos(new TemplateAction(trn));
                }
                break;

            case IDialogAction.REVERSAL_TRANSACTION:
                if (trn != null) {
                    mpos(new ReversalAction(trn));
                }
                break;

            case IDialogAction.CHANGE_TRANSACTION_FILTER:
                getViewState().refreshFilterMenu();
                getViewState().updateHistory();
                break;

            case IDialogAction.TRANSACTION_DETAILS:
                break;

            // Refreshes the drawer text when a user is selected. The history fragment reapplies
            // the settings only while it has a view.
            case IDialogAction.CHANGE_SETTINGS: {
                User user = UserManager.load(context).getSelectedUser();
                if (user != null) {
                    getViewState().setTextInfo(getTextInfo(user));
                }
                if (history != null && history.getView() != null) {
                    history.onChangeSettings();
                }
                break;
            }

            default:
                // Types not handled above are passed back to the view's own ok handling.
                getViewState().superOnOk(dialog);
                break;
        }
    }

    /**
     * The payment screen takes this one's place.
     */
    private void mpos(TransactionAction action) {
        // The POS screen opens and this one finishes, so it is not left beneath the payment
        // screen.
        getViewState().showActivity(POSActivity.newIntent(context, action));
        getViewState().finish();
    }

    /**
     * The seller's name and the masked phone for the drawer's header.
     */
    private String getTextInfo(User user) {
        String sellerName = user.getParam(ParamNames.SELLER_NAME);
        // Phones of 10 or more characters are formatted by the interactor; shorter or null ones
        // are shown as stored.
        String phone = user.getPhone() != null && user.getPhone().length() >= 10
                ? startInteractor.formatPhone(user.getPhone()) : user.getPhone();
        // With no seller name, only the phone is shown; a seller "Kiosk" gives "Kiosk", a line
        // break, then the phone.
        return TextUtils.isEmpty(sellerName) ? phone : sellerName + "\n" + phone;
    }

    /**
     * An operation asked for by a deep link or another app: a sale (type=sale, or operationType
     * sale) or a return start the payment screen, a reversal first looks its transaction up in a
     * fresh history, dayclose and dayreport answer at once.
     */
    void processUri(OperationInfoInput inputData) {
        User user = UserManager.load(context).getSelectedUser();
        String amount = inputData.getAmount();
        String operationType = inputData.getOperationType();
        String type = inputData.getType();
        String phone = inputData.getPhone();
        String comment = inputData.getComment();
        String currency = inputData.getCurrency();

        // A non-empty type decides alone and operationType is never read. Only "sale" reaches the
        // payment screen, with a DeepLinkAction that skips the currency check and the stored
        // callback fields.
        if (!TextUtils.isEmpty(type)) {
            if (type.equals("sale")) {
                mpos(new DeepLinkAction(amount, currency, comment, phone));
            } else {
                notSupported(R.string.error_operation_type_not_supported);
            }
            return;
        }
        if (TextUtils.isEmpty(operationType)) {
            notSupported(R.string.error_operation_type_not_supported);
            return;
        }
        // dayclose and dayreport skip the currency check. A sale, return or reversal in a currency
        // the user cannot take stops here with a toast, before any field is stored.
        if (!startInteractor.isCurrencyValid(currency, user)
                && !operationType.equals("dayclose") && !operationType.equals("dayreport")) {
            notSupported(R.string.taxi_not_support_currency);
            return;
        }

        // Stored only after validation passes, so a rejected request leaves the previous
        // operation's values in place.
        originalCode = inputData.getOriginalCode();
        callbackUri = inputData.getCallbackUri();
        isNeedReturnData = inputData.isNeedReturnResultInApp();

        switch (operationType) {
            case "sale":
                // Sale and return open POSActivity for a result under TRANSACTION_REQUEST_CODE;
                // the return flag and callback URI travel in the intent.
                getViewState().showActivityForResult(POSActivity.newIntentWithUrl(context, isNeedReturnData,
                        new PayAction(amount, currency, comment, phone), callbackUri), TRANSACTION_REQUEST_CODE);
                break;
            case "return":
                getViewState().showActivityForResult(POSActivity.newIntentWithUrl(context, isNeedReturnData,
                        new RefundAction(amount, currency, comment, phone), callbackUri), TRANSACTION_REQUEST_CODE);
                break;
            case "reversal":
                // The reversal waits for a fresh history: the flag and amount stay set until
                // onHistory succeeds and calls handleReversal, or until a failure clears the flag.
                isReversal = true;
                reversalAmount = amount;
                // Unlike requestUpdateHistory, this uses the overload without the settings' dates
                // and shows the overlay, since isBackground is false.
                sendMCA(McaFactory.generateMcaHistRq(context, user.getSourceId(), user.getPhone()), false);
                break;
            case "dayclose":
            case "dayreport":
                // Answered at once with result code 0; no MCA request is sent for these.
                returnDataInServer(callbackUri, isNeedReturnData);
                break;
            default:
                notSupported(R.string.error_operation_type_not_supported);
                break;
        }
    }

    /**
     * Shows why and opens a clean home screen in place of this one.
     */
    private void notSupported(int messageId) {
        // The message is shown first, then a new home screen replaces this one.
        getViewState().showToast(messageId);
        getViewState().showActivity(NewHomeActivity.newIntent(context));
        getViewState().finish();
    }

    /**
     * The result goes back in the result intent, or is POSTed to the callback URL; then this
     * screen is done with the operation.
     */
    private void returnDataInServer(String url, boolean isNeedInApp) {
        // In-app callers get OperationInfo(0) as JSON in the result extra; no network call is
        // made.
        if (isNeedInApp) {
            Intent intent = new Intent();
            intent.putExtra(PayCheckFragment.INTENT_OPERATION_RESULT_INFO, new Gson().toJson(new OperationInfo(0)));
            getViewState().returnResult(intent);
        } else {
            // The body is built from the text "ResultCode=0", turned into hex and back into bytes,
            // and sent as octet-stream to the callback URL.
            RequestBody body = RequestBody.create(MediaType.parse("application/octet-stream"),
                    PayCheckFragment.hexStringToByteArray(PayCheckFragment.toHex("ResultCode=0")));
            ApiService.generateService(url)
                    .sendOperationInfo(body)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnTerminate(() -> {
                        getViewState().hideApp();
                        getViewState().finish();
                    })
                    .subscribe(
                            () -> Toast.makeText(context, context.getString(R.string.approved), Toast.LENGTH_SHORT).show(),
                            e -> L.e(e.getMessage()));
        }
    }

    /**
     * Overrides of the base presenter's hooks that forward straight to the view state.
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
