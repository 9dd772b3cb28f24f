/*
 * Renders a receipt for the current transaction held by UserManager, then reports the outcome in
 * one of three ways chosen by the fragment arguments. With a callback URL, it builds a text body
 * of key=value lines from the transaction and posts it to that URL through ApiService, then moves
 * the task to the background when the request ends. With the in-app flag, it returns the result as
 * JSON in the activity result and finishes the activity. Otherwise it only sets RESULT_OK when the
 * transaction is OK. The static init and correctWidth methods fill in and size any receipt view
 * that uses the same ids, and the Next button is handed to the host through INetAction.
 */
package by.teltavik.gandlyarok.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import by.teltavik.gandlyarok.INetAction;
import by.teltavik.gandlyarok.R;
import by.teltavik.gandlyarok.data.cloud.ApiService;
import by.teltavik.gandlyarok.domain.enums.OperationInfo;
import by.teltavik.gandlyarok.model.TransactionInfo;
import by.teltavik.gandlyarok.model.UserManager;
import by.teltavik.gandlyarok.ui.StampView;
import by.teltavik.utils.L;

import com.google.gson.Gson;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.math.BigInteger;
import java.nio.charset.Charset;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Class help create check transaction.
 */
public class PayCheckFragment extends Fragment {

    /**
     * Argument keys that select the callback-URL path or the in-app path.
     */
    static final String CALLBACK_URL = "CALLBACK_URL";
    static final String IS_RETURN_RESULT_IN_APP = "IS_RETURN_RESULT_IN_APP";

    /**
     * Result intent extra that carries the OperationInfo as a JSON string.
     */
    public static final String INTENT_OPERATION_RESULT_INFO = "INTENT_OPERATION_RESULT_INFO";

    private INetAction netAction;

    /**
     * Assigned before the result paths run, because getOperationInfo disables it.
     */
    private Button next;

    /**
     * Together with the retained instance, this keeps the callback from being posted again when
     * the view is re-created.
     */
    private boolean isResultSent;

    /**
     * With no arguments, neither result path runs and only RESULT_OK may be set.
     */
    public static PayCheckFragment newInstance() {
        return new PayCheckFragment();
    }


    public static PayCheckFragment newInstance(String callbackUrl) {
        PayCheckFragment payCheckFragment = new PayCheckFragment();
        Bundle bundle = new Bundle();
        bundle.putString(CALLBACK_URL, callbackUrl);
        payCheckFragment.setArguments(bundle);
        return payCheckFragment;
    }

    public static PayCheckFragment newInstance(boolean isReturnResultInApp) {
        PayCheckFragment payCheckFragment = new PayCheckFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(IS_RETURN_RESULT_IN_APP, isReturnResultInApp);
        payCheckFragment.setArguments(bundle);
        return payCheckFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept across configuration changes so isResultSent survives.
        setRetainInstance(true);
    }

    @Override
    @SuppressWarnings("NullableProblems")
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof INetAction) {
            netAction = (INetAction) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement"
                    + INetAction.class.getSimpleName());
        }
        // Replaces the host window's background as soon as the fragment attaches.
        getActivity().getWindow().setBackgroundDrawableResource(R.drawable.a_bg);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View parent = inflater.inflate(R.layout.f_pay_check, container, false);
        // The transaction to display is whatever UserManager currently stores.
        TransactionInfo data = UserManager.load(getContext()).getTransactionInfo();
        init(parent, data);

        next = parent.findViewById(R.id.next);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                next();
            }
        });

        // A callback URL takes precedence over the in-app flag when both are present.
        if (getArguments() != null && getArguments().getString(CALLBACK_URL) != null) {
            OperationInfo operationInfo;
            operationInfo = getOperationInfo(data);
            if (!isResultSent) {
                isResultSent = true;
                returnDataInServer(operationInfo, getArguments().getString(CALLBACK_URL), data);
            }
        } else if (getArguments() != null && getArguments().getBoolean(IS_RETURN_RESULT_IN_APP, false)) {
            OperationInfo operationInfo;
            operationInfo = getOperationInfo(data);
            returnDataInApp(operationInfo);
        } else {
            // The OK result is set without an intent and without finishing the activity.
            if (data.isOK()) {
                getActivity().setResult(Activity.RESULT_OK);
            }
        }
        return parent;
    }

    /**
     * Maps the transaction onto an OperationInfo and disables Next while the result is reported.
     * The status code is parsed as an int, so a non-numeric code throws NumberFormatException. A
     * null server trace id becomes 0, while "123" becomes 123, and the cheque count is fixed at 1.
     */
    private OperationInfo getOperationInfo(TransactionInfo data) {
        int resultCode;
        String resultText;
        String chequeText;
        int chequeCount;

        int originalCode;
        String cardNo;
        String terminalId;
        String dateTime;
        String exData;
        // A space-separated string built from the auth code and the reference number.
        exData = data.getAuthCode() + " " + data.getRefNum() + " " + data.getAuthCode();
        next.setEnabled(false);
        resultCode = Integer.parseInt(data.getStatusCode());
        resultText =  data.getStatusText(getContext());
        chequeText = TransactionInfo.getTaxiCartCheck(getContext(), data);
        chequeCount = 1;
        originalCode = Integer.parseInt(data.getSrvTraceId() == null ? "0" : data.getSrvTraceId());
        cardNo = data.getPan();
        terminalId = data.getSourceId();
        dateTime = data.getDate();
        return new OperationInfo(resultCode, resultText, chequeText, chequeCount, originalCode, cardNo, terminalId, dateTime, exData);
    }

    /**
     * Serialises the OperationInfo with Gson, returns it as the activity result and closes the
     * activity.
     */
    private void returnDataInApp(OperationInfo operationInfo) {
        Intent intent = new Intent();
        intent.putExtra(INTENT_OPERATION_RESULT_INFO, new Gson().toJson(operationInfo));
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    /**
     * This method converts hex string
     * to byte array.
     *
     * @param s converted string
     *
     * @return byte array
     */
    public static byte[] hexStringToByteArray(String s) {
        // Reads two hex characters per byte: "4a" gives 4*16+10 = 74. An odd-length string reaches
        // past its end on the last pair.
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i + 1), 16));
        }
        return data;
    }

    public static String toHex(String arg) {
        // BigInteger with signum 1 reads the UTF-8 bytes as one unsigned number, and %x prints it
        // in lower-case hex: "AB" (0x41 0x42) becomes "4142".
        return String.format("%x", new BigInteger(1, arg.getBytes(Charset.forName("UTF-8"))));
    }

    /**
     * This method sends the operation result
     * to the server.
     *
     * @param callbackUrl Than url return to server.
     * @param data        Transaction info data.
     */
    private void returnDataInServer(OperationInfo operationInfo, String callbackUrl, TransactionInfo data) {
        // The fields are copied out of the OperationInfo, except ExData, which is rebuilt from the
        // transaction.
        int resultCode;
        String resultText;
        String chequeText;
        int chequeCount;
        int originalCode;
        String cardNo;
        String terminalId;
        String dateTime;
        String exData;
        resultCode = operationInfo.getResultCode();
        resultText =  operationInfo.getResultText();
        chequeText = operationInfo.getChequeText();
        chequeCount = operationInfo.getChequeCount();
        originalCode = operationInfo.getOriginalCode();
        cardNo = operationInfo.getCardNo();
        terminalId = operationInfo.getTerminalId();
        dateTime = operationInfo.getDateTime();
        exData = data.getAuthCode() + " " + data.getRefNum() + " " + data.getAuthCode();
        String stringBody;

        StringBuilder bodyBuilder = new StringBuilder();
        // Each field becomes a Key=value line separated by CRLF, for example
        // "ResultCode=0\r\nResultText=...".
        bodyBuilder.append("ResultCode=").append(resultCode)
                .append("\r\nResultText=").append(resultText)
                .append("\r\nChequeText=").append(chequeText)
                .append("\r\nChequeCount=").append(chequeCount)
                .append("\r\nOriginalCode=").append(originalCode)
                .append("\r\nCardNo=").append(cardNo)
                .append("\r\nTerminalId=").append(terminalId)
                .append("\r\nDateTime=").append(dateTime)
                .append("\r\nExData=").append(exData);
        stringBody = bodyBuilder.toString();
        // The body always starts with "R" (0x52), so converting to hex and back yields the text's
        // own UTF-8 bytes, which are sent as application/octet-stream.
        RequestBody body = RequestBody.create(MediaType.parse("application/octet-stream"), hexStringToByteArray(toHex(stringBody)));
        // The request runs on the io scheduler and its outcome is delivered on the main thread.
        // terminate runs whether the request completes or fails; success shows the status text as
        // a toast, and failure is only logged.
        ApiService.generateService(callbackUrl)
                .sendOperationInfo(body)
                .doOnTerminate(this::terminate)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> Toast.makeText(getContext(), data.getStatusText(getContext()), Toast.LENGTH_SHORT).show(),
                        throwable -> L.e("Callback request failed: " + throwable.getMessage()));
    }

    private void terminate() {
        // Sends the whole task to the background without finishing the activity.
        getActivity().moveTaskToBack(true);
    }

    private void next() {
        // Hands control back to the host to move on from the receipt.
        netAction.next(PayCheckFragment.this);
    }

    /**
     * This method limits the view width on cheque.
     *
     * @param view set limit view size.
     */
    @SuppressWarnings("deprecation")
    public static final void correctWidth(final View view) {
        // The listener is never removed, so it runs on every layout pass and caps the width at 280
        // dp. At density 3 the cap is 840 px, so a 1080 px wide view is set to 840, and later
        // passes leave it unchanged.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int maxW = L.convertDipsToPixels(view.getContext(), 280.0F);
                L.d("w = " + view.getWidth() + ", maxW = " + maxW);
                if (view.getWidth() > maxW) {
                    ViewGroup.LayoutParams p = view.getLayoutParams();
                    p.width = maxW;
                    view.setLayoutParams(p);
                }
            }
        });
    }

    /**
     * This method help init view record transaction.
     *
     * @param v    need init view.
     * @param data Transaction info data.
     * @see TransactionInfo;
     */
    @SuppressWarnings("ConstantConditions")
    public static void init(View v, TransactionInfo data) {
        // Without transaction info the view is left as inflated and nothing is filled in.
        if (data == null) {
            L.e("Empty transaction info, " + L.trace());
            return;
        }

        View container = v.findViewById(R.id.check_container);
        container.setBackgroundResource(data.getBg());
        correctWidth(container);

        ImageView iv = v.findViewById(R.id.logo);
        int logoId = data.getLogo();
        // A positive logo id shows the logo; otherwise the image width is set to 0 so it takes no
        // space.
        if (logoId > 0) {
            iv.setImageResource(logoId);
            iv.setScaleType(data.getLogoScaleType());
        } else {
            ViewGroup.LayoutParams p = iv.getLayoutParams();
            p.width = 0;
            iv.setLayoutParams(p);
        }

        String cartInfo = data.getTerminal(v.getContext()) + "\n";
        Context appCtx = v.getContext();
        TextView tv;
        tv = (TextView) v.findViewById(R.id.pay_type);
        tv.setText(data.getType(appCtx));
        tv = (TextView) v.findViewById(R.id.terminal);
        tv.setText(data.getTerminal(appCtx));
        tv = (TextView) v.findViewById(R.id.check_number);
        tv.setText(data.getChequeNumber(appCtx));
        tv = (TextView) v.findViewById(R.id.date);
        tv.setText(data.getDate());
        tv = (TextView) v.findViewById(R.id.time);
        tv.setText(data.getTime());
        tv = (TextView) v.findViewById(R.id.pan);
        tv.setText(data.getPan());
        tv = (TextView) v.findViewById(R.id.aid);
        // The application id and label are optional; a null value hides its row instead of showing
        // empty text.
        if (data.getApplicationId() != null) {
            tv.setText(data.getApplicationId());
        } else {
            tv.setVisibility(View.GONE);
        }

        tv = (TextView) v.findViewById(R.id.app_label);
        if (data.getApplicationLabel() != null) {
            tv.setText(data.getApplicationLabel());
        } else {
            tv.setVisibility(View.GONE);
        }

        tv = (TextView) v.findViewById(R.id.amount);
        tv.setText(data.getAmount());
        tv = (TextView) v.findViewById(R.id.auth);
        tv.setText(data.getAuthCode(appCtx));
        tv = (TextView) v.findViewById(R.id.rrn);
        tv.setText(data.getRrn());

        tv = (TextView) v.findViewById(R.id.ext_data);
        L.d("Cheque: " + data.cvmType + ", " + data.chequeCardItemName
                + ", " + data.chequeCardItemValue);
        // The extra line reads "name - value" and is hidden when no name is set.
        if (data.chequeCardItemName != null) {
            tv.setText(data.chequeCardItemName + " - " + data.chequeCardItemValue);
        } else {
            tv.setVisibility(View.GONE);
        }

        tv = (TextView) v.findViewById(R.id.code);
        tv.setText(data.getCode(appCtx));

        tv = (TextView) v.findViewById(R.id.status);
        tv.setText(data.getStatusText(appCtx));

        tv = (TextView) v.findViewById(R.id.pin_approve);
        tv.setText(data.getPinApprove(appCtx));

        StampView stamp = (StampView) v.findViewById(R.id.stamp);
        // The stamp starts with the visibility the data gives it. If that is GONE and the code
        // matches neither cheque_code+"000" nor cheque_code+"400" (ignoring case), the stamp is
        // forced visible with the transaction_error text. With prefix "P", code "P005" shows the
        // error stamp, while "P000" keeps it hidden.
        int visibility = data.getStampVisibility();
        if (
                (visibility == View.GONE)
                        && !data.getCode(appCtx).equalsIgnoreCase(appCtx.getString(R.string.cheque_code) + "000")
                        && !data.getCode(appCtx).equalsIgnoreCase(appCtx.getString(R.string.cheque_code) + "400")
                ) {
            visibility = View.VISIBLE;
            stamp.setMessageTextByID(R.string.transaction_error);
        }
        stamp.setVisibility(visibility);

        // Logs the finished receipt's type, code and amount.
        L.i(String.format("Finish %s^ code - %s, amount - %s",
                data.getType(appCtx), data.getCode(appCtx), data.getAmount()));
    }
}
