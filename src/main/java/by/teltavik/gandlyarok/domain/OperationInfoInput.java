/*
 * Holds the parameters of one requested operation as strings: type, operation type, amount, phone,
 * comment, currency, code and callback. It is built from a JSON string through Gson, from a Uri's
 * query parameters, or through constructors and setters. The Uri path reads each field under a
 * primary query key and falls back to a second key from the CACHE_BOX_ constants, and it
 * lowercases type and operationType. The JSON path forces the in-app result flag to true, while
 * the constructors leave it false.
 */
package by.teltavik.gandlyarok.domain;

import android.net.Uri;

import com.google.gson.Gson;

import java.io.Serializable;

public class OperationInfoInput implements Serializable {

    /**
     * Fallback query keys the Uri constructor reads when the primary key is absent; type has no
     * fallback key.
     */
    public static final String CACHE_BOX_OPERATION_TYPE = "OperationType";
    public static final String CACHE_BOX_CURRENCY = "Currency";
    public static final String CACHE_BOX_AMOUNT = "Amount";
    public static final String CACHE_BOX_PHONE = "Phone";
    public static final String CACHE_BOX_COMMENT = "Comment";
    public static final String CACHE_BOX_ORIGINAL_CODE = "OriginalCode";
    public static final String CACHE_BOX_CALLBACK = "Callback";

    private String type;
    private String operationType;
    private String amount;
    private String phone;
    private String comment;
    private String currency;
    private String originalCode;
    private String callbackUri;
    /**
     * Only createFromJson sets this to true; every constructor leaves it at false.
     */
    private boolean isNeedReturnResultInApp;

    /**
     * Gson fills fields whose JSON names match the field names, then the flag is forced true
     * whatever the JSON held. A null json string makes Gson return null, so the setter call then
     * throws NullPointerException.
     */
    public static OperationInfoInput createFromJson(String json) {
        OperationInfoInput input = new Gson().fromJson(json, OperationInfoInput.class);
        input.setNeedReturnResultInApp(true);
        return input;
    }

    public OperationInfoInput(String operationType) {
        this.operationType = operationType;
    }

    public OperationInfoInput(Uri uri) {
        // With no fallback key, type stays null unless a "type" parameter is present.
        type = uri.getQueryParameter("type");
        // Lowercasing is skipped for null values; for example, "?operationType=Pay" yields "pay"
        // (toLowerCase uses the default locale).
        if (type != null)
            type = type.toLowerCase();
        operationType = getRightStringFromDataByKey(uri, "operationType", CACHE_BOX_OPERATION_TYPE);
        if (operationType != null)
            operationType = operationType.toLowerCase();
        amount = getRightStringFromDataByKey(uri, "amount", CACHE_BOX_AMOUNT);
        phone = getRightStringFromDataByKey(uri, "phone", CACHE_BOX_PHONE);
        comment = getRightStringFromDataByKey(uri, "comment", CACHE_BOX_COMMENT);
        currency = getRightStringFromDataByKey(uri, "currency", CACHE_BOX_CURRENCY);
        originalCode = getRightStringFromDataByKey(uri, "originalCode", CACHE_BOX_ORIGINAL_CODE);
        callbackUri = getRightStringFromDataByKey(uri, "callback", CACHE_BOX_CALLBACK);
    }

    /**
     * Example: "?amount=5&Amount=7" gives "5", "?Amount=7" gives "7", and neither key present
     * gives null; the primary key is looked up twice when it is present.
     */
    private String getRightStringFromDataByKey(Uri uri, String queryKey, String keyFromCache) {
        return uri.getQueryParameter(queryKey) == null ?
                uri.getQueryParameter(keyFromCache) : uri.getQueryParameter(queryKey);
    }

    /**
     * Leaves originalCode and callbackUri null and the in-app flag false.
     */
    public OperationInfoInput(String type, String operationType, String amount, String phone,
                              String comment, String currency) {
        this.type = type;
        this.operationType = operationType;
        this.amount = amount;
        this.phone = phone;
        this.comment = comment;
        this.currency = currency;
    }

    public boolean isNeedReturnResultInApp() {
        return isNeedReturnResultInApp;
    }

    public void setNeedReturnResultInApp(boolean needReturnResultInApp) {
        isNeedReturnResultInApp = needReturnResultInApp;
    }

    public String getOriginalCode() {
        return originalCode;
    }

    public void setOriginalCode(String originalCode) {
        this.originalCode = originalCode;
    }

    public String getCallbackUri() {
        return callbackUri;
    }

    public void setCallbackUri(String callbackUri) {
        this.callbackUri = callbackUri;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getOperationType() {
        return operationType;
    }

    public void setOperationType(String operationType) {
        this.operationType = operationType;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }
}
