/*
 * Maps the MagCardData XML element onto magnetic card details. These include a security type
 * string, nested CardData, MagData and SecCardData objects, and the cardholder and bank names. All
 * elements are optional, so any field, nested object included, may be null after reading. The
 * class only carries the values and does no validation or decoding.
 */
package by.teltavik.gandlyarok.net.api.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "MagCardData")
public class MagCardData {

	@Element(name="SecType", required=false)
    protected String secType;

	@Element(name="CardData", required=false)
    protected CardData cardData;

	@Element(name="MagData", required=false)
    protected MagData magData;

	@Element(name="SecCardData", required=false)
    protected SecCardData secCardData;

	@Element(name="CardholderName", required=false)
    protected String cardholderName;

	@Element(name="BankName", required=false)
    protected String bankName;

    public String getSecType() {
        return secType;
    }

    public void setSecType(String value) {
        this.secType = value;
    }

    public CardData getCardData() {
        return cardData;
    }

    public void setCardData(CardData value) {
        this.cardData = value;
    }

    public MagData getMagData() {
        return magData;
    }

    public void setMagData(MagData value) {
        this.magData = value;
    }

    public SecCardData getSecCardData() {
        return secCardData;
    }

    public void setSecCardData(SecCardData value) {
        this.secCardData = value;
    }

    public String getCardholderName() {
        return cardholderName;
    }

    public void setCardholderName(String value) {
        this.cardholderName = value;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String value) {
        this.bankName = value;
    }

}
