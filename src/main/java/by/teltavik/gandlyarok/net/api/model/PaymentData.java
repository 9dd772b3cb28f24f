package by.teltavik.gandlyarok.net.api.model;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Payment details, used inside both TrnInf and TrnSrvInf. Every element is optional.
 */
@Root(name = "PaymentData")
public class PaymentData {

    @Element(name = "PayeeId", required = false)
    protected String payeeId;
    @Element(name = "PersonalPaymentInfo", required = false)
    protected String personalPaymentInfo;
    /**
     * This CurAmt is separate from the CurAmt element of TrnInf; setting one does not fill the
     * other.
     */
    @Element(name = "CurAmt", required = false)
    protected CurAmt curAmt;
    /**
     * Inline list: each AdditionalPaymentData entry sits directly under PaymentData with no
     * wrapper element. When there are no entries the field stays null after reading.
     */
    @ElementList(entry = "AdditionalPaymentData", inline = true, required = false)
    protected List<AdditionalPaymentData> additionalPaymentData ;

    /**
     * Gets the value of the payeeId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPayeeId() {
        return payeeId;
    }

    /**
     * Sets the value of the payeeId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPayeeId(String value) {
        this.payeeId = value;
    }

    /**
     * Gets the value of the personalPaymentInfo property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPersonalPaymentInfo() {
        return personalPaymentInfo;
    }

    /**
     * Sets the value of the personalPaymentInfo property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPersonalPaymentInfo(String value) {
        this.personalPaymentInfo = value;
    }

    /**
     * Gets the value of the additionalPaymentData property.
     * 

     * Objects of the following type(s) are allowed in the list
     * {@link AdditionalPaymentData }
     * 
     * 
     */
    public List<AdditionalPaymentData> getAdditionalPaymentData() {
        // Created on first access so callers never get null. There is no setter, so entries are
        // added through the returned list.
        if (additionalPaymentData == null) {
            additionalPaymentData = new ArrayList<AdditionalPaymentData>();
        }
        // Returns the live list, not a copy. Changes made through it change this object and what
        // gets written.
        return this.additionalPaymentData;
    }

    /**
     * Gets the value of the curAmt property.
     * 
     * @return
     *     possible object is
     *     {@link CurAmt }
     *     
     */
    public CurAmt getCurAmt() {
        return curAmt;
    }

    /**
     * Sets the value of the curAmt property.
     * 
     * @param value
     *     allowed object is
     *     {@link CurAmt }
     *     
     */
    public void setCurAmt(CurAmt value) {
        this.curAmt = value;
    }

}
