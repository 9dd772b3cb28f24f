/*
 * Simple XML bean for a ReaderInf element with three optional string children, Type, SerialNum and
 * Firmware. Each getter returns the field as stored, and each setter overwrites it without checks.
 */
package by.teltavik.gandlyarok.net.api.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Card reader of a request header. Firmware may be null and is then left out.
 */
@Root(name = "ReaderInf")
public class ReaderInf {

    @Element(name = "Type", required = false)
    protected String type;

    /**
     * Kept as text, so a serial number with leading zeros keeps them when read and written back.
     */
    @Element(name = "SerialNum", required = false)
    protected String serialNum;

    @Element(name = "Firmware", required = false)
    protected String firmware;

    public String getType() {
        return type;
    }

    public void setType(String value) {
        this.type = value;
    }

    public String getSerialNum() {
        return serialNum;
    }

    public void setSerialNum(String value) {
        this.serialNum = value;
    }

    public String getFirmware() {
        return firmware;
    }

    public void setFirmware(String value) {
        this.firmware = value;
    }

}
