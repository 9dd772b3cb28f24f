/*
 * Binds the McaSvcRs XML element, which groups six optional child responses named like those in
 * McaSvcRq with an Rs suffix. After parsing, each field holds its child or null when that element
 * was absent. Nothing in this class ties a response child to the request that was sent. Callers
 * must inspect every getter they care about for null.
 */
package by.teltavik.gandlyarok.net.api.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "McaSvcRs")
public class McaSvcRs {

    /**
     * Each field is bound by its explicit element name and is independent of the others.
     */
    @Element(name = "McaActiveRs", required = false)
    protected McaActiveRs mcaActiveRs;
    @Element(name = "McaConfigRs", required = false)
    protected McaConfigRs mcaConfigRs;
    @Element(name = "McaFileTransferRs", required = false)
    protected McaFileTransferRs mcaFileTransferRs;
    @Element(name = "McaInjectDevRs", required = false)
    protected McaInjectDevRs mcaInjectDevRs;
    @Element(name = "McaInjectInfRs", required = false)
    protected McaInjectInfRs mcaInjectInfRs;
    @Element(name = "McaRegisterRs", required = false)
    protected McaRegisterRs mcaRegisterRs;

    public McaActiveRs getMcaActiveRs() {
        return mcaActiveRs;
    }

    public void setMcaActiveRs(McaActiveRs value) {
        this.mcaActiveRs = value;
    }

    /**
     * McaRegisterRs holds the key store bytes and the lazily created HostAddr list.
     */
    public McaRegisterRs getMcaRegisterRs() {
        return mcaRegisterRs;
    }

    public void setMcaRegisterRs(McaRegisterRs value) {
        this.mcaRegisterRs = value;
    }

    public McaConfigRs getMcaConfigRs() {
        return mcaConfigRs;
    }


    public void setMcaConfigRs(McaConfigRs value) {
        this.mcaConfigRs = value;
    }


    public McaFileTransferRs getMcaFileTransferRs() {
        return mcaFileTransferRs;
    }


    public void setMcaFileTransferRs(McaFileTransferRs value) {
        this.mcaFileTransferRs = value;
    }


    /**
     * McaInjectDevRs exposes its KeyData array by reference, so callers reading it share the
     * parsed bytes.
     */
    public McaInjectDevRs getMcaInjectDevRs() {
        return mcaInjectDevRs;
    }


    public void setMcaInjectDevRs(McaInjectDevRs value) {
        this.mcaInjectDevRs = value;
    }


    public McaInjectInfRs getMcaInjectInfRs() {
        return mcaInjectInfRs;
    }


    /**
     * A null value drops the McaInjectInfRs element when this object is written.
     */
    public void setMcaInjectInfRs(McaInjectInfRs value) {
        this.mcaInjectInfRs = value;
    }
}
