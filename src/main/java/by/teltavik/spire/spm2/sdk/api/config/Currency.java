/*
 * Writes currency.cfg with one section per CurrencyItem, in list order, carrying its id, name,
 * alpha code and exponent.
 */
package by.teltavik.spire.spm2.sdk.api.config;

import java.util.List;

public class Currency extends ConfigConvertor {

	private static final String CURRENCY = "%s#%d;\nName=%s;\nAlphaCode=%s;\nExponent=%d;";

	public Currency() {
		fileName = "currency";
	}

	public boolean convert(List<CurrencyItem> currencies) {
		StringBuffer buffer = new StringBuffer();
		String dcr = "";
		for (CurrencyItem item : currencies) {
			buffer.append(String.format(CURRENCY, dcr, item.getId(), item.getName(), item.getCode(), item.getExponent()));
			// The first section gets no separator, later ones a leading DCR.
			dcr = DCR;
		}
		body = buffer.toString().getBytes();
		return true;
	}

}
