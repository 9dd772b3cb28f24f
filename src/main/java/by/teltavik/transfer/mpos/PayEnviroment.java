/*
 * Mutable parameters for one reader operation: an amount string, the operation Type, reader
 * permissions, an optional card permission list and a card wait timeout.
 */
package by.teltavik.transfer.mpos;

import java.util.List;

public class PayEnviroment implements IEnviroment {
	
	public enum Type {
		PAY,
		REFUND,
		REVERSAL,
		BALANCE,
		INFO
	}
	
	/**
	 * Сумма платежа.
	 */
	private String amount;
	
	private Type type = null;
	
	private POSPermission permission = null;
	
	private List<CardPermission> cardPermissions = null;
	
	private int waitCardTimeOut = -1;
	
	/**
	 * Supplying card permissions sets the wait timeout to 30. The three-argument form leaves the
	 * permissions null and the timeout -1.
	 */
	public PayEnviroment(String amount, Type type, POSPermission pp, List<CardPermission> cardPermissions) {
		this(amount, type, pp, cardPermissions, 30);
	}

	public PayEnviroment(String amount, Type type, POSPermission pp) {
		this(amount, type, pp, null, -1);
	}
	
	public PayEnviroment(String amount, Type type, POSPermission pp, List<CardPermission> cardPermissions, int waitCardTimeOut) {
		this.amount = amount;
		this.type = type;
		this.permission = pp;
		this.cardPermissions = cardPermissions;
		this.waitCardTimeOut = waitCardTimeOut;
	}

	
	public String getAmount() {
		return amount;
	}
	
	public void setAmount(String amount) {
		this.amount = amount;
	}
	
	
	public PayEnviroment.Type getType() {
		return type;
	}

	public void setType(PayEnviroment.Type type) {
		this.type = type;
	}


	public POSPermission getPermission() {
		return permission;
	}
	
	public List<CardPermission> getCardPermissions() {
		return cardPermissions;
	}

	public int getWaitCardTimeOut() {
		return waitCardTimeOut;
	}

}
