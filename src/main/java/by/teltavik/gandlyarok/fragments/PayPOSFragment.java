/*
 * Runs one card-reader transaction (purchase, refund, reversal, or configuration only) for a host
 * activity that implements INetAction, and acts as the reader's IPOSListener. Once the activity
 * exists, it builds the selected user's reader and starts it on the saved reader address. The
 * callbacks then follow a chain: connect; for SPm2 readers, control and/or info; EMV and currency
 * configuration when the user needs it; and finally pay. Card data from the reader is checked
 * against the user's card permissions, turned into an MCA authorization request, stored in a saved
 * TransactionInfo and passed to netAction.sendMCA. confirm, given the server reply, drives the
 * reader's confirm step, after which onConfirm or onFail chooses between signing, a confirmation
 * request, a cancel request, a status check or an error dialog.
 */
package by.teltavik.gandlyarok.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import by.teltavik.gandlyarok.GOKApplication;
import by.teltavik.gandlyarok.IDialogAction;
import by.teltavik.gandlyarok.INetAction;
import by.teltavik.gandlyarok.R;
import by.teltavik.gandlyarok.dialog.AskDialog;
import by.teltavik.gandlyarok.dialog.MessageDialog;
import by.teltavik.gandlyarok.model.ConfigAction;
import by.teltavik.gandlyarok.model.PayAction;
import by.teltavik.gandlyarok.model.RefundAction;
import by.teltavik.gandlyarok.model.ReversalAction;
import by.teltavik.gandlyarok.model.TransactionAction;
import by.teltavik.gandlyarok.model.TransactionActionFactory;
import by.teltavik.gandlyarok.model.TransactionInfo;
import by.teltavik.gandlyarok.model.User;
import by.teltavik.gandlyarok.model.UserManager;
import by.teltavik.gandlyarok.net.api.ConfirmType;
import by.teltavik.gandlyarok.net.api.McaFactory;
import by.teltavik.gandlyarok.net.api.model.CurrencyItem;
import by.teltavik.gandlyarok.net.api.model.HistTrnRec;
import by.teltavik.gandlyarok.net.api.model.Item;
import by.teltavik.gandlyarok.net.api.model.MCA;
import by.teltavik.gandlyarok.net.api.model.McaAuthRs;
import by.teltavik.gandlyarok.net.api.model.McaTrnRs;
import by.teltavik.gandlyarok.net.api.model.TrnSrvInf;
import by.teltavik.gandlyarok.screen.POSActivity;
import by.teltavik.gandlyarok.screen.SelectDeviceActivity;
import by.teltavik.gandlyarok.ui.EditorField;
import by.teltavik.spire.spm2.sdk.SPm2Reader;
import by.teltavik.spire.spm2.sdk.api.model.SPm2CardData;
import by.teltavik.spire.spm2.sdk.api.model.SPm2ConfigEviroment;
import by.teltavik.spire.spm2.sdk.api.model.SPm2DeviceInfo;
import by.teltavik.spire.spm2.sdk.api.model.SPm2ICData;
import by.teltavik.spire.spm2.sdk.api.model.SPm2PANData;
import by.teltavik.spire.spm2.sdk.api.model.SPm2PayEnviroment;
import by.teltavik.spire.spm2.sdk.api.model.SPm2SwipeData;
import by.teltavik.sunyard.vi218.sdk.Vi218Helper;
import by.teltavik.sunyard.vi218.sdk.Vi218Reader;
import by.teltavik.sunyard.vi218.sdk.api.model.Vi218ConfigEviroment;
import by.teltavik.sunyard.vi218.sdk.api.model.Vi218ICData;
import by.teltavik.sunyard.vi218.sdk.api.model.Vi218SwipeData;
import by.teltavik.transfer.bluetooth.BluetoothController;
import by.teltavik.transfer.mpos.CardData;
import by.teltavik.transfer.mpos.CardRangeValidatorResult;
import by.teltavik.transfer.mpos.ConfirmEnviroment;
import by.teltavik.transfer.mpos.DeviceInfo;
import by.teltavik.transfer.mpos.IICData;
import by.teltavik.transfer.mpos.IPOSListener;
import by.teltavik.transfer.mpos.POSPermission;
import by.teltavik.transfer.mpos.POSReader;
import by.teltavik.transfer.mpos.PayEnviroment;
import by.teltavik.transfer.mpos.exception.IncorrectAmountException;
import by.teltavik.utils.L;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class PayPOSFragment extends Fragment implements IPOSListener {

    private static final String MPOS_DEVICE_PREFIX = "GOK-";

    /**
     * Created once in onActivityCreated from the selected user's settings. It can stay null, and
     * next reports that case as an undefined reader type instead of starting.
     */
    private POSReader reader = null;

    /**
     * Built in onCreate, so it posts to the thread that runs the fragment's lifecycle. Reader
     * callbacks reach the UI and later flow steps through it, and onDestroy drops every pending
     * post.
     */
    private Handler handler = null;

    private RelativeLayout checkContainer = null;
    private TextView title = null;
    private TextView amount = null;
    private TextView cur = null;
    private TextView purpose = null;

    /**
     * The host activity, bound in onAttach; onFail and onConfirm also cast it to POSActivity for
     * check, sign and sendConfirm.
     */
    private INetAction netAction = null;

    /**
     * Card data from the latest onCardData, handed back to the reader in confirm and used by
     * onFail to build a chip cancel request; doPay clears it for each new attempt.
     */
    private CardData lastCD = null;
    /**
     * Server reply passed to confirm; onConfirm and onFail read its status to pick the outcome.
     * repay sets it to null, so a refused card never looks like a server answer.
     */
    private MCA      lastMca = null;

    /**
     * Non-null only while a card refused by its range rules awaits a retry. getPOSPermission then
     * narrows the next pay, and onCardData requires the same first six PAN digits; it is cleared
     * once a card is accepted.
     */
    private CardRangeValidatorResult lastCDVR = null;

    /**
     * Message for a card refused before any server request; while set, isCreateRepayMessage shows
     * it in place of the normal onConfirm or onFail outcome. Only doPay resets it.
     */
    private String repayMsg = null;

    /**
     * Counter handed over by the reader in onICError; continueAfterICError writes the user's
     * answer into it.
     */
    private AtomicInteger allowContinueAfterICError = null;

    /**
     * Stores the action as JSON under a key equal to its type, so that
     * TransactionActionFactory.instance(getArguments()) can rebuild the action wherever the flow
     * needs it.
     */
    public static PayPOSFragment newInstance(TransactionAction action) {

        Bundle b = new Bundle();

        b.putString(action.getType(), TransactionAction.toJson(action));

        PayPOSFragment fragment = new PayPOSFragment();

        fragment.setArguments(b);

        return fragment;

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        L.d("connect");

        L.d("onCreate " + getClass().getName());

        super.onCreate(savedInstanceState);

        // The fragment is retained across activity re-creation, so the reader, handler and
        // per-transaction fields survive; onActivityCreated's null check keeps a second reader
        // from being built then.
        setRetainInstance(true);

        handler = new Handler();

    }

    @Override
    public void onAttach(Context context) {

        super.onAttach(context);

        if (context instanceof INetAction) {
            this.netAction = (INetAction) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement" + INetAction.class.getSimpleName());
        }

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // Runs only on the first activity creation; on later re-creations the retained reader
        // keeps its connection and state.
        if (null == reader) {

            L.d("onActivityCreated " + getClass().getName());

            // The controller gets this fragment and SelectDeviceActivity as the activity it may
            // use to list devices.
            BluetoothController bluetoothController = new BluetoothController(this);

            bluetoothController.setClsDeviceListActivity(SelectDeviceActivity.class);

            reader = UserManager.load(getContext()).getSelectedUser().getReaderInstance(bluetoothController, this);

            // Posted rather than called directly, so next() runs after the current lifecycle call
            // has returned.
            handler.post(new Runnable() {
                @Override
                public void run() {

                    next();

                }
            });

        }

    }

    /**
     * Forwards activity results that the host receives to the reader, then shows the connecting
     * progress again while the reader continues; it does nothing while no reader exists.
     */
    public void activityResult(int requestCode, int resultCode, Intent data) {

        L.d(L.trace());

        if (null != reader) {

            L.d(L.trace());

            reader.transitActivityResult(requestCode, resultCode, data);

            netAction.setProgressMessage(getString(R.string.progress_connect_to_mpos));

            netAction.showProgress(true);
        }

    }

    @Override
    public void onDestroy() {

        // Pending posts, including the delayed restart in onConfig, are removed before the reader
        // stops, so none of them runs against a stopped reader.
        handler.removeCallbacksAndMessages(null);

        if (reader != null) {
            reader.stop();
        }

        super.onDestroy();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.f_pay_mpos, container, false);

        checkContainer = (RelativeLayout) v.findViewById(R.id.check_container);

        PayCheckFragment.correctWidth(checkContainer);

        title = (TextView) v.findViewById(R.id.title);
        amount = (TextView) v.findViewById(R.id.amount);
        cur = (TextView) v.findViewById(R.id.cur);
        purpose = (TextView) v.findViewById(R.id.purpose);

        refresh();

        return v;

    }

    /**
     * Fills the receipt header from the current action. Purchase and refund take amount, currency
     * and purpose from the action, reversal takes them from the original transaction record, and
     * configuration or any other action hides the header.
     */
    public void refresh() {

        TransactionAction transactionAction = TransactionActionFactory.instance(getArguments());

        if      (transactionAction instanceof PayAction) {

            PayAction pa = (PayAction)transactionAction;

            checkContainer.setBackgroundResource(R.drawable.check_bg_no_padding);

            title.setText(R.string.mpos_check_title);
            this.amount.setText(EditorField.toMaxCurrencyUnits(pa.getAmount(),2));
            this.cur.setText(pa.getCurrency());
            this.purpose.setText(pa.getPurpose());

        } else if (transactionAction instanceof RefundAction) {

            RefundAction ra = (RefundAction) transactionAction;

            checkContainer.setBackgroundResource(R.drawable.check_bg_no_padding);

            title.setText(R.string.mpos_check_title_refund);

            this.amount.setText(EditorField.toMaxCurrencyUnits(ra.getAmount(),2));
            this.cur.setText(ra.getCurrency());
            this.purpose.setText(ra.getPurpose());

        } else if (transactionAction instanceof ReversalAction) {

            ReversalAction ra = (ReversalAction) transactionAction;

            // Reversals use the blue receipt background; purchase and refund share the plain one.
            checkContainer.setBackgroundResource(R.drawable.check_bg_no_padding_blue);

            title.setText(R.string.mpos_check_title_reversal);

            HistTrnRec htr = ra.getReversalTrn();

            this.amount.setText(EditorField.toMaxCurrencyUnits(htr.getTrnInf().getCurAmt().getAmt(), 2));
            this.cur.setText(htr.getTrnInf().getCurAmt().getCurCode());
            this.purpose.setText(htr.getTrnInf().getPurpose());

        } else if (transactionAction instanceof ConfigAction) {

            checkContainer.setVisibility(View.GONE);

        } else {

            checkContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the connecting message first; when no reader could be built, it shows an error dialog
     * and never starts a connection.
     */
    public void next() {

        netAction.setProgressMessage(getString(R.string.progress_connect_to_mpos));

        if (null == reader) {

            MessageDialog.showNewInstance(getActivity(), getString(R.string.undefined_reader_type));

        } else {

            process();
        }

    }

    /**
     * Starts the reader on the address saved in the user's UI settings, the address that
     * onConnected stored on the last connection. onConfig calls this again after an SPm2 restart.
     */
    public void process() {

        User user = UserManager.load(getContext()).getSelectedUser();

        reader.start(user.getUiSettings().getPOSAddress());

        netAction.showProgress(true);
    }

    /**
     * Only completed messages reach the user. The text may be the name of a string resource: when
     * the lookup gives an id above zero, the localized string is shown, otherwise the raw message.
     */
    @Override
    public void onMessage(String message, boolean completed) {

        L.d(message);

        if (completed) {

            int id = L.getStringResourceIdByName(getContext(), message);

            String errorMessage = (id > 0) ? getString(id) : message;

            MessageDialog.showNewInstance(getActivity(), getDlgLayId(false), errorMessage, IDialogAction.MPOS_MESSAGE, true);
        }

    }

    @Override
    public void onMessageLogged(String message) {
        L.i(message);
    }

    /**
     * When storeDevFirmware reports a change that needs a restart, the reader is stopped, the
     * timer cancelled and the user asked to restart the app; otherwise the report is only logged.
     */
    @Override
    public void onFirmwareRezult(String lastFirmware) {
        L.d(lastFirmware);
        if (storeDevFirmware(lastFirmware)) {
            reader.stop();
            netAction.cancelTimer();
            MessageDialog.showNewInstance(getActivity(), R.layout.d_message, getString(R.string.restart_app), IDialogAction.REASTART_APP, false);
        }
    }

    /**
     * Runs on the handler. SPm2 readers go on to control or info, which end in useMPOS through
     * onControl and onInfo; other readers go straight to useMPOS.
     */
    @Override
    public void onConnected(final String address) {

        L.d("connect");

        handler.post(new Runnable() {
            @Override
            public void run() {

                netAction.showProgress(true);

                UserManager userManager = UserManager.load(getContext());
                User user = userManager.getSelectedUser();

                if (reader instanceof SPm2Reader) {

                    // The pause applies only to SPm2 when the reader address differs from the
                    // saved one or when configuration or currency data must be updated.
                    if ((address != null && !address.equals(user.getUiSettings().getPOSAddress()))
                            || user.isNeedUpdateEmvConfig() || user.isNeedUpdateCurrencyData()) {

                        try {

                            L.d("connect bt delay");
                            // Holds the handler thread for one second before the next reader
                            // command; an interruption is only logged and the flow goes on.
                            Thread.sleep(1000);

                        } catch (InterruptedException ex) {
                            L.e(ex);
                        }
                    }
                }

                // Saved before any further step, so a later process() reconnects to this reader.
                user.getUiSettings().setPOSAddress(address);

                userManager.save(getContext());

                if (reader instanceof SPm2Reader) {

                    // isControllAllow picks control(); onControl then requests info after 500 ms,
                    // so both SPm2 paths reach onInfo.
                    if (user.isControllAllow())
                        ((SPm2Reader)reader).control();
                    else
                        reader.info();

                } else {
                    useMPOS(user);
                }
            }
        });

    }

    /**
     * Either pushes configuration to the reader, which answers through onConfig and onProgress, or
     * pays at once when the user needs no update.
     */
    private void useMPOS(User user) {

        L.d("useMPOS " + getClass().getName());

        if (user.isNeedUpdateEmvConfig() || user.isNeedUpdateCurrencyData()) {
            netAction.setProgressMessage(getString(R.string.progress_update_config));

            // Vi218 gets the user's reader type on both the reader and the shared helper before
            // the configuration bundle of AIDs, CAPK bytes, currency and country codes and common
            // EMV data is sent.
            if (reader instanceof Vi218Reader) {
                ((Vi218Reader) reader).setReaderType(user.getReaderType());
                Vi218Helper.getInstance().setReaderType(user.getReaderType());
                reader.config(new Vi218ConfigEviroment(
                        user.getAIDsConfig(),
                        user.getCAPKsConfigBytes(),
                        user.getCurrencyCodeConfig(),
                        user.getCountryCodeConfig(),
                        user.getCommonEMV_1_5_6()));
            } else {
                // Non-Vi218 readers get CAPKs as strings together with currencies and AIDs.
                reader.config(new SPm2ConfigEviroment(user.getCAPKsConfigStrings(), user.getCurrencies(), user.getAIDs()));
            }
        } else {
            doPay(user);
        }
    }

    /**
     * Hides the progress through the handler and asks, with MPOS_CONNECT_FAIL, whether to retry;
     * the dialog is opened directly on the calling thread.
     */
    @Override
    public void onFailConnected(final String hardwareAddress) {

        handler.post(new Runnable() {
            @Override
            public void run() {

                netAction.showProgress(false);

            }
        });

        AskDialog.showNewInstance(getActivity(), getString(R.string.mpos_fail_connect), getString(R.string.action_yes), getString(R.string.action_no), IDialogAction.MPOS_CONNECT_FAIL);

    }

    /**
     * Every disconnect hides the progress, but only a user-initiated one opens the retry question.
     */
    @Override
    public void onDisconnected(final boolean byUser) {

        L.d("disconnect, userAction = " + byUser);

        handler.post(new Runnable() {
            @Override
            public void run() {

                netAction.showProgress(false);

            }
        });

        if (byUser) {
            AskDialog.showNewInstance(getActivity(), getString(R.string.mpos_user_disconnect), getString(R.string.action_yes), getString(R.string.action_no), IDialogAction.MPOS_CONNECT_FAIL);
        }

    }

    /**
     * Receives card data, applies the card range rules (SPm2 only), builds the MCA authorization
     * request that fits both the card data type and the action type, and then saves and sends it
     * on the handler.
     */
    @Override
    public void onCardData(CardData cardData) {

        L.d("onCardData " + getClass().getName());

        L.d(cardData.toString());

        this.lastCD = cardData;

        handler.post(new Runnable() {
            @Override
            public void run() {

                netAction.showProgress(false);
            }
        });

        // Range rules apply only to SPm2 card data; Vi218 data goes straight to request building.
        if (cardData instanceof SPm2CardData) {

            if (lastCDVR == null) {

                User user = UserManager.load(getContext()).getSelectedUser();

                // First read of this attempt: the first six PAN digits are checked against the
                // user's card permissions.
                lastCDVR = CardRangeValidatorResult.instance(user.getCardPermissions(), cardData.getPanStartSix());

                // Inside the range, a card is refused when it is a contact chip with chip
                // deprecated, contactless with contactless deprecated, any magnetic swipe with
                // magstripe deprecated, or a fallback swipe with fallback deprecated.
                if (lastCDVR.isInRange())
                    if (  (   (cardData instanceof SPm2ICData)
                            &&
                            (
                                    (lastCDVR.isDeprecateChip() && ! ((SPm2ICData)cardData).isContactless())                          ||
                                            (lastCDVR.isDeprecateContactless() && ((SPm2ICData)cardData).isContactless())
                            )
                    )
                            ||
                            (  (cardData instanceof SPm2SwipeData)
                                    &&
                                    (
                                            lastCDVR.isDeprecateMagStripe()
                                                    ||
                                                    (lastCDVR.isDeprecateFallback() && ((SPm2SwipeData)cardData).isFallBack())
                                    )
                            )
                    ) {

                        String message = getString(R.string.mpos_card_range_limited);

                        // Contact-chip reads add the do_not_forgot_remove text to the refusal
                        // message.
                        boolean isVisa = (cardData instanceof SPm2ICData) && !((SPm2ICData)cardData).isContactless();

                        // repay declines at the reader through confirm(false), keeping lastCDVR,
                        // so the next pay is narrowed by getPOSPermission.
                        repay(isVisa ? message + getString(R.string.do_not_forgot_remove) : message);

                        return;

                    }

            } else {
                // Retry after a refusal: a card with other leading digits is refused again; the
                // same card falls through and is accepted.
                if (!lastCDVR.equalsPan(cardData.getPanStartSix())) {
                    repay(getString(R.string.mpos_another_card));
                    return;
                }
            }

        }

        // From here on the card is accepted, so the retry restrictions no longer apply.
        lastCDVR = null;

        TransactionAction transactionAction = TransactionActionFactory.instance(getArguments());

        L.w("" + transactionAction);

        // For a reversal, amount, purpose and phone stay null; toRevesalMcaAuthRq later fills the
        // request from the original transaction.
        boolean isRefund = transactionAction instanceof RefundAction;

        String amount = null;
        String purpose = null;
        String phone = null;

        if      (transactionAction instanceof PayAction) {

            PayAction pa = (PayAction) transactionAction;

            amount  = pa.getAmount();
            purpose = pa.getPurpose();
            phone   = pa.getPhone();

        } else if (isRefund) {

            RefundAction ra = (RefundAction) transactionAction;

            amount  = ra.getAmount();
            purpose = ra.getPurpose();
            phone   = ra.getPhone();
        }

        User user = UserManager.load(getContext()).getSelectedUser();

        MCA mca = null;

        // Branch order matters: Vi218 types first, then any SPm2 data for a reversal, which is
        // sent as a PAN-only request with no expiry, and only then the specific SPm2 chip, swipe
        // and PAN types.
        if      (cardData instanceof Vi218ICData) {

            Vi218ICData cd = ((Vi218ICData)cardData);

            mca = McaFactory.generateIC3DesMcaAuthRq(getContext(),
                    user.getReaderType(), user.getReaderSN(),
                    user.getSourceId(), user.getPhone(),
                    amount,
                    user.getCurrency().getCurrencyCode(),
                    purpose, phone, String.valueOf(user.getTrnCounter()),
                    cd.getData1(), cd.getData2(), cd.isContactless());

        } else if (cardData instanceof Vi218SwipeData) {

            Vi218SwipeData sd = ((Vi218SwipeData)cardData);

            mca = McaFactory.generateStripeMcaAuthRq(getContext(),
                    user.getReaderType(), user.getReaderSN() ,
                    user.getSourceId(), user.getPhone(),
                    amount,
                    user.getCurrency().getCurrencyCode(),
                    purpose, phone, String.valueOf(user.getTrnCounter()),
                    sd.getTracks(), sd.getShortPan(), sd.getPin(), false, sd.isFallBack());

        } else if (cardData instanceof SPm2CardData && (transactionAction instanceof ReversalAction)) {

            mca = McaFactory.generatePanMcaAuthRq(getContext(),
                    user.getReaderType(), user.getReaderSN(),
                    user.getSourceId(), user.getPhone(),
                    amount,
                    user.getCurrency().getCurrencyCode(),
                    purpose, phone, String.valueOf(user.getTrnCounter()),
                    ((SPm2CardData)cardData).getPan(), null);

        } else if (cardData instanceof SPm2ICData) {

            SPm2ICData cd = ((SPm2ICData)cardData);

            mca = McaFactory.generateICPlainWitchStripeMcaAuthRq(getContext(),
                    user.getReaderType(), user.getReaderSN(),
                    user.getSourceId(), user.getPhone(),
                    amount,
                    user.getCurrency().getCurrencyCode(),
                    purpose, phone, String.valueOf(user.getTrnCounter()),
                    cd.getField55(), cd.getPin(), cd.getShortPan(),
                    cd.getTrack2(), cd.isContactless(), cd.isContactlessEMV());

        } else if (cardData instanceof SPm2SwipeData) {

            SPm2SwipeData sd = ((SPm2SwipeData)cardData);

            mca = McaFactory.generateStripeMcaAuthRq(getContext(),
                    user.getReaderType(), user.getReaderSN(),
                    user.getSourceId(), user.getPhone(),
                    amount,
                    user.getCurrency().getCurrencyCode(),
                    purpose, phone, String.valueOf(user.getTrnCounter()),
                    sd.getTrack2(), sd.getShortPan(), sd.getPin(), false, sd.isFallBack());

        } else if (cardData instanceof SPm2PANData) {

            // This path is logged as an unsupported function but still builds a PAN request that
            // includes the expiry.
            L.w("Try to use unsupported function: " + L.trace());

            SPm2PANData pd = ((SPm2PANData)cardData);

            mca = McaFactory.generatePanMcaAuthRq(getContext(),
                    user.getReaderType(), user.getReaderSN(),
                    user.getSourceId(), user.getPhone(),
                    amount,
                    user.getCurrency().getCurrencyCode(),
                    purpose, phone, String.valueOf(user.getTrnCounter()),
                    pd.getPan(), pd.getExpiry());

        }

        TransactionInfo transactionInfo;

        if (transactionAction instanceof ReversalAction) {

            ReversalAction ra = (ReversalAction) transactionAction;

            // Reversals wrap whichever request was built, using the original transaction record.
            mca = McaFactory.toRevesalMcaAuthRq(mca, ra.getReversalTrn());

            transactionInfo = new TransactionInfo(TransactionInfo.Type.Reversal);

        } else {

            transactionInfo = new TransactionInfo(isRefund? TransactionInfo.Type.Return: TransactionInfo.Type.Purchase);

            if (isRefund) {

                // Refunds reuse the purchase request and only overwrite its transaction type with
                // "Return".
                mca.getMcaTrnRq().getMcaAuthRq().getTrnInf().setTrnType("Return");

            }

        }

        // Effectively final copies for the Runnable below, since transactionInfo and mca are
        // reassigned above.
        TransactionInfo ti = transactionInfo;
        MCA mcaF           = mca;

        handler.post(new Runnable() {
            @Override
            public void run() {

                // The request is attached to the transaction info and saved before sendMCA, so the
                // stored transaction already holds the request when the network step starts.
                ti.setRq(mcaF);

                UserManager userManager = UserManager.load(getContext());

                userManager.setTransactionInfo(ti);

                userManager.save(getContext());

                netAction.sendMCA(mcaF, false);

                GOKApplication.addToHistoryCash(getActivity().getApplicationContext(), mcaF.getMcaTrnRq().getMcaAuthRq());

            }
        });

    }

    /**
     * Records the refusal message and declines at the reader with no server reply; the reader's
     * following onConfirm or onFail then shows repayMsg.
     */
    private void repay(String message) {

        L.d("cancel, need repay " + message);

        this.repayMsg = message;

        confirm(false, null, null);

    }

    /**
     * SPm2 readers record their firmware version in the saved UI settings; every reader then
     * continues to useMPOS after 500 ms.
     */
    @Override
    public void onInfo(DeviceInfo info) {

        L.i(info.toString());

        UserManager userManager = UserManager.load(getContext());

        User u = userManager.getSelectedUser();

        if (info instanceof SPm2DeviceInfo) {

            u.getUiSettings().setFwVersion(((SPm2DeviceInfo)info).getVersion());
            userManager.save(getContext());
        }

        final User user = u;

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                useMPOS(user);

            }
        }, 500);

    }

    /**
     * Only SPm2 readers go on; info() after 500 ms leads to onInfo and from there to configuration
     * or pay.
     */
    @Override
    public void onControl() {

        if (reader instanceof SPm2Reader)
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    reader.info();
                }
            }, 500);

    }

    /**
     * Order of checks: a pending refusal message wins; a missing or finishing activity stops here;
     * otherwise the server reply in lastMca decides between a status check, a chip cancel request,
     * or a retry question.
     */
    @Override
    public void onFail(String message, boolean icFailure) {

        L.i("fail " + message);

        if (isCreateRepayMessage()) {

            return;

        } else if (getActivity() == null) {
            L.w("Activity is null " + L.trace());
        } else if (getActivity().isFinishing()) {

            // Do nothing

        } else {

            // The reader timer is stopped before any outcome is shown.
            netAction.cancelTimer();

            String errorMessage = getString(R.string.mpos_fail);

            if (null != lastMca) {

                if     (null != lastMca.getMcaTrnRs()) {
                    final McaAuthRs mcaAuthRs = lastMca.getMcaTrnRs().getMcaAuthRs();
                    if (null != mcaAuthRs) {
                        // "0" is the status that onConfirm handles as approved; any other code
                        // sends the user to the host's check step instead of the retry dialog.
                        if (!"0".equals(mcaAuthRs.getMsgHeadRs().getStatus().getStatusCode())) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {

                                    netAction.showProgress(false);

                                    POSActivity a = (POSActivity) netAction;

                                    a.check();
                                }
                            });
                            return;
                        } else {
                            // An approved reply followed by a contact-chip failure, with no
                            // pending range refusal, is cancelled at the server using the card's
                            // field 55, and the saved transaction is marked as cancelled by the
                            // customer.
                            if (icFailure && (lastCD instanceof IICData)) {
                                final IICData cd = (IICData) lastCD;
                                if (!cd.isContactless() && null == lastCDVR) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {

                                            UserManager userManager = UserManager.load(getActivity());

                                            User user = userManager.getSelectedUser();

                                            MCA mca = McaFactory.generateMcaCancelRq(
                                                    getActivity(),
                                                    user.getSourceId(), user.getPhone(),
                                                    user.getReaderType(), user.getReaderSN(),
                                                    mcaAuthRs.getSrvTrnId(),
                                                    cd.getField55());

                                            TransactionInfo ti = userManager.getTransactionInfo();

                                            ti.setCustomerCancel(true);

                                            userManager.setTransactionInfo(ti);

                                            userManager.save(getContext());

                                            netAction.sendMCA(mca, false);
                                        }
                                    });

                                    return;

                                }
                            }
                        }
                    }
                } else if (null != lastMca.getStatus()) {
                    // With no transaction response but a status, the message becomes two newlines,
                    // the status text, then the pay_fail text, replacing the default.
                    errorMessage = "\n\n" + lastMca.getStatus().getStatusText() + getString(R.string.pay_fail);
                }
            }

            AskDialog.showNewInstance(getActivity(), errorMessage, getString(R.string.action_yes), getString(R.string.action_no), IDialogAction.MPOS_TRANSACTION_FAIL);
        }

    }

    /**
     * Marks the user's configuration as updated and saves it, then continues: SPm2 readers restart
     * and are started again by process() after 18 seconds, while other readers pay at once.
     */
    @Override
    public void onConfig(String message) {

        L.d("onConfig " + getClass().getName());
        L.d(L.trace() + "\n" + message);

        UserManager userManager = UserManager.load(getContext());

        final User user = userManager.getSelectedUser();

        user.updateConfig();

        userManager.save(getContext());

        handler.post(new Runnable() {
            @Override
            public void run() {

                if (reader instanceof SPm2Reader) { // Restart selected only for SPm2

                    netAction.showProgress(true);
                    netAction.setProgressMessage(getString(R.string.progress_restart));

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            process();

                        }
                    }, 18 * 1000); // wait for SPm2 restart

                } else {

                    doPay(user);

                }
            }
        });

    }

    /**
     * Posted to the handler so the progress text changes on the UI thread; for example, 42.5
     * becomes " 42.50%." in the default locale's number format.
     */
    @Override
    public void onProgress(final boolean isFinally, final float percent) {

        handler.post(new Runnable() {
            @Override
            public void run() {

                netAction.setProgressMessage(isFinally ? getString(R.string.progress_update_config_complete) :
                        (getString(R.string.progress_update_config_progress) + String.format(" %.2f%%.", percent)));

            }
        });

    }

    /**
     * The operation name is only logged; the host timer always shows the follow-instruction text.
     */
    @Override
    public void onStartTimer(int seconds, String operation) {

        L.d("start timer: " + operation + ", wait " + seconds + " sec");

        netAction.startTimer(seconds, getString(R.string.mpos_follow_instruction));

    }

    @Override
    public void onCancelTimer() {

        netAction.cancelTimer();

    }

    /**
     * Returns true only when an activity exists, is not finishing and a refusal message is
     * pending, after showing that message as a retry question. repayMsg stays set until doPay, so
     * both onConfirm and onFail keep taking this path.
     */
    private boolean isCreateRepayMessage() {

        boolean result = false;

        if (getActivity() == null) {

            L.w("Activity is null " + L.trace());

        } else if (null != repayMsg && !getActivity().isFinishing()) {

            netAction.cancelTimer();

            AskDialog.showNewInstance(getActivity(), repayMsg, IDialogAction.MPOS_TRANSACTION_FAIL);

            result = true;
        }

        return result;

    }

    /**
     * Called once the reader finished its confirm step. On the handler it hides progress, stops a
     * Vi218 reader, and turns the server reply in lastMca into the next host action.
     */
    @Override
    public void onConfirm() {

        L.d("onConfirm " + getClass().getName());

        if (isCreateRepayMessage()) {

            return;

        } else {

            handler.post(new Runnable() {
                @Override
                public void run() {

                    netAction.showProgress(false);

                    if (reader instanceof Vi218Reader) {
                        reader.stop();
                    }

                    if     (null != lastMca) {

                        if     (null != lastMca.getMcaTrnRs()) {

                            final McaAuthRs mcaAuthRs = lastMca.getMcaTrnRs().getMcaAuthRs();

                            if (null != mcaAuthRs) {

                                if      ("0".equals(mcaAuthRs.getMsgHeadRs().getStatus().getStatusCode())) {

                                    boolean isReversal = TransactionActionFactory.instance(getArguments()) instanceof ReversalAction;

                                    // Non-reversal with confirm type None: the app sends a
                                    // confirmation request itself through POSActivity.sendConfirm.
                                    if (!isReversal && ConfirmType.None.toString().equalsIgnoreCase(mcaAuthRs.getConfirmType())) {

                                        UserManager userManager = UserManager.load(getActivity());

                                        User user = userManager.getSelectedUser();

                                        MCA m = McaFactory.generateMcaConfirmRq(getActivity(),
                                                user.getSourceId(), user.getPhone(),
                                                user.getReaderType(), user.getReaderSN(),
                                                mcaAuthRs.getSrvTrnId());

                                        if (netAction instanceof POSActivity) {
                                            L.d("((POSActivity) netAction).sendConfirm(mca) " + getClass().getName());
                                            ((POSActivity) netAction).sendConfirm(m);
                                        } else {
                                            L.e("Wrong internal logic\n" + L.traces());
                                        }

                                    } else if (!isReversal && !ConfirmType.CustConfirm.toString().equalsIgnoreCase(mcaAuthRs.getConfirmType())) {

                                        MessageDialog.showNewInstance(getActivity(), "ConfirmType \"" + mcaAuthRs.getConfirmType() + "\" " + getString(R.string.is_unsupported_now), IDialogAction.TRANSACTION_ERROR, false);

                                    } else {

                                        // Reached by CustConfirm and by every approved reversal,
                                        // whatever its confirm type: the host collects the
                                        // signature.
                                        if (netAction instanceof POSActivity) {

                                            POSActivity a = (POSActivity) netAction;

                                            a.sign(mcaAuthRs, isReversal);

                                        } else {
                                            L.e("Wrong internal logic\n" + L.traces());
                                        }

                                    }

                                } else {

                                    // Declined replies with certain status codes go to the host's
                                    // check step; any other code shows the server's status text.
                                    if (needCheck(mcaAuthRs)) {

                                        POSActivity a = (POSActivity) netAction;

                                        a.check();
                                    } else {

                                        MessageDialog.showNewInstance(getActivity(), getDlgLayId(false), mcaAuthRs.getMsgHeadRs().getStatus().getStatusText(), IDialogAction.TRANSACTION_ERROR, false);

                                    }

                                }

                            } else {
                                L.e("Wrong server api logic:\n" + L.traces());
                            }

                        } else if (null != lastMca.getStatus()) {

                            MessageDialog.showNewInstance(getActivity(), getDlgLayId(false), lastMca.getStatus().getStatusText(), IDialogAction.TRANSACTION_ERROR, false);
                        }
                    }

                }
            });

        }

    }

    /**
     * Parses the status code as an int and matches it against a fixed list: "117" gives true, "5"
     * gives false, and a non-numeric code is logged and gives false.
     */
    private boolean needCheck(McaAuthRs mcaAuthRs) {

        try {

            int statusCode =  Integer.parseInt(mcaAuthRs.getMsgHeadRs().getStatus().getStatusCode());

            int[] needToCheckStatusCodes = new int[] {100, 117, 909};

            for (int needToCheckStatusCode: needToCheckStatusCodes)
                if (needToCheckStatusCode == statusCode) return true;

        } catch (NumberFormatException ex) {

            L.e(ex);
        }

        return false;
    }

    @Override
    public void onRemoveCard() {

        netAction.setProgressMessage(getString(R.string.remove_card));

    }

    @Override
    public void onKey() {
        L.i("key updated");
    }

    @Override
    public void onSingleCommand() {
        L.i("single command complete");
    }

    /**
     * Keeps the reader's counter for continueAfterICError and, on the handler, stops the timer and
     * asks the user with READ_IC_ERROR.
     */
    @Override
    public void onICError(AtomicInteger allowContinueAfterICError) {
        L.i("IC Error");

        this.allowContinueAfterICError = allowContinueAfterICError;

        handler.post(new Runnable() {
            @Override
            public void run() {
                netAction.cancelTimer();
                AskDialog.showNewInstance(getActivity(), getString(R.string.mpos_ic_error), getString(R.string.action_yes), getString(R.string.action_no), IDialogAction.READ_IC_ERROR);
            }
        });
    }

    /**
     * Writes 1 to allow and -1 to refuse into the counter from the last onICError; before any IC
     * error it does nothing.
     */
    @Deprecated
    public synchronized void continueAfterICError(boolean allowContinue) {
        if (null != allowContinueAfterICError) {
            allowContinueAfterICError.set(allowContinue?1:-1);
        }
    }

    /**
     * Starts from the user's device permissions; after a range refusal it also turns off chip
     * and/or contactless and, when magstripe without PIN is allowed, the PIN for swipe.
     */
    private POSPermission getPOSPermission(User user) {

        POSPermission result = POSPermission.instance(user.getDevicePermissions());

        if (null != lastCDVR) {
            if (lastCDVR.isDeprecateChip()) {
                result.deprecateChip();
            }
            if (lastCDVR.isDeprecateContactless()) {
                result.deprecateContactless();
            }
            if (lastCDVR.isAllowMagStripeWithoutPIN()) {
                result.deprecatePinForStripe();
            }
        }

        return result;
    }

    /**
     * Starts one pay attempt and resets the per-attempt state. lastCDVR is left alone, so a retry
     * after a refusal keeps its restrictions; a configuration-only action hands control back to
     * the host via next(this).
     */
    private void doPay(User user) {

        L.d("doPay " + getClass().getName());

        this.allowContinueAfterICError = null;
        this.lastCD = null;
        this.lastMca = null;
        this.repayMsg = null;

        TransactionAction transactionAction = TransactionActionFactory.instance(getArguments());

        if      (transactionAction instanceof ConfigAction) {

            this.netAction.showProgress(false);
            this.netAction.next(this);

        } else {

            String amount;

            if      (transactionAction instanceof ReversalAction) {
                // A reversal pays the amount of the original transaction, not an amount from the
                // action.
                amount = (((ReversalAction)transactionAction).getReversalTrn().getTrnInf().getCurAmt().getAmt());
            } else if (transactionAction instanceof RefundAction) {

                RefundAction ra = (RefundAction) transactionAction;

                amount = ra.getAmount();

            } else {
                // Any action that is not a reversal, refund or configuration is cast to PayAction.
                PayAction pa = (PayAction)transactionAction;
                amount = pa.getAmount();
            }

            // Every ".00" is removed before the amount reaches the reader: "15.00" becomes "15",
            // while "12.50" is left unchanged.
            amount = amount.replaceAll("\\.00","");

            if (reader instanceof Vi218Reader) {
                // Vi218 takes the generic environment with the user's card permissions; other
                // readers get SPm2PayEnviroment with currency id and exponent, source id, common
                // AID data and AIDs.
                reader.pay(new PayEnviroment(amount, getType(transactionAction), getPOSPermission(user), user.getCardPermissions()));
            } else {

                try {

                    CurrencyItem currency = user.getCurrency();

                    reader.pay(SPm2PayEnviroment.instace(amount,
                            currency.getCurrencyId(),
                            currency.getCurrencyExponent(),
                            user.getSourceId(),
                            null,
                            null,
                            SPm2PayEnviroment.getCommon(user.getAIDsCommons(), user.getSourceId()),
                            user.getAIDs(),
                            getType(transactionAction),
                            getPOSPermission(user)));

                } catch (IncorrectAmountException ex) {
                    // An amount the SPm2 environment rejects ends the attempt: the timer and
                    // progress stop and an incorrect-amount message is shown.
                    L.e(ex);

                    netAction.cancelTimer();
                    netAction.showProgress(false);

                    MessageDialog.showNewInstance(getActivity(), getString(R.string.incorrect_amount), IDialogAction.INCORRECT_DATA, false);
                }
            }
        }

    }

    @Override
    public void onPrint(boolean printed) {

    }

    /**
     * Stores the server reply, then on the handler saves the reply's CVM type and first cheque
     * card item into the transaction info and passes the card data, decision, reason and action
     * code to the reader. From repay, lastMca is null, so nothing is saved and the action code
     * stays null.
     */
    public void confirm(boolean accepted, String reason, MCA lastMca) {

        L.d("confirm " + getClass().getName());

        this.lastMca = lastMca;

        if (null != reader) {

            handler.post(new Runnable() {
                @Override
                public void run() {

                    netAction.showProgress(true);

                    String cvmResult = null;

                    if (null != PayPOSFragment.this.lastMca){

                        McaTrnRs mca = PayPOSFragment.this.lastMca.getMcaTrnRs();

                        if (null != mca) {

                            McaAuthRs authRs = mca.getMcaAuthRs();

                            if (null != authRs) {

                                TrnSrvInf trnSrvInf = authRs.getTrnSrvInf();

                                if (null != trnSrvInf) {

                                    cvmResult = trnSrvInf.getActionCode();

                                    String chequeCardItemName = null, chequeCardItemValue = null, cvmType = trnSrvInf.getCVMType();

                                    if (null != trnSrvInf.getChequeCardItems()) {
                                        List<Item> items = trnSrvInf.getChequeCardItems().chequeCardItems();
                                        // Only the first cheque card item is kept; an empty list
                                        // leaves the name and value null.
                                        if (!items.isEmpty()) {
                                            Item item = items.get(0);
                                            chequeCardItemName = item.getName();
                                            chequeCardItemValue = item.getValue();
                                        }
                                    }

                                    L.d("CVMType: " + cvmType + ", " + chequeCardItemName + ", " + chequeCardItemValue);

                                    UserManager userManager = UserManager.load(getContext());

                                    TransactionInfo transactionInfo = userManager.getTransactionInfo();

                                    transactionInfo.cvmType = cvmType;
                                    transactionInfo.chequeCardItemName = chequeCardItemName;
                                    transactionInfo.chequeCardItemValue = chequeCardItemValue;

                                    userManager.setTransactionInfo(transactionInfo);

                                    userManager.save(getContext());

                                }

                            }

                        }
                    }

                    reader.confirm(new ConfirmEnviroment(PayPOSFragment.this.lastCD, accepted, reason, cvmResult));

                }
            });

        } else {
            L.e("Object reader is null.");
        }

    }

    /**
     * Maps the action to the reader's transaction type; anything that is neither reversal nor
     * refund becomes PAY, with an error logged if it is not a PayAction either.
     */
    private PayEnviroment.Type getType(TransactionAction transactionAction) {

        PayEnviroment.Type result = null;

        if      (transactionAction instanceof ReversalAction) {
            result = PayEnviroment.Type.REVERSAL;
        } else if (transactionAction instanceof RefundAction) {
            result = PayEnviroment.Type.REFUND;
        } else {
            if (!(transactionAction instanceof PayAction)) {
                L.e("Wrong action type.\n" + L.traces());
            }
            result = PayEnviroment.Type.PAY;
        }

        return result;
    }

    /**
     * Maps the reported firmware to a family name ("Vi218_1.5.6" when it contains "Vi218_1.5.",
     * else "Vi218_1.1.0") and stores both full and family names. It returns true when a stored
     * family changes, or on the first report when the family is 1.5; for example, a stored 1.1.0
     * family and a 1.5 report give true.
     */
    private boolean storeDevFirmware(String lastFirmware) {

        boolean result = false;

        if (lastFirmware == null)
            return result;

        String firmwareName = "Vi218_1.1.0";

        SharedPreferences sharedPreferences = getContext().getSharedPreferences("by.teltavik.gandlyarok", Context.MODE_PRIVATE);

        if (lastFirmware.contains("Vi218_1.5.")) {
            firmwareName = "Vi218_1.5.6";
        }

        String firmwareNameFull = sharedPreferences.getString("vi218FirmwareVersionFull", null);

        // The full firmware string is written whenever none is stored or it differs from the
        // stored one.
        if (null == firmwareNameFull || 0 >= firmwareNameFull.length()) {
            sharedPreferences.edit().putString("vi218FirmwareVersionFull", lastFirmware).commit();
        } else if (!lastFirmware.equals(firmwareNameFull)){
            sharedPreferences.edit().putString("vi218FirmwareVersionFull", lastFirmware).commit();
        }

        String currentFirmware = sharedPreferences.getString("vi218FirmwareVersion", null);

        if (null == currentFirmware) {
            sharedPreferences.edit().putString("vi218FirmwareVersion", firmwareName).commit();
            if (firmwareName.contains("Vi218_1.5.")) {
                result = true;
            }
        } else if (0 < currentFirmware.length() && !firmwareName.equals(currentFirmware)){
            sharedPreferences.edit().putString("vi218FirmwareVersion", firmwareName).commit();
            result = true;
        }

        return result;
    }

    /**
     * Returns R.layout.d_message for either argument value.
     */
    private int getDlgLayId(boolean errorBackground) {
        return R.layout.d_message;
    }

}
