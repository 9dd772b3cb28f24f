/*
 * Holds one authorization request, which Simple XML maps to and from an McaAuthRq element. Each
 * annotated field becomes a child element of the same name. Every element is optional, so an unset
 * field is left out on write and stays null when its element is absent on read. Callers fill the
 * object through the setters, except for chip card entries, which they add to the list returned by
 * getChipCardData. The header, card, PIN and transaction values are nested mapped types.
 */
package by.teltavik.gandlyarok.net.api.model;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "McaAuthRq")
public class McaAuthRq {

    @Element(name = "MsgHeadRq", required = false)
    protected MsgHeadRq msgHeadRq;
    @Element(name = "CardType", required = false)
    protected String cardType;
    @Element(name = "MsgReason", required = false)
    protected String msgReason;
    @Element(name = "MagCardData", required = false)
    protected MagCardData magCardData;
    /**
     * With inline = true, each entry is written as its own ChipCardData element directly under the
     * root, with no wrapping list element, so several chip blocks can follow one another.
     */
    @ElementList(entry = "ChipCardData", inline = true, required = false)
    protected List<ChipCardData> chipCardData;
    @Element(name = "SrvTrnId", required = false)
    protected String srvTrnId;
    @Element(name = "VoucherNumber", required = false)
    protected String voucherNumber;
    @Element(name = "PINData", required = false)
    protected PINData pinData;
    @Element(name = "TrnInf", required = false)
    protected TrnInf trnInf;

    public MsgHeadRq getMsgHeadRq() {
        return msgHeadRq;
    }

    public void setMsgHeadRq(MsgHeadRq value) {
        this.msgHeadRq = value;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String value) {
        this.cardType = value;
    }

    public String getMsgReason() {
        return msgReason;
    }

    public void setMsgReason(String value) {
        this.msgReason = value;
    }

    public MagCardData getMagCardData() {
        return magCardData;
    }

    public void setMagCardData(MagCardData value) {
        this.magCardData = value;
    }

    /**
     * Creates the list on first use so callers never get null, even when no ChipCardData element
     * was read. The field itself is returned and there is no setter, so entries added here are the
     * ones that get written.
     */
    public List<ChipCardData> getChipCardData() {
        if (chipCardData == null) {
            chipCardData = new ArrayList<ChipCardData>();
        }
        return this.chipCardData;
    }

    public String getSrvTrnId() {
        return srvTrnId;
    }

    public void setSrvTrnId(String value) {
        this.srvTrnId = value;
    }

    public String getVoucherNumber() {
        return voucherNumber;
    }

    public void setVoucherNumber(String value) {
        this.voucherNumber = value;
    }

    public PINData getPINData() {
        return pinData;
    }

    public void setPINData(PINData value) {
        this.pinData = value;
    }

    public TrnInf getTrnInf() {
        return trnInf;
    }

    public void setTrnInf(TrnInf value) {
        this.trnInf = value;
    }

}
