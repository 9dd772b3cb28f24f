/*
 * Both children are optional, so an answer without card ranges reads as an instance whose fields
 * are null.
 */
package by.teltavik.gandlyarok.net.api.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Card ranges with the check value the client sends back as CardRangeCheck in McaConfigRq.
 */
@Root(name = "CardRangeData")
public class CardRangeData {

    @Element(name = "CardRangeCheck", required = false)
    protected String cardRangeCheck;

    /**
     * Stays null when absent, unlike the item list inside CardRangeList, whose getter creates it.
     */
    @Element(name = "CardRangeList", required = false)
    protected CardRangeList cardRangeList;

    public String getCardRangeCheck() {
        return cardRangeCheck;
    }

    public void setCardRangeCheck(String value) {
        this.cardRangeCheck = value;
    }

    public CardRangeList getCardRangeList() {
        return cardRangeList;
    }

    public void setCardRangeList(CardRangeList value) {
        this.cardRangeList = value;
    }

}
