/*
 * Binds the McaInjectDevRs XML element: a MsgInjectHeadRs header, a DeviceDataList, a KeyCheck
 * text value and a KeyData byte array. All are optional and stay null when their element is
 * missing from the parsed XML.
 */
package by.teltavik.gandlyarok.net.api.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "McaInjectDevRs")
public class McaInjectDevRs {

    @Element(name = "DeviceDataList", required = false)
    protected DeviceDataList deviceDataList;
    @Element(name = "KeyCheck", required = false)
    protected String keyCheck;
    /**
     * KeyData is held as a byte array reference.
     */
    @Element(name = "KeyData", required = false)
    protected byte[] keyData;
    @Element(name = "MsgInjectHeadRs", required = false)
    protected MsgInjectHeadRs msgInjectHeadRs;

    public MsgInjectHeadRs getMsgInjectHeadRs() {
        return msgInjectHeadRs;
    }

    public void setMsgInjectHeadRs(MsgInjectHeadRs value) {
        this.msgInjectHeadRs = value;
    }

    public DeviceDataList getDeviceDataList() {
        return deviceDataList;
    }

    public void setDeviceDataList(DeviceDataList value) {
        this.deviceDataList = value;
    }

    /**
     * The array itself is returned and, in setKeyData, stored without a copy, so later edits to
     * its contents change this object's data too.
     */
    public byte[] getKeyData() {
        return keyData;
    }

    public void setKeyData(byte[] value) {
        this.keyData = value;
    }

    public String getKeyCheck() {
        return keyCheck;
    }

    public void setKeyCheck(String value) {
        this.keyCheck = value;
    }
}
