/*
 * Plain data holder that the Simple XML framework fills from, and writes to, a CurrencyItem
 * element. Each of its four child elements is optional, and a missing CurrencyCode or CurrencyName
 * leaves that field null.
 */
package by.teltavik.gandlyarok.net.api.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * One currency; an absent CurrencyId or CurrencyExponent reads as 0.
 */
@Root(name = "CurrencyItem")
public class CurrencyItem {

    /**
     * Bound to an int, so the CurrencyId text must parse as a whole number for the element to
     * deserialize.
     */
    @Element(name = "CurrencyId", required = false)
    protected int currencyId;

    /**
     * Kept as raw text; nothing here checks its length or case.
     */
    @Element(name = "CurrencyCode", required = false)
    protected String currencyCode;

    @Element(name = "CurrencyExponent", required = false)
    protected int currencyExponent;

    @Element(name = "CurrencyName", required = false)
    protected String currencyName;

    public int getCurrencyId() {
        return currencyId;
    }

    public void setCurrencyId(int value) {
        this.currencyId = value;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String value) {
        this.currencyCode = value;
    }

    public int getCurrencyExponent() {
        return currencyExponent;
    }

    public void setCurrencyExponent(int value) {
        this.currencyExponent = value;
    }

    public String getCurrencyName() {
        return currencyName;
    }

    public void setCurrencyName(String value) {
        this.currencyName = value;
    }

}
