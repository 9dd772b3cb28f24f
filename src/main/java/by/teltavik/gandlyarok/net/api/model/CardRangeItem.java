/*
 * Simple XML maps the three optional child elements to strings; a missing one leaves its field
 * null, and nothing here parses or validates the values.
 */
package by.teltavik.gandlyarok.net.api.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * One card range: the PAN prefix and the transaction flags allowed for it.
 */
@Root(name = "CardRangeItem")
public class CardRangeItem {

    @Element(name = "RangeName", required = false)
    protected String rangeName;

    /**
     * Kept as text, so leading zeros of the prefix survive.
     */
    @Element(name = "RangeNumber", required = false)
    protected String rangeNumber;

    /**
     * The flags stay one undecoded string.
     */
    @Element(name = "TranFlags", required = false)
    protected String tranFlags;

    public String getRangeName() {
        return rangeName;
    }

    public void setRangeName(String value) {
        this.rangeName = value;
    }

    public String getRangeNumber() {
        return rangeNumber;
    }

    public void setRangeNumber(String value) {
        this.rangeNumber = value;
    }

    public String getTranFlags() {
        return tranFlags;
    }

    public void setTranFlags(String value) {
        this.tranFlags = value;
    }

}
