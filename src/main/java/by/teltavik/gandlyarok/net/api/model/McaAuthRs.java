/*
 * Holds the reply to an authorization request, read from or written to an McaAuthRs element by
 * Simple XML. Every field is an optional child element, so a missing element leaves its field null
 * and a null field is not written. BalAmt values arrive as a repeatable list of strings. The other
 * fields are single strings or nested mapped types such as the response header and server
 * transaction info.
 */
package by.teltavik.gandlyarok.net.api.model;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "McaAuthRs")
public class McaAuthRs {

    @Element(name = "MsgHeadRs", required = false)
    protected MsgHeadRs msgHeadRs;
    @Element(name = "ConfirmType", required = false)
    protected String confirmType;
    @Element(name = "SrvTrnId", required = false)
    protected String srvTrnId;
    @Element(name = "TrnSrvInf", required = false)
    protected TrnSrvInf trnSrvInf;
    /**
     * Inline list: each amount is its own BalAmt element directly under the root, kept in document
     * order, with no enclosing element.
     */
    @ElementList(entry = "BalAmt", inline = true, required = false)
    protected List<String> balAmt;
    @Element(name = "CardOpenData", required = false)
    protected CardOpenData cardOpenData;
    @Element(name = "PINType", required = false)
    protected String pinType;
    @Element(name = "VoucherNumber", required = false)
    protected String voucherNumber;

    public MsgHeadRs getMsgHeadRs() {
        return msgHeadRs;
    }

    public void setMsgHeadRs(MsgHeadRs value) {
        this.msgHeadRs = value;
    }

    public String getConfirmType() {
        return confirmType;
    }

    public void setConfirmType(String value) {
        this.confirmType = value;
    }

    public String getSrvTrnId() {
        return srvTrnId;
    }

    public void setSrvTrnId(String value) {
        this.srvTrnId = value;
    }

    public TrnSrvInf getTrnSrvInf() {
        return trnSrvInf;
    }

    public void setTrnSrvInf(TrnSrvInf value) {
        this.trnSrvInf = value;
    }

    /**
     * Lazily creates an empty list so callers can iterate without a null check. The list returned
     * is the field itself, and there is no setter.
     */
    public List<String> getBalAmt() {
        if (balAmt == null) {
            balAmt = new ArrayList<String>();
        }
        return this.balAmt;
    }

    public CardOpenData getCardOpenData() {
        return cardOpenData;
    }

    public void setCardOpenData(CardOpenData value) {
        this.cardOpenData = value;
    }

    public String getPINType() {
        return pinType;
    }

    public void setPINType(String value) {
        this.pinType = value;
    }

    public String getVoucherNumber() {
        return voucherNumber;
    }

    public void setVoucherNumber(String value) {
        this.voucherNumber = value;
    }

}
