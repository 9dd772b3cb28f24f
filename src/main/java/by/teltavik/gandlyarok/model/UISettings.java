/*
 * Holds the screen settings in memory: POS address, feature switches, the history amount filter,
 * period and language choices, and an explicit history date range. Period and language each keep
 * the last applied value, so isNeedToUpdateHistory and isNeedToUpdateLanguage report a pending
 * change until the matching clear method records the current value. A socket error also forces a
 * history refresh until it is cleared.
 */
package by.teltavik.gandlyarok.model;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class UISettings {
	
	/**
	 * Date pattern for both history range bounds.
	 */
	public final static SimpleDateFormat DF = new SimpleDateFormat("yyyy-MM-dd");
	
	private String posAddress = null;
	private boolean allowReturn = false;
	private boolean transactionDetailsAsDialog = true;
	private boolean enableBackgroundService = false;
	private TransactionFilter trnFilter = new TransactionFilter();
	private int periodIndex = 0;
	private int languageIndex = 0;
	private int prevPeriodIndex = 0;
	private int prevLanguageIndex = 0;
	private String startHistDate = null, endHistDate = null;
	private int currencyId = 0;
	private boolean socketError = false;
	private String fwVersion = null;
	
	public String getPOSAddress() {
		return posAddress;
	}
	public void setPOSAddress(String posAddress) {
		// Blank or all-space input is stored as null, so callers only need to test for null.
		this.posAddress = 
		posAddress!=null && TextUtils.isEmpty(posAddress.trim()) ? null : posAddress;
	}

	public void setFwVersion(String fwVersion) {
		this.fwVersion = fwVersion;
	}

	public String getFwVersion() {
		return this.fwVersion;
	}

	public boolean isAllowReturn() {
		return allowReturn;
	}
	public void setAllowReturn(boolean allowReturn) {
		this.allowReturn = allowReturn;
	}
	public boolean isTransactionDetailsAsDialog() {
		return transactionDetailsAsDialog;
	}
	public void setTransactionDetailsAsDialog(boolean transactionDetailsAsDialog) {
		this.transactionDetailsAsDialog = transactionDetailsAsDialog;
	}

	public boolean isEnableBackgroundService() {
		return enableBackgroundService;
	}

	public void setEnableBackgroundService(boolean enableBackgroundService) {
		this.enableBackgroundService = enableBackgroundService;
	}
	public TransactionFilter getTransactionFilter() {
		return trnFilter;
	}
	public String getStartHistDate() {
		// With no explicit range, the start is derived from periodIndex: 1 goes back 3 days, 2 a
		// week, 3 a month, 4 three months and 5 a year, while 0 or any other value gives today.
		// For example, periodIndex 2 gives the date seven days before now.
		if(startHistDate==null && endHistDate==null) {
			Calendar calendar = Calendar.getInstance();
			switch(periodIndex) {
			case 1:
				calendar.add(Calendar.DAY_OF_MONTH, -3);
				break;
			case 2:
				calendar.add(Calendar.DAY_OF_MONTH, -7);
				break;
			case 3:
				calendar.add(Calendar.MONTH, -1);
				break;
			case 4:
				calendar.add(Calendar.MONTH, -3);
				break;
			case 5:
				calendar.add(Calendar.YEAR, -1);
				break;
			}
			return DF.format(calendar.getTime());
		}
		// Once either bound is set, the stored start is returned as it is, which is null when only
		// the end was set.
		return startHistDate;
	}
	public void setStartHistDate(String startHistDate) {
		this.startHistDate = startHistDate;
	}
	public String getEndHistDate() {
		// Same test as getStartHistDate, so the derived range always ends today.
		if(startHistDate==null && endHistDate==null) {
			Calendar calendar = Calendar.getInstance();
			return DF.format(calendar.getTime());
		}
		return endHistDate;
	}
	public void setEndHistDate(String endHistDate) {
		this.endHistDate = endHistDate;
	}
	public int getPeriodIndex() {
		return periodIndex;
	}
	public void setPeriodIndex(int periodIndex) {
		this.periodIndex = periodIndex;
	}
	public int getLanguageIndex() {
		return languageIndex;
	}
	public void setLanguageIndex(int languageIndex) {
		this.languageIndex = languageIndex;
	}
	public int getCurrencyId() {
		return currencyId;
	}
	public void setCurrencyId(int currencyId) {
		this.currencyId = currencyId;
	}
	public void setSocketError() {
		socketError = true;
	}

	public boolean isNeedToUpdateHistory() {
		return periodIndex!=this.prevPeriodIndex || socketError;
	}
	
	public boolean isNeedToUpdateLanguage() {
		return languageIndex!=this.prevLanguageIndex;
	}
	public void clearNeedToUpdateLanguage() {
		this.prevLanguageIndex = languageIndex;
	}

	public void clearNeedToUpdateHistory() {
		this.prevPeriodIndex = periodIndex;
		this.socketError = false;
	}

	/**
	 * The defaults. What the screens last applied is kept, so they see the reset as a change.
	 */
	public UISettings reset() {
		// Returns a new object and leaves this one unchanged, so the caller has to keep the
		// returned instance.
		UISettings defaults = new UISettings();
		defaults.prevPeriodIndex = prevPeriodIndex;
		defaults.prevLanguageIndex = prevLanguageIndex;
		return defaults;
	}
}
