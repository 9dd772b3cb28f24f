/*
 * Handles reversal requests that come from in-app links or from other apps. The original
 * transaction is looked up in the cached history by its server trace id and the requested amount
 * is checked, then the POS screen is opened with a ReversalAction. If the request fails, another
 * app gets back a result intent holding an OperationInfo as JSON with an error code, while an
 * in-app request shows a toast and goes home. Subclasses supply finish and returnResult.
 */
package by.teltavik.gandlyarok.screen.base;

import android.content.Intent;

import by.teltavik.gandlyarok.GOKApplication;
import by.teltavik.gandlyarok.R;
import by.teltavik.gandlyarok.domain.enums.OperationInfo;
import by.teltavik.gandlyarok.fragments.PayCheckFragment;
import by.teltavik.gandlyarok.model.ReversalAction;
import by.teltavik.gandlyarok.net.api.SocketManager;
import by.teltavik.gandlyarok.net.api.model.HistTrnRec;
import by.teltavik.gandlyarok.screen.POSActivity;
import by.teltavik.gandlyarok.screen.home.NewHomeActivity;

import com.google.gson.Gson;

import java.util.Date;
import java.util.List;

public abstract class BaseDeepLinkPresenter<V extends BaseView> extends BasePresenter<V> {

    /**
     * Result codes placed in OperationInfo when the reversal is rejected for another app.
     */
    private final static int TRANSACTION_NOT_FOUND_CODE = 10904;
    /**
     * Status code of a history record that is itself a reversal and so cannot be reversed again.
     */
    private final static String TRANSACTION_REVERSAL = "624";
    private final static int TRANSACTION_WRONG_AMOUNT_CODE = 10401;

    protected void handleReversal(String originalSrvTraceId, String terminalId, boolean isFromOtherApp, int reversalRequestCode, String amount) {
        // Relies on the injected context and on a history cache that was filled earlier from
        // socket responses.
        List<HistTrnRec> trns = GOKApplication.getHistoryCash(context).getTrns();

        HistTrnRec historyRec = null;
        for (HistTrnRec rec: trns) {
            if (rec.getTrnSrvInf().getSrvTraceId().equals(originalSrvTraceId)) {
                // the first record with this trace id counts; one with reversal status is not reversible
                if (!rec.getTrnStatus().getStatusCode().equals(TRANSACTION_REVERSAL)) {
                    historyRec = rec;
                }
                break;
            }
        }

        if (historyRec != null) {
            // An amount mismatch rejects the request only when it comes from another app; in-app
            // requests go ahead whatever the amount.
            if (!reversalAmountOk(historyRec.getTrnInf().getCurAmt().getAmt(), amount) && isFromOtherApp) {
                returnResultAndFinish(context.getString(R.string.taxi_revevsal_not_found_amount), TRANSACTION_WRONG_AMOUNT_CODE);
            } else {
                // The reversal screen is started for a result using the caller's request code.
                getViewState().showActivityForResult(POSActivity.newIntentWithUrl(context, isFromOtherApp, new ReversalAction(historyRec), terminalId), reversalRequestCode);
            }
        } else {
            if (isFromOtherApp) {
                returnResultAndFinish(context.getString(R.string.taxi_revevsal_not_found), TRANSACTION_NOT_FOUND_CODE);
            } else {
                getViewState().showToast(R.string.taxi_revevsal_not_found);
                getViewState().showActivity(NewHomeActivity.newIntent(context));
                finish();
            }
        }
    }

    private boolean reversalAmountOk(String amtRec, String amt) {
        // A null amount or twelve zeros means no amount was given and is accepted. Otherwise
        // leading zeros are removed, keeping at least one digit, before comparing: "000000001500"
        // becomes "1500" and matches a record amount of "1500", and "0000" becomes "0".
        if (amt != null && !"000000000000".equals(amt)) {
            return amtRec.equals(amt.replaceFirst("^0+(?!$)", ""));
        }
        return true;
    }

    private void returnResultAndFinish(String resultText, int resultCode) {
        OperationInfo info = new OperationInfo(resultCode);
        info.setResultText(resultText);
        // The timestamp uses the same date format as the socket layer.
        info.setDateTime(SocketManager.DF.format(new Date()));

        Intent intent = NewHomeActivity.newIntent(context);
        intent.putExtra(PayCheckFragment.INTENT_OPERATION_RESULT_INFO, new Gson().toJson(info));

        // The result is passed on before finish is called.
        returnResult(intent);

        finish();
    }

    public abstract void finish();
    
    public abstract void returnResult(Intent result);
}
