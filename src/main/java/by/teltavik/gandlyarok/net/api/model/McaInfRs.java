/*
 * Binds the McaInfRs XML element, which wraps two optional children, McaCustMsgRs and McaHistRs.
 * When reading, either may be null, so callers must check both getters before use.
 */
package by.teltavik.gandlyarok.net.api.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "McaInfRs")
public class McaInfRs {

    @Element(name = "McaCustMsgRs", required = false)
    protected McaCustMsgRs mcaCustMsgRs;
    @Element(name = "McaHistRs", required = false)
    protected McaHistRs mcaHistRs;

    /**
     * The getter returns the parsed McaHistRs, whose totals list is never null once read through
     * its own getter.
     */
    public McaHistRs getMcaHistRs() {
        return mcaHistRs;
    }

    public void setMcaHistRs(McaHistRs value) {
        this.mcaHistRs = value;
    }

    public McaCustMsgRs getMcaCustMsgRs() {
        return mcaCustMsgRs;
    }

    public void setMcaCustMsgRs(McaCustMsgRs value) {
        this.mcaCustMsgRs = value;
    }
}
