package by.teltavik.gandlyarok.net.api.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Nested in TrnInf under the TrnAdaptData tag. All elements are optional, so each field is null
 * when absent and omitted when null on write.
 */
@Root(name = "TrnAdaptData")
public class TrnAdaptData {

    @Element(name = "TerminalId", required = false)
    protected String terminalId;
    @Element(name = "PointCode", required = false)
    protected String pointCode;
    /**
     * Kept as a raw string; the date is neither parsed nor checked here.
     */
    @Element(name = "TrnDt", required = false)
    protected String trnDt;
    @Element(name = "TrnDirectNum", required = false)
    protected String trnDirectNum;
    /**
     * Nested objects are not created on demand, unlike the list in PaymentData; BatchInf and
     * RevData stay null unless the XML or a setter supplies them.
     */
    @Element(name = "BatchInf", required = false)
    protected BatchInf batchInf;
    @Element(name = "RevData", required = false)
    protected RevData revData;

    /**
     * Gets the value of the terminalId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTerminalId() {
        return terminalId;
    }

    /**
     * Sets the value of the terminalId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTerminalId(String value) {
        this.terminalId = value;
    }

    /**
     * Gets the value of the pointCode property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPointCode() {
        return pointCode;
    }

    /**
     * Sets the value of the pointCode property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPointCode(String value) {
        this.pointCode = value;
    }

    /**
     * Gets the value of the trnDt property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTrnDt() {
        return trnDt;
    }

    /**
     * Sets the value of the trnDt property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTrnDt(String value) {
        this.trnDt = value;
    }

    /**
     * Gets the value of the trnDirectNum property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTrnDirectNum() {
        return trnDirectNum;
    }

    /**
     * Sets the value of the trnDirectNum property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTrnDirectNum(String value) {
        this.trnDirectNum = value;
    }

    /**
     * Gets the value of the revData property.
     * 
     * @return
     *     possible object is
     *     {@link RevData }
     *     
     */
    public RevData getRevData() {
        // Null when the RevData element was absent.
        return revData;
    }

    /**
     * Sets the value of the revData property.
     * 
     * @param value
     *     allowed object is
     *     {@link RevData }
     *     
     */
    public void setRevData(RevData value) {
        this.revData = value;
    }

    /**
     * Gets the value of the batchInf property.
     * 
     * @return
     *     possible object is
     *     {@link BatchInf }
     *     
     */
    public BatchInf getBatchInf() {
		// Null when the BatchInf element was absent.
		return batchInf;
	}

	/**
     * Sets the value of the batchInf property.
     * 
     * @param value
     *     allowed object is
     *     {@link BatchInf }
     *     
     */
	public void setBatchInf(BatchInf batchInf) {
		// The parameter has the same name as the field, so this. is required; without it the
		// parameter would be assigned to itself and the field left unchanged.
		this.batchInf = batchInf;
	}

}
