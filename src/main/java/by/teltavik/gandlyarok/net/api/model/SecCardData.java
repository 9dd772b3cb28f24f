package by.teltavik.gandlyarok.net.api.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Card data block. Every element is optional and stays null when absent.
 */
@Root(name = "SecCardData")
public class SecCardData {

    @Element( name = "CiphSpec", required = false)
    protected CiphSpec ciphSpec;
    /**
     * Boxed Integer, so an absent element stays null; unboxing it to int without a check throws
     * NullPointerException. Nothing here ties this value to the length of EncodedCardData.
     */
    @Element( name = "CardDataLength", required = false)
    protected Integer cardDataLength;
    @Element( name = "EncodedCardData", required = false)
    protected byte[] encodedCardData;
    @Element(name = "CardNumMask", required = false)
    protected String cardNumMask;

    /**
     * Gets the value of the encodedCardData property.
     * 
     * @return
     *     possible object is
     *     byte[]
     */
    public byte[] getEncodedCardData() {
        // Returns the stored array itself, not a copy; writing into it changes this object.
        return encodedCardData;
    }

    /**
     * Sets the value of the encodedCardData property.
     * 
     * @param value
     *     allowed object is
     *     byte[]
     */
    public void setEncodedCardData(byte[] value) {
        // Keeps a reference to the caller's array, so later changes the caller makes to it show up
        // here.
        this.encodedCardData = value;
    }

    /**
     * Gets the value of the cardNumMask property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCardNumMask() {
        return cardNumMask;
    }

    /**
     * Sets the value of the cardNumMask property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCardNumMask(String value) {
        this.cardNumMask = value;
    }

    /**
     * Gets the value of the cardDataLength property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getCardDataLength() {
        return cardDataLength;
    }

    /**
     * Sets the value of the cardDataLength property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setCardDataLength(Integer value) {
        this.cardDataLength = value;
    }

    /**
     * Gets the value of the ciphSpec property.
     * 
     * @return
     *     possible object is
     *     {@link CiphSpec }
     *     
     */
    public CiphSpec getCiphSpec() {
        return ciphSpec;
    }

    /**
     * Sets the value of the ciphSpec property.
     * 
     * @param value
     *     allowed object is
     *     {@link CiphSpec }
     *     
     */
    public void setCiphSpec(CiphSpec value) {
        this.ciphSpec = value;
    }

}
