/*
 * Binds the McaInfRq XML element, which wraps two optional child requests, McaCustMsgRq and
 * McaHistRq. A child missing from parsed XML leaves its field null, and a null field is left out
 * when writing.
 */
package by.teltavik.gandlyarok.net.api.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "McaInfRq")
public class McaInfRq {

    /**
     * Each field names its XML element explicitly, so renaming the Java field does not change the
     * element it binds to.
     */
    @Element(name = "McaCustMsgRq", required = false)
    protected McaCustMsgRq mcaCustMsgRq;
    @Element(name = "McaHistRq", required = false)
    protected McaHistRq mcaHistRq;

    public McaHistRq getMcaHistRq() {
        return mcaHistRq;
    }

    public void setMcaHistRq(McaHistRq value) {
        this.mcaHistRq = value;
    }

    public McaCustMsgRq getMcaCustMsgRq() {
        return mcaCustMsgRq;
    }

    public void setMcaCustMsgRq(McaCustMsgRq value) {
        this.mcaCustMsgRq = value;
    }
}
