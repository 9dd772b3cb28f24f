/*
 * Models a cancel request that Simple XML maps to an McaCancelRq element. OrigRqId and
 * CancelReason are plain strings passed through without checks. All fields are optional and are
 * left out of the output when null.
 */
package by.teltavik.gandlyarok.net.api.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "McaCancelRq")
public class McaCancelRq {

    @Element(name = "MsgHeadRq", required = false)
    protected MsgHeadRq msgHeadRq;
    @Element(name = "OrigRqId", required = false)
    protected String origRqId;
    @Element(name = "CancelReason", required = false)
    protected String cancelReason;
    /**
     * ChipCardData is a single element here, not the inline list that McaAuthRq uses, so at most
     * one chip block is read or written.
     */
    @Element(name = "ChipCardData", required = false)
    protected ChipCardData chipCardData;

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

    public String getCancelReason() {
        return cancelReason;
    }

    public void setCancelReason(String value) {
        this.cancelReason = value;
    }

    public ChipCardData getChipCardData() {
        return chipCardData;
    }

    public void setChipCardData(ChipCardData value) {
        this.chipCardData = value;
    }

}
