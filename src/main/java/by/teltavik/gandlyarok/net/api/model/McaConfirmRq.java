/*
 * Models a confirmation request that Simple XML maps to an McaConfirmRq element. Beside the
 * header, it carries the OrigRqId and ConfirmCode strings, an optional signature bitmap, a single
 * chip card block, a client e-mail string and a PaymentData block. Any field left null is not
 * written, and absent elements stay null on read.
 */
package by.teltavik.gandlyarok.net.api.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "McaConfirmRq")
public class McaConfirmRq {

    @Element(name = "MsgHeadRq", required = false)
    protected MsgHeadRq msgHeadRq;
    @Element(name = "OrigRqId", required = false)
    protected String origRqId;
    @Element(name = "ConfirmCode", required = false)
    protected String confirmCode;
    /**
     * The bytes are stored by reference and not copied, so later edits to the caller's array
     * change what is written.
     */
    @Element(name = "BitmapSign", required = false)
    protected byte[] bitmapSign;
    /**
     * This is a single ChipCardData element, as in McaCancelRq, not an inline list.
     */
    @Element(name = "ChipCardData", required = false)
    protected ChipCardData chipCardData;
    /**
     * ClientEmail is a plain string with no format check here.
     */
    @Element(name = "ClientEmail", required = false)
    protected String clientEmail;
    @Element(name = "PaymentData", required = false)
    protected PaymentData paymentData;

    public MsgHeadRq getMsgHeadRq() {
        return msgHeadRq;
    }

    public void setMsgHeadRq(MsgHeadRq value) {
        this.msgHeadRq = value;
    }

    public String getOrigRqId() {
        return origRqId;
    }

    public void setOrigRqId(String value) {
        this.origRqId = value;
    }

    public String getConfirmCode() {
        return confirmCode;
    }

    public void setConfirmCode(String value) {
        this.confirmCode = value;
    }

    public byte[] getBitmapSign() {
        return bitmapSign;
    }

    public void setBitmapSign(byte[] value) {
        this.bitmapSign = value;
    }

    public ChipCardData getChipCardData() {
        return chipCardData;
    }

    public void setChipCardData(ChipCardData value) {
        this.chipCardData = value;
    }

    public String getClientEmail() {
        return clientEmail;
    }

    public void setClientEmail(String value) {
        this.clientEmail = value;
    }

    public PaymentData getPaymentData() {
        return paymentData;
    }

    public void setPaymentData(PaymentData value) {
        this.paymentData = value;
    }

}
