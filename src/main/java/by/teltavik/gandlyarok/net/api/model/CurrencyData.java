/*
 * Maps the CurrencyData XML element, through Simple XML annotations, onto an optional nested
 * CurrencyList and an optional CurrencyListCheck string. When either element is absent from the
 * input, its field stays null and its getter returns null.
 */
package by.teltavik.gandlyarok.net.api.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "CurrencyData")
public class CurrencyData {

	@Element(name="CurrencyList", required=false)
    protected CurrencyList currencyList;

	@Element(name="CurrencyListCheck", required=false)
    protected String currencyListCheck;

    public String getCurrencyListCheck() {
        return currencyListCheck;
    }

    public void setCurrencyListCheck(String value) {
        this.currencyListCheck = value;
    }


    public CurrencyList getCurrencyList() {
        return currencyList;
    }


    public void setCurrencyList(CurrencyList value) {
        this.currencyList = value;
    }


}
