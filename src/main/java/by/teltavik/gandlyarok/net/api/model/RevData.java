package by.teltavik.gandlyarok.net.api.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Holds the three RevData values as raw strings; the date in RevTrnDt is neither parsed nor
 * validated here.
 */
@Root(name = "RevData")
public class RevData {

    /**
     * All elements are optional; absent ones leave null fields, and null fields are not written.
     */
    @Element(name = "RevSrvTraceId", required = false)
    protected String revSrvTraceId;
    @Element(name = "RevTrnDt", required = false)
    protected String revTrnDt;
    @Element(name = "RevTrnType", required = false)
    protected String revTrnType;

    /**
     * Gets the value of the revTrnType property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getRevTrnType() {
        // Null when the RevTrnType element was absent.
        return revTrnType;
    }

    /**
     * Sets the value of the revTrnType property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setRevTrnType(String value) {
        this.revTrnType = value;
    }

    /**
     * Gets the value of the revTrnDt property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getRevTrnDt() {
        return revTrnDt;
    }

    /**
     * Sets the value of the revTrnDt property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setRevTrnDt(String value) {
        this.revTrnDt = value;
    }

    /**
     * Gets the value of the revSrvTraceId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getRevSrvTraceId() {
        return revSrvTraceId;
    }

    /**
     * Sets the value of the revSrvTraceId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setRevSrvTraceId(String value) {
        this.revSrvTraceId = value;
    }

}
