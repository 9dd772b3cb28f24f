package by.teltavik.gandlyarok.net.api.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Maps one HistSubTotal XML element onto a transaction type, amount and count. Amount and count
 * are kept as strings, so no numeric parsing or validation happens here. Each field is null when
 * its element is absent.
 */
@Root(name = "HistSubTotal")
public class HistSubTotal {
	
	@Element(name="TrnType", required=false)
    protected String trnType;
	
	@Element(name="TrnAmt", required=false)
    protected String trnAmt;
	
	@Element(name="TrnCount", required=false)
    protected String trnCount;

    public String getTrnType() {
        return trnType;
    }

    public void setTrnType(String value) {
        this.trnType = value;
    }

    public String getTrnAmt() {
        return trnAmt;
    }

    public void setTrnAmt(String value) {
        this.trnAmt = value;
    }

    public String getTrnCount() {
        return trnCount;
    }

    public void setTrnCount(String value) {
        this.trnCount = value;
    }

}
