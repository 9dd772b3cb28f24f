/*
 * Carries a header, an OrigRqId string and raw BitmapSign bytes as optional children of an
 * McaClientSignRq element mapped by Simple XML.
 */
package by.teltavik.gandlyarok.net.api.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "McaClientSignRq")
public class McaClientSignRq {

    @Element(name = "MsgHeadRq", required = false)
    protected MsgHeadRq msgHeadRq;
    @Element(name = "OrigRqId", required = false)
    protected String origRqId;
    @Element(name = "BitmapSign", required = false)
    protected byte[] bitmapSign;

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

    /**
     * The getter and setter pass the array reference through without copying, so later changes to
     * the caller's array show up in what is written.
     */
    public byte[] getBitmapSign() {
        return bitmapSign;
    }

    public void setBitmapSign(byte[] value) {
        this.bitmapSign = value;
    }

}
