/*
 * Binds the McaRegisterRq XML element: a MsgHeadRq header, ClientPsw, ConfirmCode and KeyStoreType
 * text values, and PublicKeyData bytes. Every child is optional, so any field may be null and is
 * then left out when writing. Values go into the XML exactly as set, with no checking in this
 * class.
 */
package by.teltavik.gandlyarok.net.api.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "McaRegisterRq")
public class McaRegisterRq {

    /**
     * The text fields are plain strings that the setters store unchanged.
     */
    @Element(name = "ClientPsw", required = false)
    protected String clientPsw;
    @Element(name = "ConfirmCode", required = false)
    protected String confirmCode;
    @Element(name = "KeyStoreType", required = false)
    protected String keyStoreType;
    @Element(name = "MsgHeadRq", required = false)
    protected MsgHeadRq msgHeadRq;
    /**
     * PublicKeyData is held as a byte array reference.
     */
    @Element(name = "PublicKeyData", required = false)
    protected byte[] publicKeyData;

    public MsgHeadRq getMsgHeadRq() {
        return msgHeadRq;
    }

    public void setMsgHeadRq(MsgHeadRq value) {
        this.msgHeadRq = value;
    }

    public String getConfirmCode() {
        return confirmCode;
    }

    public void setConfirmCode(String value) {
        this.confirmCode = value;
    }

    public String getClientPsw() {
        return clientPsw;
    }

    public void setClientPsw(String value) {
        this.clientPsw = value;
    }

    /**
     * The array is returned and, in setPublicKeyData, stored without a copy, so the caller and
     * this object share the same bytes.
     */
    public byte[] getPublicKeyData() {
        return publicKeyData;
    }

    public void setPublicKeyData(byte[] value) {
        this.publicKeyData = value;
    }

    public String getKeyStoreType() {
        return keyStoreType;
    }

    public void setKeyStoreType(String value) {
        this.keyStoreType = value;
    }
}
