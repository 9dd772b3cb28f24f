/*
 * Binds the McaInjectDevRq XML element: a MsgInjectHeadRq header plus four text values for key
 * type, purpose, check type and transfer type. Every child is optional, so any field may be null
 * after parsing, and the setters accept null. The strings are stored exactly as given; nothing
 * here limits them to a fixed set of values.
 */
package by.teltavik.gandlyarok.net.api.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "McaInjectDevRq")
public class McaInjectDevRq {

    /**
     * The element names are given explicitly, so field declaration names and accessor names can
     * differ without affecting the XML binding.
     */
    @Element(name = "KeyCheckType", required = false)
    protected String keyCheckType;
    @Element(name = "KeyPurpose", required = false)
    protected String keyPurpose;
    @Element(name = "KeyTransferType", required = false)
    protected String keyTransferType;
    @Element(name = "KeyType", required = false)
    protected String keyType;
    /**
     * The header here is a MsgInjectHeadRq, not the MsgHeadRq used by McaPrcTrnRq and
     * McaRegisterRq.
     */
    @Element(name = "MsgInjectHeadRq", required = false)
    protected MsgInjectHeadRq msgInjectHeadRq;

    public MsgInjectHeadRq getMsgInjectHeadRq() {
        return msgInjectHeadRq;
    }

    public void setMsgInjectHeadRq(MsgInjectHeadRq value) {
        this.msgInjectHeadRq = value;
    }

    /**
     * KeyType and the other three string properties are plain pass-through accessors with no
     * checks.
     */
    public String getKeyType() {
        return keyType;
    }

    public void setKeyType(String value) {
        this.keyType = value;
    }

    public String getKeyPurpose() {
        return keyPurpose;
    }

    public void setKeyPurpose(String value) {
        this.keyPurpose = value;
    }

    public String getKeyCheckType() {
        return keyCheckType;
    }

    public void setKeyCheckType(String value) {
        this.keyCheckType = value;
    }

    public String getKeyTransferType() {
        return keyTransferType;
    }

    public void setKeyTransferType(String value) {
        this.keyTransferType = value;
    }
}
