/*
 * Sends a free-text CustMsgText string with the request header inside an McaCustMsgRq element
 * mapped by Simple XML. Both fields are optional.
 */
package by.teltavik.gandlyarok.net.api.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "McaCustMsgRq")
public class McaCustMsgRq {

    @Element(name = "MsgHeadRq", required = false)
    protected MsgHeadRq msgHeadRq;
    /**
     * The text is stored as given; no length or character check happens here.
     */
    @Element(name = "CustMsgText", required = false)
    protected String custMsgText;

    public MsgHeadRq getMsgHeadRq() {
        return msgHeadRq;
    }

    public void setMsgHeadRq(MsgHeadRq value) {
        this.msgHeadRq = value;
    }

    public String getCustMsgText() {
        return custMsgText;
    }

    public void setCustMsgText(String value) {
        this.custMsgText = value;
    }

}
