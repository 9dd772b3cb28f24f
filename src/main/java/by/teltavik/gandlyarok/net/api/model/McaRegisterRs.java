/*
 * Binds the McaRegisterRs XML element: a MsgHeadRs header, KeyStoreData bytes and any number of
 * HostAddr entries. The header and byte data are null when absent. The host list is created empty
 * on first access through its getter.
 */
package by.teltavik.gandlyarok.net.api.model;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "McaRegisterRs")
public class McaRegisterRs {

    /**
     * The byte array reference is stored and returned as is, with no copy.
     */
    @Element(name = "KeyStoreData", required = false)
    protected byte[] keyStoreData;
    /**
     * With inline = true, repeated HostAddr elements sit directly under McaRegisterRs with no
     * wrapper element.
     */
    @ElementList(entry = "HostAddr", inline = true, required = false)
    protected List<HostAddr> hostAddr;
    @Element(name = "MsgHeadRs", required = false)
    protected MsgHeadRs msgHeadRs;

    public MsgHeadRs getMsgHeadRs() {
        return msgHeadRs;
    }

    public void setMsgHeadRs(MsgHeadRs value) {
        this.msgHeadRs = value;
    }

    public byte[] getKeyStoreData() {
        return keyStoreData;
    }

    public void setKeyStoreData(byte[] value) {
        this.keyStoreData = value;
    }

    /**
     * There is no setter, so callers add hosts to this live list, which then gets serialized.
     */
    public List<HostAddr> getHostAddr() {
        if (hostAddr == null) {
            hostAddr = new ArrayList<HostAddr>();
        }
        return this.hostAddr;
    }
}
