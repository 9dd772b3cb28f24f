/*
 * Filters transaction history records by an optional inclusive amount range held as two strings; a
 * range end counts as set when its string is non-empty, and apply returns the input list itself
 * when neither is set.
 */
package by.teltavik.gandlyarok.model;

import android.text.TextUtils;

import by.teltavik.gandlyarok.net.api.model.HistTrnRec;
import by.teltavik.gandlyarok.ui.EditorField;
import by.teltavik.utils.L;

import java.math.BigDecimal;
import java.util.LinkedList;
import java.util.List;

public class TransactionFilter {
	private String minAmt = null;
	private String maxAmt = null;
	
	public String getMinAmt() {
		return minAmt;
	}
	public void setMinAmt(String minAmt) {
		this.minAmt = minAmt;
	}
	public String getMaxAmt() {
		return maxAmt;
	}
	public void setMaxAmt(String maxAmt) {
		this.maxAmt = maxAmt;
	}
	public boolean isEnable() {
		return !TextUtils.isEmpty(minAmt) || !TextUtils.isEmpty(maxAmt);
	}
	public List<HistTrnRec> apply(List<HistTrnRec> list) {
		if(list==null || list.isEmpty() || !isEnable()) {
			return list;
		}
		List<HistTrnRec> res = new LinkedList<>();
		double minVal = 0D;
		if(!TextUtils.isEmpty(minAmt)) {
			try {
				// Spaces are stripped first, so "1 000" parses as 1000.0; an unparsable bound is
				// logged, stays 0 and still takes part in the comparison.
				minVal = Double.parseDouble(minAmt.replaceAll(" ", ""));
			} catch(NumberFormatException nfe) {
				L.e(nfe);
			}
		}
		double maxVal = 0D;
		if(!TextUtils.isEmpty(maxAmt)) {
			try {
				maxVal = Double.parseDouble(maxAmt.replaceAll(" ", ""));
			} catch(NumberFormatException nfe) {
				L.e(nfe);
			}
		}
		for(HistTrnRec hTrnRec : list) {
			try {
				// A record whose amount fails to convert is logged and left out of the result.
				BigDecimal bd = EditorField.toMaxCurrencyUnitsAsBigDecimal(hTrnRec.getTrnInf().getCurAmt().getAmt(), 2);
				double val = bd==null ? 0D : bd.doubleValue();
				if((TextUtils.isEmpty(minAmt) || minVal<=val) && (TextUtils.isEmpty(maxAmt) || maxVal>=val )) {
					res.add(hTrnRec);
				}
			} catch(NumberFormatException nfe) {
				L.e(nfe);
			}
		}
		return res;
	}
}
