/*
 * Binds the McaInjectInfRq XML element: a MsgInjectHeadRq header plus three text values,
 * InjectRqId, InjectStatus and KeyHash. Each child is optional and maps to a nullable field. The
 * accessors only read and write these fields, so any values a caller supplies are written out
 * unchanged.
 */
package by.teltavik.gandlyarok.net.api.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "McaInjectInfRq")
public class McaInjectInfRq {

    /**
     * The three text fields are kept as strings with no parsing, so numeric-looking or empty
     * values pass through untouched.
     */
    @Element(name = "InjectRqId", required = false)
    protected String injectRqId;
    @Element(name = "InjectStatus", required = false)
    protected String injectStatus;
    @Element(name = "KeyHash", required = false)
    protected String keyHash;
    /**
     * The same MsgInjectHeadRq header type as in McaInjectDevRq.
     */
    @Element(name = "MsgInjectHeadRq", required = false)
    protected MsgInjectHeadRq msgInjectHeadRq;

    public MsgInjectHeadRq getMsgInjectHeadRq() {
        return msgInjectHeadRq;
    }

    public void setMsgInjectHeadRq(MsgInjectHeadRq value) {
        this.msgInjectHeadRq = value;
    }

    public String getInjectRqId() {
        return injectRqId;
    }

    public void setInjectRqId(String value) {
        this.injectRqId = value;
    }

    public String getInjectStatus() {
        return injectStatus;
    }

    public void setInjectStatus(String value) {
        this.injectStatus = value;
    }

    public String getKeyHash() {
        return keyHash;
    }

    public void setKeyHash(String value) {
        this.keyHash = value;
    }
}
