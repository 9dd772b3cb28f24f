/*
 * Models a history request that Simple XML maps to an McaHistRq element. It holds a header and a
 * start and end date, all optional and omitted when null.
 */
package by.teltavik.gandlyarok.net.api.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "McaHistRq")
public class McaHistRq {

    @Element(name = "MsgHeadRq", required = false)
    protected MsgHeadRq msgHeadRq;
    /**
     * Start and end dates are kept as strings. Nothing here checks their format or that the start
     * is not after the end.
     */
    @Element(name = "StartHistDate", required = false)
    protected String startHistDate;
    @Element(name = "EndHistDate", required = false)
    protected String endHistDate;

    public MsgHeadRq getMsgHeadRq() {
        return msgHeadRq;
    }

    public void setMsgHeadRq(MsgHeadRq value) {
        this.msgHeadRq = value;
    }

    public String getStartHistDate() {
        return startHistDate;
    }

    public void setStartHistDate(String value) {
        this.startHistDate = value;
    }

    public String getEndHistDate() {
        return endHistDate;
    }

    public void setEndHistDate(String value) {
        this.endHistDate = value;
    }

}
