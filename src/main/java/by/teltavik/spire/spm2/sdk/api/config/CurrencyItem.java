/*
 * Immutable holder for a currency's numeric id, alphabetic code, exponent and display name, plus a
 * fixed sample list.
 */
package by.teltavik.spire.spm2.sdk.api.config;

import java.util.LinkedList;
import java.util.List;

public class CurrencyItem {

	private int id;
	private String code;
	private int exponent;
	private String name;

	/**
	 * Argument order is id, code, exponent, name, unlike the Name-then-AlphaCode order in
	 * Currency's output.
	 */
	public CurrencyItem(int id, String code, int exponent, String name) {
		this.id = id;
		this.code = code;
		this.exponent = exponent;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public String getCode() {
		return code;
	}

	public int getExponent() {
		return exponent;
	}

	public String getName() {
		return name;
	}
	
	@Deprecated
	public static List<CurrencyItem> getTestCurrencies() {
		List<CurrencyItem> currencies = new LinkedList<CurrencyItem>();
		currencies.add(new CurrencyItem(643, "RUB", 2, "Российский рубль(RUB)"));
		currencies.add(new CurrencyItem(840, "USD", 2, "Доллар США"));
		currencies.add(new CurrencyItem(978, "EUR", 2, "Евро"));
		currencies.add(new CurrencyItem(974, "BYR", 0, "Белорусский рубль(BYR)"));
		currencies.add(new CurrencyItem(933, "BYN", 2, "Белорусский рубль(BYN)"));
		return currencies;
	}
}
