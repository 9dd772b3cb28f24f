/*
 * Abstract card data whose subclasses must supply getPanStartSix as a string.
 */
package by.teltavik.transfer.mpos;

public abstract class CardData {
	public abstract String getPanStartSix();
}
