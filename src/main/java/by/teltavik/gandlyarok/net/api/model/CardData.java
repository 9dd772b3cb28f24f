/*
 * Simple XML binds both optional elements to these fields; an element missing from the XML leaves
 * its field null.
 */
package by.teltavik.gandlyarok.net.api.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Open card number and expiry, sent inside MagCardData with SecType "Open".
 */
@Root(name = "CardData")
public class CardData {

    @Element(name = "CardNum", required = false)
    protected String cardNum;

    /**
     * Expiry is kept as the sent text, with no format check.
     */
    @Element(name = "ExpDate", required = false)
    protected String expDate;

    public String getCardNum() {
        return cardNum;
    }

    public void setCardNum(String value) {
        this.cardNum = value;
    }

    public String getExpDate() {
        return expDate;
    }

    public void setExpDate(String value) {
        this.expDate = value;
    }

}
