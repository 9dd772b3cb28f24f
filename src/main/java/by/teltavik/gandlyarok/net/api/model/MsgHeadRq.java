package by.teltavik.gandlyarok.net.api.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Header of a request message. Simple XML maps it through the annotated fields, so the getters and
 * setters play no part in reading or writing. The root is strict by default, so an incoming
 * element not declared below makes reading fail.
 */
@Root(name = "MsgHeadRq")
public class MsgHeadRq {

    /**
     * Every element here is optional. One missing from the XML leaves its field null, and a null
     * field is left out when writing. The tag comes from the name attribute, not the field name,
     * so renaming a field keeps the wire format.
     */
    @Element(name = "RqId", required = false)
    protected String rqId;
    @Element(name = "ClientDt", required = false)
    protected String clientDt;
    @Element(name = "AppInf", required = false)
    protected AppInf appInf;
    @Element(name = "SysInf", required = false)
    protected SysInf sysInf;
    /**
     * The tag is taken from this name attribute even where the nested class declares its own root
     * name.
     */
    @Element(name = "ReaderInf", required = false)
    protected ReaderInf readerInf;
    @Element(name = "TrackInf", required = false)
    protected TrackInf trackInf;

    /**
     * Gets the value of the rqId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getRqId() {
        // Null when the RqId element was absent; no default is filled in.
        return rqId;
    }

    /**
     * Sets the value of the rqId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setRqId(String value) {
        this.rqId = value;
    }

    /**
     * Gets the value of the clientDt property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getClientDt() {
        return clientDt;
    }

    /**
     * Sets the value of the clientDt property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setClientDt(String value) {
        this.clientDt = value;
    }

    /**
     * Gets the value of the appInf property.
     * 
     * @return
     *     possible object is
     *     {@link AppInf }
     *     
     */
    public AppInf getAppInf() {
        return appInf;
    }

    /**
     * Sets the value of the appInf property.
     * 
     * @param value
     *     allowed object is
     *     {@link AppInf }
     *     
     */
    public void setAppInf(AppInf value) {
        this.appInf = value;
    }

    /**
     * Gets the value of the sysInf property.
     * 
     * @return
     *     possible object is
     *     {@link SysInf }
     *     
     */
    public SysInf getSysInf() {
        return sysInf;
    }

    /**
     * Sets the value of the sysInf property.
     * 
     * @param value
     *     allowed object is
     *     {@link SysInf }
     *     
     */
    public void setSysInf(SysInf value) {
        this.sysInf = value;
    }

    /**
     * Gets the value of the readerInf property.
     * 
     * @return
     *     possible object is
     *     {@link ReaderInf }
     *     
     */
    public ReaderInf getReaderInf() {
        return readerInf;
    }

    /**
     * Sets the value of the readerInf property.
     * 
     * @param value
     *     allowed object is
     *     {@link ReaderInf }
     *     
     */
    public void setReaderInf(ReaderInf value) {
        this.readerInf = value;
    }

    /**
     * Gets the value of the trackInf property.
     * 
     * @return
     *     possible object is
     *     {@link TrackInf }
     *     
     */
    public TrackInf getTrackInf() {
        return trackInf;
    }

    /**
     * Sets the value of the trackInf property.
     * 
     * @param value
     *     allowed object is
     *     {@link TrackInf }
     *     
     */
    public void setTrackInf(TrackInf value) {
        this.trackInf = value;
    }

}
