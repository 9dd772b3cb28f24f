/*
 * Binds the McaSvcRq XML element, which groups six optional child requests: McaActiveRq,
 * McaConfigRq, McaFileTransferRq, McaInjectDevRq, McaInjectInfRq and McaRegisterRq. Each setter
 * fills one field on its own. Nothing in this class requires exactly one child or stops several
 * being set at once. Children left null are not written, and children missing from parsed XML read
 * back as null.
 */
package by.teltavik.gandlyarok.net.api.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "McaSvcRq")
public class McaSvcRq {

    /**
     * The fields are independent, with no shared state or required order between the setters.
     */
    @Element(name = "McaActiveRq", required = false)
    protected McaActiveRq mcaActiveRq;
    @Element(name = "McaConfigRq", required = false)
    protected McaConfigRq mcaConfigRq;
    @Element(name = "McaFileTransferRq", required = false)
    protected McaFileTransferRq mcaFileTransferRq;
    @Element(name = "McaInjectDevRq", required = false)
    protected McaInjectDevRq mcaInjectDevRq;
    @Element(name = "McaInjectInfRq", required = false)
    protected McaInjectInfRq mcaInjectInfRq;
    @Element(name = "McaRegisterRq", required = false)
    protected McaRegisterRq mcaRegisterRq;

    /**
     * Callers reading a parsed message must null-check each getter, since any or all children may
     * be missing.
     */
    public McaActiveRq getMcaActiveRq() {
        return mcaActiveRq;
    }

    public void setMcaActiveRq(McaActiveRq value) {
        this.mcaActiveRq = value;
    }


    /**
     * McaRegisterRq carries the header, password, confirm code, key store type and public key
     * bytes described in its own class.
     */
    public McaRegisterRq getMcaRegisterRq() {
        return mcaRegisterRq;
    }


    public void setMcaRegisterRq(McaRegisterRq value) {
        this.mcaRegisterRq = value;
    }


    public McaConfigRq getMcaConfigRq() {
        return mcaConfigRq;
    }


    public void setMcaConfigRq(McaConfigRq value) {
        this.mcaConfigRq = value;
    }


    public McaFileTransferRq getMcaFileTransferRq() {
        return mcaFileTransferRq;
    }


    public void setMcaFileTransferRq(McaFileTransferRq value) {
        this.mcaFileTransferRq = value;
    }


    /**
     * McaInjectDevRq and McaInjectInfRq both use the MsgInjectHeadRq header type rather than
     * MsgHeadRq.
     */
    public McaInjectDevRq getMcaInjectDevRq() {
        return mcaInjectDevRq;
    }


    public void setMcaInjectDevRq(McaInjectDevRq value) {
        this.mcaInjectDevRq = value;
    }


    public McaInjectInfRq getMcaInjectInfRq() {
        return mcaInjectInfRq;
    }


    /**
     * Calling a setter again replaces the earlier child, and passing null removes that element
     * from the output.
     */
    public void setMcaInjectInfRq(McaInjectInfRq value) {
        this.mcaInjectInfRq = value;
    }
}
