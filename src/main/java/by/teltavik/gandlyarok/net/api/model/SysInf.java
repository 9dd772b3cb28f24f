package by.teltavik.gandlyarok.net.api.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Device and operating system details, nested in both MsgHeadRq and MsgInjectHeadRq. All six
 * values are optional strings, null when absent and omitted when null on write.
 */
@Root(name = "SysInf")
public class SysInf {

    @Element(name = "PhoneModel", required = false)
    protected String phoneModel;
    @Element(name = "PhoneFirmware", required = false)
    protected String phoneFirmware;
    /**
     * XML tags are case sensitive, so the name attribute must match PhoneIMEI exactly; the field
     * name has no effect on the tag.
     */
    @Element(name = "PhoneIMEI", required = false)
    protected String phoneIMEI;
    /**
     * The accessors are named getOSName and setOSName while the field is osName. Mapping goes
     * through the annotated field, so accessor naming never changes the XML.
     */
    @Element(name = "OSName", required = false)
    protected String osName;
    @Element(name = "OSVer", required = false)
    protected String osVer;
    @Element(name = "OSPatchInf", required = false)
    protected String osPatchInf;

    /**
     * Gets the value of the phoneModel property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPhoneModel() {
        // Null when the PhoneModel element was absent.
        return phoneModel;
    }

    /**
     * Sets the value of the phoneModel property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPhoneModel(String value) {
        this.phoneModel = value;
    }

    /**
     * Gets the value of the phoneFirmware property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPhoneFirmware() {
        return phoneFirmware;
    }

    /**
     * Sets the value of the phoneFirmware property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPhoneFirmware(String value) {
        this.phoneFirmware = value;
    }

    /**
     * Gets the value of the phoneIMEI property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPhoneIMEI() {
        return phoneIMEI;
    }

    /**
     * Sets the value of the phoneIMEI property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPhoneIMEI(String value) {
        this.phoneIMEI = value;
    }

    /**
     * Gets the value of the osName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getOSName() {
        return osName;
    }

    /**
     * Sets the value of the osName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setOSName(String value) {
        this.osName = value;
    }

    /**
     * Gets the value of the osVer property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getOSVer() {
        return osVer;
    }

    /**
     * Sets the value of the osVer property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setOSVer(String value) {
        this.osVer = value;
    }

    /**
     * Gets the value of the osPatchInf property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getOSPatchInf() {
        return osPatchInf;
    }

    /**
     * Sets the value of the osPatchInf property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setOSPatchInf(String value) {
        // Stored as given; no format check.
        this.osPatchInf = value;
    }

}
