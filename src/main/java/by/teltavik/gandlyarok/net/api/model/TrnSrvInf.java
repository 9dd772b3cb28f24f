package by.teltavik.gandlyarok.net.api.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Transaction data with server-assigned values. Every element is optional, so each field is null
 * when absent and omitted when null on write.
 */
@Root(name = "TrnSrvInf")
public class TrnSrvInf {

	@Element(name = "SrvTrnNum", required = false)
	protected String srvTrnNum;
	@Element(name = "PaymentData", required = false)
	protected PaymentData paymentData;
	@Element(name = "RefNum", required = false)
	protected String refNum;
	/**
	 * RefNum, AuthCode and SrvTraceId are stored as given; none is parsed or checked here.
	 */
	@Element(name = "AuthCode", required = false)
	protected String authCode;
	/**
	 * Separate from RevSrvTraceId in RevData; nothing here copies one into the other.
	 */
	@Element(name = "SrvTraceId", required = false)
	protected String srvTraceId;
	/**
	 * Kept as an opaque string; it is not decoded here.
	 */
	@Element(name = "ChipHostData", required = false)
	protected String chipHostData;
	@Element(name = "ClientEmail", required = false)
	protected String clientEmail;
	/**
	 * The accessors are getCVMType and setCVMType while the field is cvmType; only the name
	 * attribute sets the XML tag.
	 */
	@Element(name = "CVMType", required = false)
	protected String cvmType;
	@Element(name = "ActionCode", required = false)
	protected String actionCode;
	/**
	 * Not created on demand; stays null unless the XML or the setter supplies it.
	 */
	@Element(name = "ChequeCardItems", required = false)
	protected ChequeCardItems chequeCardItems;

	/**
	 * Gets the value of the srvTrnNum property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getSrvTrnNum() {
		return srvTrnNum;
	}

	/**
	 * Sets the value of the srvTrnNum property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setSrvTrnNum(String value) {
		this.srvTrnNum = value;
	}

	/**
	 * Gets the value of the refNum property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getRefNum() {
		return refNum;
	}

	/**
	 * Sets the value of the refNum property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setRefNum(String value) {
		this.refNum = value;
	}

	/**
	 * Gets the value of the authCode property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getAuthCode() {
		return authCode;
	}

	/**
	 * Sets the value of the authCode property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setAuthCode(String value) {
		this.authCode = value;
	}

	/**
	 * Gets the value of the srvTraceId property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getSrvTraceId() {
		return srvTraceId;
	}

	/**
	 * Sets the value of the srvTraceId property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setSrvTraceId(String value) {
		this.srvTraceId = value;
	}

	/**
	 * Gets the value of the cvmType property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getCVMType() {
		return cvmType;
	}

	/**
	 * Sets the value of the cvmType property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setCVMType(String value) {
		this.cvmType = value;
	}

	/**
	 * Gets the value of the actionCode property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getActionCode() {
		return actionCode;
	}

	/**
	 * Sets the value of the actionCode property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setActionCode(String value) {
		this.actionCode = value;
	}

	/**
	 * Gets the value of the chipHostData property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getChipHostData() {
		return chipHostData;
	}

	/**
	 * Sets the value of the chipHostData property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setChipHostData(String value) {
		this.chipHostData = value;
	}

	/**
	 * Gets the value of the clientEmail property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getClientEmail() {
		return clientEmail;
	}

	/**
	 * Sets the value of the clientEmail property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setClientEmail(String value) {
		this.clientEmail = value;
	}

	/**
	 * Gets the value of the paymentData property.
	 * 
	 * @return possible object is {@link PaymentData }
	 * 
	 */
	public PaymentData getPaymentData() {
		return paymentData;
	}

	/**
	 * Sets the value of the paymentData property.
	 * 
	 * @param value
	 *            allowed object is {@link PaymentData }
	 * 
	 */
	public void setPaymentData(PaymentData value) {
		this.paymentData = value;
	}
	
	/**
	 * Null when the ChequeCardItems element was absent.
	 */
	public ChequeCardItems getChequeCardItems() {
        return chequeCardItems;
    }

    /**
     * The parameter has the same name as the field, so this. is needed for the assignment to reach
     * the field.
     */
    public void setChequeCardItems(ChequeCardItems chequeCardItems) {
        this.chequeCardItems = chequeCardItems;
    }
}
