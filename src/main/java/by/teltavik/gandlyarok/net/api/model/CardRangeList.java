/*
 * Holds the CardRangeItem entries Simple XML reads from a CardRangeList element and hands them out
 * through a getter that never returns null.
 */
package by.teltavik.gandlyarok.net.api.model;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "CardRangeList")
public class CardRangeList {

    /**
     * CardRangeItem entries appear inline, directly inside CardRangeList.
     */
    @ElementList(entry = "CardRangeItem", inline = true, required = false)
    protected List<CardRangeItem> cardRangeItem;

    public List<CardRangeItem> getCardRangeItem() {
        // Without any CardRangeItem the field stays null; the empty list made here is stored, so
        // entries added to it remain.
        if (cardRangeItem == null) {
            cardRangeItem = new ArrayList<CardRangeItem>();
        }
        return this.cardRangeItem;
    }

}
