package by.teltavik.gandlyarok.net.api.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Amount and currency, both kept as the text sent, e.g. "1200" or "1235.09" and "BYN".
 */
@Root(name = "CurAmt")
public class CurAmt {

    @Element(name = "Amt", required = false)
    protected String amt;

    @Element(name = "CurCode", required = false)
    protected String curCode;

    public String getAmt() {
        return amt;
    }

    public void setAmt(String value) {
        this.amt = value;
    }

    public String getCurCode() {
        return curCode;
    }

    public void setCurCode(String value) {
        this.curCode = value;
    }

}
