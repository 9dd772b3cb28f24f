package by.teltavik.gandlyarok.net.api.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Status of a message or of a transaction (MCA, MsgHeadRs, MsgInjectHeadRs, and HistTrnRec under
 * the TrnStatus tag). The code stays a string, e.g. "0" for success.
 */
@Root(name = "Status")
public class Status {

    @Element(name = "StatusCode", required = false)
    protected String statusCode;

    @Element(name = "StatusClass", required = false)
    protected String statusClass;

    @Element(name = "StatusText", required = false)
    protected String statusText;

    public String getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(String value) {
        this.statusCode = value;
    }

    public String getStatusClass() {
        return statusClass;
    }

    public void setStatusClass(String value) {
        this.statusClass = value;
    }

    public String getStatusText() {
        return statusText;
    }

    public void setStatusText(String value) {
        this.statusText = value;
    }

}
