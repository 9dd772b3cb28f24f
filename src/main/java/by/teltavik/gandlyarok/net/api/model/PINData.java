package by.teltavik.gandlyarok.net.api.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Holds a PIN block and its format as plain strings; neither value is parsed or checked here.
 */
@Root(name = "PINData")
public class PINData {

    /**
     * Both elements are optional, and a null field is omitted when writing. The accessors use a
     * PIN prefix that the fields lack; only the name attributes set the tags.
     */
    @Element(name = "PINBlockData", required = false)
    protected String pinBlockData;
    @Element(name = "PINFormat", required = false)
    protected String pinFormat;

    /**
     * Gets the value of the pinFormat property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPINFormat() {
        return pinFormat;
    }

    /**
     * Sets the value of the pinFormat property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPINFormat(String value) {
        this.pinFormat = value;
    }

    /**
     * Gets the value of the pinBlockData property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPINBlockData() {
        return pinBlockData;
    }

    /**
     * Sets the value of the pinBlockData property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPINBlockData(String value) {
        this.pinBlockData = value;
    }

}
