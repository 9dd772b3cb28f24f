package by.teltavik.gandlyarok.net.api.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Request header that carries SourceId directly instead of through TrackInf. It shares most
 * element names with MsgHeadRq but is a separate type, so filling one does not fill the other.
 */
@Root(name = "MsgInjectHeadRq")
public class MsgInjectHeadRq {

    /**
     * Each element is optional. An absent one leaves its field null, and a null field is omitted
     * when writing.
     */
    @Element(name = "RqId", required = false)
    protected String rqId;
    @Element(name = "ClientDt", required = false)
    protected String clientDt;
    @Element(name = "SourceId", required = false)
    protected String sourceId;
    /**
     * The tag comes from this name attribute, whatever root name the nested class declares.
     */
    @Element(name = "ReaderInf", required = false)
    protected ReaderInf readerInf;
    @Element(name = "AppInf", required = false)
    protected AppInf appInf;
    @Element(name = "SysInf", required = false)
    protected SysInf sysInf;

    /**
     * Gets the value of the rqId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getRqId() {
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
     * Gets the value of the sourceId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSourceId() {
        // Null when the SourceId element was absent.
        return sourceId;
    }

    /**
     * Sets the value of the sourceId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSourceId(String value) {
        // Stored as given; nothing here checks its format or length.
        this.sourceId = value;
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

}
