package by.teltavik.gandlyarok.net.api.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Transaction data for a request. Twelve optional elements, some strings and some nested objects,
 * each null when absent and omitted when null on write. The strict default root makes an
 * undeclared element fail reading.
 */
@Root(name = "TrnInf")
public class TrnInf {

    @Element(name = "TrnType", required = false)
    protected String trnType;
    /**
     * A String rather than a number, so the value is kept exactly as sent, leading zeros included.
     * No arithmetic or range check happens here.
     */
    @Element(name = "TrnCounter", required = false)
    protected String trnCounter;
    @Element(name = "Purpose", required = false)
    protected String purpose;
    @Element(name = "ClientPhone", required = false)
    protected String clientPhone;
    /**
     * ClientEmail also exists in TrnSrvInf as a separate field; setting one does not set the
     * other.
     */
    @Element(name = "ClientEmail", required = false)
    protected String clientEmail;
    /**
     * Distinct from the CurAmt inside PaymentData; the two amounts are separate elements and are
     * not kept in step here.
     */
    @Element(name = "CurAmt", required = false)
    protected CurAmt curAmt;
    @Element(name = "BalRqData", required = false)
    protected BalRqData balRqData;
    /**
     * A plain string, separate from the RevData element inside TrnAdaptData; nothing here links
     * the two.
     */
    @Element(name = "RevTrnNum", required = false)
    protected String revTrnNum;
    @Element(name = "TrnAdaptData", required = false)
    protected TrnAdaptData trnAdaptData;
    @Element(name = "TransferRqData", required = false)
    protected TransferRqData transferRqData;
    @Element(name = "VoucherNumber", required = false)
    protected String voucherNumber;
    /**
     * Same PaymentData class as in TrnSrvInf, but a separate instance; nothing is shared between
     * them.
     */
    @Element(name = "PaymentData", required = false)
    protected PaymentData paymentData;

    /**
     * Gets the value of the trnType property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTrnType() {
        // Null when the TrnType element was absent.
        return trnType;
    }

    /**
     * Sets the value of the trnType property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTrnType(String value) {
        this.trnType = value;
    }

    /**
     * Gets the value of the trnCounter property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTrnCounter() {
        return trnCounter;
    }

    /**
     * Sets the value of the trnCounter property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTrnCounter(String value) {
        this.trnCounter = value;
    }

    /**
     * Gets the value of the purpose property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPurpose() {
        return purpose;
    }

    /**
     * Sets the value of the purpose property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPurpose(String value) {
        this.purpose = value;
    }

    /**
     * Gets the value of the clientPhone property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getClientPhone() {
        return clientPhone;
    }

    /**
     * Sets the value of the clientPhone property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setClientPhone(String value) {
        this.clientPhone = value;
    }

    /**
     * Gets the value of the clientEmail property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getClientEmail() {
        return clientEmail;
    }

    /**
     * Sets the value of the clientEmail property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setClientEmail(String value) {
        this.clientEmail = value;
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

    /**
     * Gets the value of the balRqData property.
     * 
     * @return
     *     possible object is
     *     {@link BalRqData }
     *     
     */
    public BalRqData getBalRqData() {
        return balRqData;
    }

    /**
     * Sets the value of the balRqData property.
     * 
     * @param value
     *     allowed object is
     *     {@link BalRqData }
     *     
     */
    public void setBalRqData(BalRqData value) {
        this.balRqData = value;
    }

    /**
     * Gets the value of the revTrnNum property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getRevTrnNum() {
        return revTrnNum;
    }

    /**
     * Sets the value of the revTrnNum property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setRevTrnNum(String value) {
        this.revTrnNum = value;
    }

    /**
     * Gets the value of the trnAdaptData property.
     * 
     * @return
     *     possible object is
     *     {@link TrnAdaptData }
     *     
     */
    public TrnAdaptData getTrnAdaptData() {
        return trnAdaptData;
    }

    /**
     * Sets the value of the trnAdaptData property.
     * 
     * @param value
     *     allowed object is
     *     {@link TrnAdaptData }
     *     
     */
    public void setTrnAdaptData(TrnAdaptData value) {
        this.trnAdaptData = value;
    }

	/**
     * Gets the value of the transferRqData property.
     * 
     * @return
     *     possible object is
     *     {@link TransferRqData }
     *     
     */
	public TransferRqData getTransferRqData() {
		return transferRqData;
	}

	/**
     * Sets the value of the transferRqData property.
     * 
     * @param value
     *     allowed object is
     *     {@link TransferRqData }
     *     
     */
	public void setTransferRqData(TransferRqData transferRqData) {
		// The parameter has the same name as the field, so this. is needed for the assignment to
		// reach the field.
		this.transferRqData = transferRqData;
	}

	/**
	 * Null when the VoucherNumber element was absent.
	 */
	public String getVoucherNumber() {
		return voucherNumber;
	}

	/**
	 * Stored as given, with no format check; the parameter shadows the field, hence this.
	 */
	public void setVoucherNumber(String voucherNumber) {
		this.voucherNumber = voucherNumber;
	}

	/**
     * Gets the value of the paymentData property.
     * 
     * @return
     *     possible object is
     *     {@link PaymentData }
     *     
     */
	public PaymentData getPaymentData() {
		return paymentData;
	}

	/**
     * Sets the value of the paymentData property.
     * 
     * @param value
     *     allowed object is
     *     {@link PaymentData }
     *     
     */
	public void setPaymentData(PaymentData paymentData) {
		// The parameter has the same name as the field, so this. is needed for the assignment to
		// reach the field.
		this.paymentData = paymentData;
	}

	

}
