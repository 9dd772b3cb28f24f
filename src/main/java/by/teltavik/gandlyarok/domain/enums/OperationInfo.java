/*
 * Holds the fields of one operation result as a plain data object for Gson, each field bound to a
 * JSON key spelled exactly like the field, capitals included. Every field carries @Expose, so all
 * nine are kept even when Gson is built to skip fields without it. One constructor fills every
 * field and the other sets only the result code. The getters and setters read and write the fields
 * with no checks.
 */
package by.teltavik.gandlyarok.domain.enums;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OperationInfo {

    @Expose
    @SerializedName("ResultCode")
    private int ResultCode;
    @Expose
    @SerializedName("ResultText")
    private String ResultText;
    @Expose
    @SerializedName("ChequeText")
    private String ChequeText;
    @Expose
    @SerializedName("ChequeCount")
    private int ChequeCount;
    @Expose
    @SerializedName("OriginalCode")
    private int OriginalCode;
    @Expose
    @SerializedName("CardNo")
    private String CardNo;
    @Expose
    @SerializedName("TerminalId")
    private String TerminalId;
    @Expose
    @SerializedName("DateTime")
    private String DateTime;
    @Expose
    @SerializedName("ExData")
    private String ExData;

    public OperationInfo(int ResultCode, String ResultText, String ChequeText, int ChequeCount, int OriginalCode, String CardNo, String TerminalId, String DateTime, String ExData) {
        this.ResultCode = ResultCode;
        this.ResultText = ResultText;
        this.ChequeText = ChequeText;
        this.ChequeCount = ChequeCount;
        this.OriginalCode = OriginalCode;
        this.CardNo = CardNo;
        this.TerminalId = TerminalId;
        this.DateTime = DateTime;
        this.ExData = ExData;
    }

    /**
     * Only the result code is set: the strings stay null and ChequeCount and OriginalCode stay 0,
     * so readers of an object built this way must allow for null text.
     */
    public OperationInfo(int ResultCode) {
        this.ResultCode = ResultCode;
    }

    public int getResultCode() {
        return ResultCode;
    }

    public void setResultCode(int resultCode) {
        ResultCode = resultCode;
    }

    public String getResultText() {
        return ResultText;
    }

    public void setResultText(String resultText) {
        ResultText = resultText;
    }

    public String getChequeText() {
        return ChequeText;
    }

    public void setChequeText(String chequeText) {
        ChequeText = chequeText;
    }

    public int getChequeCount() {
        return ChequeCount;
    }

    public void setChequeCount(int chequeCount) {
        ChequeCount = chequeCount;
    }

    public int getOriginalCode() {
        return OriginalCode;
    }

    public void setOriginalCode(int originalCode) {
        OriginalCode = originalCode;
    }

    public String getCardNo() {
        return CardNo;
    }

    public void setCardNo(String cardNo) {
        CardNo = cardNo;
    }

    public String getTerminalId() {
        return TerminalId;
    }

    public void setTerminalId(String terminalId) {
        TerminalId = terminalId;
    }

    public String getDateTime() {
        return DateTime;
    }

    public void setDateTime(String dateTime) {
        DateTime = dateTime;
    }

    public String getExData() {
        return ExData;
    }

    public void setExData(String exData) {
        ExData = exData;
    }
}
