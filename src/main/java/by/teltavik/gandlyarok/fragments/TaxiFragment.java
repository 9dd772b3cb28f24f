/*
 * Connects the app's card-payment screen to a device reached over Bluetooth. When the selected
 * user is a taxi user, it builds a TaxDevice on a BluetoothController, starts it, and on
 * connection runs a TaxController, after which the device calls back with pay, refund, reversal or
 * check-copy requests. Each request is checked against the user's currency and the stored
 * transaction history, then handed to the host activity through INetAction; a failed check answers
 * the device at once and keeps an error text. When the card operation ends, payResult or payCancel
 * reports to the device, and onTaxConfirm stops it and either forwards a pending MCA confirmation
 * or lets next choose the error dialog, exit or check screen.
 */
package by.teltavik.gandlyarok.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import by.teltavik.beltax.sdk.ITaxListener;
import by.teltavik.beltax.sdk.TaxController;
import by.teltavik.beltax.sdk.TaxDevice;
import by.teltavik.gandlyarok.GOKApplication;
import by.teltavik.gandlyarok.IDialogAction;
import by.teltavik.gandlyarok.INetAction;
import by.teltavik.gandlyarok.R;
import by.teltavik.gandlyarok.dialog.MessageDialog;
import by.teltavik.gandlyarok.model.PayAction;
import by.teltavik.gandlyarok.model.RefundAction;
import by.teltavik.gandlyarok.model.ReversalAction;
import by.teltavik.gandlyarok.model.TransactionInfo;
import by.teltavik.gandlyarok.model.User;
import by.teltavik.gandlyarok.model.UserManager;
import by.teltavik.gandlyarok.net.api.model.HistTrnRec;
import by.teltavik.gandlyarok.net.api.model.MCA;
import by.teltavik.gandlyarok.screen.POSActivity;
import by.teltavik.gandlyarok.screen.SelectDeviceActivity;
import by.teltavik.transfer.TransferServiceSecond;
import by.teltavik.transfer.bluetooth.BluetoothController;
import by.teltavik.transfer.mpos.Device;
import by.teltavik.utils.L;

public class TaxiFragment extends Fragment implements ITaxListener {

    private static final String TAXI_DEVICE_PREFIX = "SERIAL";
    private TextView tv;
    private INetAction netAction;
    /**
     * Created in onCreate; UI work from device callbacks is posted through it so INetAction and
     * dialogs run on the thread that created the fragment.
     */
    private Handler handler = null;
    /**
     * Non-null only from creation until onDestroy, a failed connection, a disconnect or
     * onTaxConfirm; isActive reports on it, and payCancel and payResult fall back to
     * onTaxConfirm(false) when it is null.
     */
    private Device device = null;
    /**
     * These three flags are read by next: a non-null message wins and shows an error dialog,
     * otherwise cancel exits, otherwise the check is shown, as a copy when showCopyCheck is set.
     */
    private boolean cancel = false;
    private boolean showCopyCheck = false;
    private String message = null;
    /**
     * Set by payConfirm when the card result needs a confirm-or-cancel step; onTaxConfirm then
     * sends this MCA with the device's verdict instead of calling next. Each new device request
     * clears it.
     */
    private MCA confirmMCA = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained so the device session, Handler and flags survive re-creation of the host
        // activity.
        setRetainInstance(true);

        handler = new Handler();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        UserManager userManager = UserManager.load(getContext());
        User user = userManager.getSelectedUser();
        if (user != null && user.isTaxi()) {
            // Because the instance is retained, this runs again after every activity re-creation;
            // the null check keeps a live session from being replaced by a second one.
            if (device == null) {
                BluetoothController controller = new BluetoothController(this, TransferServiceSecond.class);
                controller.setClsDeviceListActivity(SelectDeviceActivity.class);
                controller.setAutoSelectDevicePrefix(TAXI_DEVICE_PREFIX);

                // The fragment is the listener, so connection events and device requests come back
                // to the methods below.
                device = new TaxDevice(controller, this);

                // Starting is posted so it runs after this lifecycle call returns; device is
                // checked again because onDestroy or a failure callback may have cleared it in
                // between.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (device == null) {
                            L.w("Wrong api logic, " + L.trace());
                            return;
                        }
                        device.start(null);
                        // Progress stays visible until onConnected, onFailConnected or
                        // onDisconnected hides it.
                        netAction.showProgress(true);
                    }
                });
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Host must implement INetAction; next and onTaxConfirm also cast it to POSActivity.
        if (context instanceof INetAction) {
            netAction = (INetAction) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement" + INetAction.class.getSimpleName());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.f_taxi, container, false);
        tv = (TextView) v.findViewById(R.id.message);

        return v;
    }

    @Override
    public void onDestroy() {
        // Retained instance: this runs only when the fragment is really going away.
        if (device != null) {
            device.stop();
            device = null;
        }
        super.onDestroy();
    }

    /**
     * payResult runs while confirmMCA still holds its old value, which each device request clears,
     * so the device is told the result first; only then is the MCA stored for onTaxConfirm to
     * forward.
     */
    public void payConfirm(MCA mca) {
        payResult();
        confirmMCA = mca;
    }

    /**
     * Clears any error text and sets cancel so next exits the screen. With a pending MCA it goes
     * straight to next; with no device it finishes through onTaxConfirm(false); otherwise the
     * device is declined with trace id "0" and its answer arrives later in onTaxConfirm.
     */
    public void payCancel() {
        message = null;
        cancel = true;
        showCopyCheck = false;
        if (confirmMCA != null) {
            next();
        } else {
            if (device == null) {
                onTaxConfirm(false);
            } else {
                TaxDevice taxDevice = (TaxDevice) device;
                taxDevice.payConfirm(false, "0", null);

            }
        }
    }

    /**
     * Approval is sent only when the saved transaction is OK and was not cancelled by the
     * customer, together with its server trace id and the check text built from it.
     */
    public void payResult() {
        message = null;
        cancel = false;
        showCopyCheck = false;
        if (confirmMCA != null) {
            next();
        } else {
            if (device == null) {
                onTaxConfirm(false);
            } else {
                UserManager userManager = UserManager.load(getContext());
                TransactionInfo transactionInfo = userManager.getTransactionInfo();
                TaxDevice taxDevice = (TaxDevice) device;
                String check = TransactionInfo.getTaxiCartCheck(getContext(), transactionInfo);
                taxDevice.payConfirm(transactionInfo.isOK() && !transactionInfo.isCustomerCancel(), transactionInfo.getSrvTraceId(), check);
            }
        }
    }


    /**
     * The host activity must route its activity results here; without a device the result is only
     * logged as a warning.
     */
    public void activityResult(int requestCode, int resultCode, Intent data) {
        if (device == null) {
            L.w("Wrong api logic, " + L.trace());
            return;
        }
        device.transitActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onMessage(String str, boolean isLog) {
        L.d(str);
    }

    @Override
    public void onMessageLogged(String str) {
        L.d(str);
    }

    /**
     * Hides progress on the handler thread, then executes a new TaxController on the connected
     * device.
     */
    @Override
    public void onConnected(String deviceName) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                netAction.showProgress(false);
            }
        });

        if (device == null) {
            L.w("Wrong api logic, " + L.trace());
            return;
        }
        device.execute(new TaxController());
    }

    @Override
    public void onFailConnected(String deviceName) {
        // Dropping the reference makes isActive false and sends later payCancel or payResult calls
        // to onTaxConfirm(false).
        device = null;

        handler.post(new Runnable() {
            @Override
            public void run() {
                netAction.showProgress(false);
            }
        });
    }

    @Override
    public void onDisconnected(boolean success) {
        device = null;

        handler.post(new Runnable() {
            @Override
            public void run() {
                netAction.showProgress(false);
            }
        });
    }

    /**
     * Compares the code sent by the device exactly with the selected user's currency code; a null
     * code gives false. A selected user must exist here.
     */
    private boolean isCurrencySupported(String cur) {
        boolean isOk = false;

        if (cur != null) {
            UserManager userManager = UserManager.load(getContext());
            User user = userManager.getSelectedUser();
            String currentCurrencyCode = user.getCurrency().getCurrencyCode();
            isOk = cur.equals(currentCurrencyCode);
        }

        return isOk;
    }

    @Override
    public void onTaxPay(final String amount, final String cur) {
        // Clearing confirmMCA makes the later payResult or payCancel answer the device instead of
        // going straight to next.
        confirmMCA = null;
        onMessageLogged("Tax pay: amount = " + amount + ", cur = " + cur);
        if (isCurrencySupported(cur)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    netAction.showProgress(false);
                    PayAction payAction = new PayAction(amount, cur, null, null);
                    netAction.mpos(payAction);
                }
            });
        } else {
            // Unsupported currency: the device is declined at once with trace id "0" and no check,
            // and the error text waits for next, which runs when onTaxConfirm arrives.
            TaxDevice taxDevice = (TaxDevice) device;
            taxDevice.payConfirm(false, "0", null);

            message = getString(R.string.taxi_not_support_currency);
        }

    }

    @Override
    public void onTaxRefund(final String amount, final String cur) {
        confirmMCA = null;
        onMessageLogged("Tax refund: amount = " + amount + ", cur = " + cur);
        if (isCurrencySupported(cur)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    netAction.showProgress(false);
                    RefundAction refundAction = new RefundAction(amount, cur, null, null);
                    netAction.mpos(refundAction);
                }
            });
        } else {
            TaxDevice taxDevice = (TaxDevice) device;
            taxDevice.payConfirm(false, "0", null);

            message = getString(R.string.taxi_not_support_currency);
        }
    }

    /**
     * Delegates with a null check number, which correctCheckNumber passes on unchanged as null to
     * the history lookup.
     */
    @Override
    public void onTaxReversalLast(String amount, String cur) {
        onTaxReversal(amount, cur, null);
    }

    @Override
    public void onTaxReversal(
            final String amount,
            final String cur,
            final String checkNumber) {
        confirmMCA = null;
        onMessageLogged("Tax reversal: amount = " + amount + ", cur = " + cur + ", checkNumber = " + checkNumber);
        // Checks run in order: history record by check number, reversal eligibility, amount
        // (skipped when the device sent null or twelve zeros), then currency; each failure
        // declines the device with its own error text. For example, amount "000000001500" becomes
        // "1500" and must equal the stored amount string exactly.
        if (isCurrencySupported(cur)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    netAction.showProgress(false);
                    FragmentActivity activity = getActivity();
                    if (activity != null) {
                        HistTrnRec lastTransactionInfo = GOKApplication.getTransactionInfo(activity, correctCheckNumber(checkNumber));
                        if (lastTransactionInfo != null) {
                            String correctAmount = correctAmount(amount);
                            if (!isCanReversal(lastTransactionInfo)) {
                                TaxDevice taxDevice = (TaxDevice) device;
                                taxDevice.payConfirm(false, "0", null);

                                message = getString(R.string.can_not_reversal_this_trn);

                            } else if (correctAmount == null || correctAmount.equals(lastTransactionInfo.getTrnInf().getCurAmt().getAmt())) {
                                if (cur != null && cur.equals(lastTransactionInfo.getTrnInf().getCurAmt().getCurCode())) {
                                    // All checks passed: the stored record itself drives the
                                    // reversal, so the device's amount is only used for matching.
                                    netAction.mpos(new ReversalAction(lastTransactionInfo));

                                } else {
                                    TaxDevice taxDevice = (TaxDevice) device;
                                    taxDevice.payConfirm(false, "0", null);

                                    message = getString(R.string.taxi_revevsal_not_found_currency);
                                }

                            } else {
                                TaxDevice taxDevice = (TaxDevice) device;
                                taxDevice.payConfirm(false, "0", null);

                                message = getString(R.string.taxi_revevsal_not_found_amount);
                            }

                        } else {
                            TaxDevice taxDevice = (TaxDevice) device;
                            taxDevice.payConfirm(false, "0", null);

                            message = getString(R.string.taxi_revevsal_not_found);
                        }
                    } else {
                        TaxDevice taxDevice = (TaxDevice) device;
                        taxDevice.payConfirm(false, "0", null);

                        message = getString(R.string.taxi_revevsal_not_found);
                    }
                }
            });
        } else {
            TaxDevice taxDevice = (TaxDevice) device;
            taxDevice.payConfirm(false, "0", null);

            message = getString(R.string.taxi_not_support_currency);
        }
    }

    @Override
    public void onTaxCheckCopy(String checkNumber) {
        confirmMCA = null;
        onMessageLogged("Tax check copy: checkNumber = " + checkNumber);
        // Check copy: when the record is found, the device gets the rebuilt check text, the
        // TransactionInfo is saved for the check screen, and the flags make next show it as a
        // copy; otherwise the device is refused with no check and an error text is kept.
        final String finalCheckNumber = checkNumber;
        handler.post(new Runnable() {
            @Override
            public void run() {
                netAction.showProgress(false);
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    HistTrnRec lastTransactionInfo = GOKApplication.getTransactionInfo(activity, correctCheckNumber(finalCheckNumber));
                    if (lastTransactionInfo != null) {
                        UserManager userManager = UserManager.load(getContext());
                        // The selected user's source id goes into the rebuilt TransactionInfo.
                        String userPhone = userManager.getSelectedUser().getSourceId();

                        TransactionInfo transactionInfo = new TransactionInfo(lastTransactionInfo, userPhone);
                        TaxDevice taxDevice = (TaxDevice) device;
                        taxDevice.checkCopyConfirm(true, TransactionInfo.getTaxiCartCheck(getContext(), transactionInfo));

                        userManager.setTransactionInfo(transactionInfo);
                        userManager.save(getContext());

                        cancel = false;
                        showCopyCheck = true;

                    } else {
                        TaxDevice taxDevice = (TaxDevice) device;
                        taxDevice.checkCopyConfirm(false, null);

                        message = getString(R.string.taxi_check_copy_not_found);
                    }
                } else {
                    TaxDevice taxDevice = (TaxDevice) device;
                    taxDevice.checkCopyConfirm(false, null);

                    message = getString(R.string.taxi_check_copy_not_found);
                }
            }
        });
    }

    /**
     * Only Purchase or Return records whose status code is "0" can be reversed; any other type or
     * status, or a null record, gives false.
     */
    private boolean isCanReversal(HistTrnRec lastTransactionInfo) {
        boolean canReversal = false;

        if (lastTransactionInfo != null) {
            if (     lastTransactionInfo.getTrnInf().getTrnType().equals(TransactionInfo.Type.Purchase.name())
                     || lastTransactionInfo.getTrnInf().getTrnType().equals(TransactionInfo.Type.Return.name())
                    ) {
                canReversal = "0".equals(lastTransactionInfo.getTrnStatus().getStatusCode());
            }
        }

        return canReversal;
    }

    /**
     * Six spaces or six zeros mean no check number and give null. Otherwise leading zeros are
     * stripped but one digit is kept: "000123" becomes "123", and "0000000" becomes "0" because
     * the lookahead (?!$) stops the match before the last character.
     */
    private String correctCheckNumber(String checkNumber) {
        if (checkNumber == null
                || "      ".equals(checkNumber)
                || "000000".equals(checkNumber)) {
            return null;
        } else {
            String newCheckNumber = checkNumber.replaceFirst("^0+(?!$)", "");
            L.d("corrected amount = " + newCheckNumber);
            return newCheckNumber;
        }
    }

    /**
     * Twelve zeros mean no amount and give null, which turns off the amount match in
     * onTaxReversal; otherwise leading zeros are stripped the same way, so "000000001500" becomes
     * "1500".
     */
    private String correctAmount(String amount) {
        if (amount == null
                || "000000000000".equals(amount)) {
            return null;
        } else {
            String corrected = amount.replaceFirst("^0+(?!$)", "");
            L.d("corrected amount = " + corrected);
            return corrected;
        }
    }

    /**
     * The device's final answer. The device is stopped and released whatever the verdict; with no
     * device the verdict is forced to false. A pending MCA is then confirmed or cancelled through
     * POSActivity; otherwise next picks the outcome from the flags.
     */
    @Override
    public void onTaxConfirm(final boolean approve) {
        boolean ap = approve;
        if (device == null) {
            ap = false;

        } else {
            device.stop();
            device = null;
        }

        if (confirmMCA != null) {
            final boolean finalApprove = ap;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    POSActivity activity = (POSActivity) netAction;
                    activity.sendConfirmOrCacel(confirmMCA, finalApprove);
                }
            });
        } else {
            next();
        }
    }


    /**
     * True while a device session exists.
     */
    public boolean isActive() {
        return device != null;
    }

    /**
     * message is not cleared here, so it stays until the next payResult or payCancel resets it.
     */
    private void next() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (message != null) {
                    L.w(message);
                    MessageDialog.showNewInstance(getActivity(), message, IDialogAction.TAXI_ERROR, false);
                } else if (cancel) {
                    POSActivity activity = (POSActivity) netAction;
                    activity.exit();
                } else {
                    netAction.showProgress(false);

                    POSActivity activity = (POSActivity) netAction;
                    activity.showCheck(showCopyCheck);
                }
            }
        });
    }
}
