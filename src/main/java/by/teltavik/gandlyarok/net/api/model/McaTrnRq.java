/*
 * Binds the McaTrnRq XML element, which groups six optional child requests: McaAuthRq,
 * McaBatchCloseRq, McaCancelRq, McaClientSignRq, McaConfirmRq and McaPrcTrnRq. The setters are
 * independent. Nothing here enforces how many children are set, so that rule belongs to whoever
 * builds the message. Null children are left out when writing and read back as null when missing
 * from parsed XML.
 */
package by.teltavik.gandlyarok.net.api.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "McaTrnRq")
public class McaTrnRq {

    /**
     * The fields share no state, so the setters can be called in any order.
     */
    @Element(name = "McaAuthRq", required = false)
    protected McaAuthRq mcaAuthRq;
    @Element(name = "McaBatchCloseRq", required = false)
    protected McaBatchCloseRq mcaBatchCloseRq;
    @Element(name = "McaCancelRq", required = false)
    protected McaCancelRq mcaCancelRq;
    @Element(name = "McaClientSignRq", required = false)
    protected McaClientSignRq mcaClientSignRq;
    @Element(name = "McaConfirmRq", required = false)
    protected McaConfirmRq mcaConfirmRq;
    @Element(name = "McaPrcTrnRq", required = false)
    protected McaPrcTrnRq mcaPrcTrnRq;

    public McaAuthRq getMcaAuthRq() {
        return mcaAuthRq;
    }

    public void setMcaAuthRq(McaAuthRq value) {
        this.mcaAuthRq = value;
    }

    public McaConfirmRq getMcaConfirmRq() {
        return mcaConfirmRq;
    }

    public void setMcaConfirmRq(McaConfirmRq value) {
        this.mcaConfirmRq = value;
    }

    public McaCancelRq getMcaCancelRq() {
        return mcaCancelRq;
    }

    public void setMcaCancelRq(McaCancelRq value) {
        this.mcaCancelRq = value;
    }

    /**
     * McaPrcTrnRq bundles the header, card data, PIN data and TrnInf children.
     */
    public McaPrcTrnRq getMcaPrcTrnRq() {
        return mcaPrcTrnRq;
    }

    public void setMcaPrcTrnRq(McaPrcTrnRq value) {
        this.mcaPrcTrnRq = value;
    }


    /**
     * McaBatchCloseRq and McaClientSignRq follow the same optional, null-when-absent binding as
     * the other children.
     */
    public McaBatchCloseRq getMcaBatchCloseRq() {
        return mcaBatchCloseRq;
    }


    public void setMcaBatchCloseRq(McaBatchCloseRq value) {
        this.mcaBatchCloseRq = value;
    }


    public McaClientSignRq getMcaClientSignRq() {
        return mcaClientSignRq;
    }


    /**
     * Setting a child again overwrites the previous one, and null removes it from the output.
     */
    public void setMcaClientSignRq(McaClientSignRq value) {
        this.mcaClientSignRq = value;
    }
}
