/*
 * Maps the CurrencyList XML element onto a base id and the CurrencyItem records that appear
 * directly inside it.
 */
package by.teltavik.gandlyarok.net.api.model;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "CurrencyList")
public class CurrencyList {

	/**
	 * Because this is a primitive int marked optional, a missing CurrencyBaseId leaves 0, so an
	 * absent element reads the same as an explicit 0.
	 */
	@Element(name="CurrencyBaseId", required=false)
    protected int currencyBaseId;


	/**
	 * With inline=true the CurrencyItem elements sit directly under CurrencyList, with no wrapping
	 * list element.
	 */
	@ElementList(entry="CurrencyItem", inline=true, required=false)
    protected List<CurrencyItem> currencyItem;

    public int getCurrencyBaseId() {
        return currencyBaseId;
    }

    public void setCurrencyBaseId(int value) {
        this.currencyBaseId = value;
    }

    /**
     * Creates an empty list the first time it is needed and returns the live list, so callers add
     * items to it directly; there is no setter, and the result is never null.
     */
    public List<CurrencyItem> getCurrencyItem() {
        if (currencyItem == null) {
            currencyItem = new ArrayList<CurrencyItem>();
        }
        return this.currencyItem;
    }

}
