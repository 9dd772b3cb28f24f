package by.teltavik.gandlyarok.net.api.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Maps one HistTrnRec XML element onto a historical transaction record. The record holds the date,
 * masked card number, expiry and cardholder name as strings, and nested PINData, TrnInf, TrnSrvInf
 * and status objects. Every element is optional, so any of these fields, including the nested
 * objects, can be null after reading. Callers should test each nested object before reaching into
 * it.
 */
@Root(name = "HistTrnRec")
public class HistTrnRec {
	
	@Element(name="TrnDt", required=false)
    protected String trnDt;
	
	@Element(name="TrnMaskPan", required=false)
    protected String trnMaskPan;
	
	/**
	 * The field is pinData, but its accessors are getPINData and setPINData, matching the PINData
	 * element name.
	 */
	@Element(name="PINData", required=false)
    protected PINData pinData;
	
	@Element(name="ExpDate", required=false)
    protected String expDate;
	
	@Element(name="CardholderName", required=false)
    protected String cardholderName;
	
	@Element(name="TrnInf", required=false)
    protected TrnInf trnInf;
	
	@Element(name="TrnSrvInf", required=false)
    protected TrnSrvInf trnSrvInf;
	
	/**
	 * The TrnStatus element is read into the same Status type that other messages use for their
	 * status element.
	 */
	@Element(name="TrnStatus", required=false)
    protected Status trnStatus;

    public String getTrnDt() {
        return trnDt;
    }

    public void setTrnDt(String value) {
        this.trnDt = value;
    }

    public String getTrnMaskPan() {
        return trnMaskPan;
    }

    public void setTrnMaskPan(String value) {
        this.trnMaskPan = value;
    }

    public PINData getPINData() {
        return pinData;
    }

    public void setPINData(PINData value) {
        this.pinData = value;
    }

    public String getExpDate() {
        return expDate;
    }

    public void setExpDate(String value) {
        this.expDate = value;
    }

    public String getCardholderName() {
        return cardholderName;
    }

    public void setCardholderName(String value) {
        this.cardholderName = value;
    }

    public TrnInf getTrnInf() {
        return trnInf;
    }

    public void setTrnInf(TrnInf value) {
        this.trnInf = value;
    }

    public TrnSrvInf getTrnSrvInf() {
        return trnSrvInf;
    }

    public void setTrnSrvInf(TrnSrvInf value) {
        this.trnSrvInf = value;
    }

    public Status getTrnStatus() {
        return trnStatus;
    }

    public void setTrnStatus(Status value) {
        this.trnStatus = value;
    }

}
