/*
 * Binds the McaTrnRs XML element, which groups six optional child responses matching the children
 * of McaTrnRq with an Rs suffix. Each field is null when its element is absent from the parsed
 * XML. This class does not check that a response child matches the request that was sent. Callers
 * must null-check every getter before use.
 */
package by.teltavik.gandlyarok.net.api.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "McaTrnRs")
public class McaTrnRs {

    /**
     * The element names are explicit, so renaming a field does not change the XML it reads.
     */
    @Element(name = "McaAuthRs", required = false)
    protected McaAuthRs mcaAuthRs;
    @Element(name = "McaBatchCloseRs", required = false)
    protected McaBatchCloseRs mcaBatchCloseRs;
    @Element(name = "McaCancelRs", required = false)
    protected McaCancelRs mcaCancelRs;
    @Element(name = "McaClientSignRs", required = false)
    protected McaClientSignRs mcaClientSignRs;
    @Element(name = "McaConfirmRs", required = false)
    protected McaConfirmRs mcaConfirmRs;
    @Element(name = "McaPrcTrnRs", required = false)
    protected McaPrcTrnRs mcaPrcTrnRs;

    public McaAuthRs getMcaAuthRs() {
        return mcaAuthRs;
    }

    public void setMcaAuthRs(McaAuthRs value) {
        this.mcaAuthRs = value;
    }

    public McaConfirmRs getMcaConfirmRs() {
        return mcaConfirmRs;
    }

    public void setMcaConfirmRs(McaConfirmRs value) {
        this.mcaConfirmRs = value;
    }

    public McaCancelRs getMcaCancelRs() {
        return mcaCancelRs;
    }

    public void setMcaCancelRs(McaCancelRs value) {
        this.mcaCancelRs = value;
    }

    /**
     * McaPrcTrnRs holds the MsgHeadRs header and the TrnSrvInf child, either of which may be null.
     */
    public McaPrcTrnRs getMcaPrcTrnRs() {
        return mcaPrcTrnRs;
    }

    public void setMcaPrcTrnRs(McaPrcTrnRs value) {
        this.mcaPrcTrnRs = value;
    }


    public McaBatchCloseRs getMcaBatchCloseRs() {
        return mcaBatchCloseRs;
    }


    public void setMcaBatchCloseRs(McaBatchCloseRs value) {
        this.mcaBatchCloseRs = value;
    }


    /**
     * The getter returns null when no McaClientSignRs element was present.
     */
    public McaClientSignRs getMcaClientSignRs() {
        return mcaClientSignRs;
    }


    public void setMcaClientSignRs(McaClientSignRs value) {
        this.mcaClientSignRs = value;
    }
}
