/*
 * Maps the HistTotals XML element onto batch totals, batch metadata and a list of per-type
 * sub-totals. Totals, counts, currency code and dates are stored as the strings read, and BatchId
 * is stored as an untyped Object. The class does not derive TotalAmt or TotalCount from the
 * sub-totals, so the two can disagree if the input does. Every element is optional, and scalar
 * fields stay null when absent.
 */
package by.teltavik.gandlyarok.net.api.model;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "HistTotals")
public class HistTotals {
	
	@Element(name="TotalAmt", required=false)
    protected String totalAmt;
	
	@Element(name="TotalCount", required=false)
    protected String totalCount;
	
	@Element(name="CurCode", required=false)
    protected String curCode;
	
	@Element(name="BatchOpenDt", required=false)
    protected String batchOpenDt;
	
	/**
	 * Declared as Object, so the batch id has no fixed type here, and callers must check what they
	 * receive.
	 */
	@Element(name="BatchId", required=false)
    protected Object batchId;
	
	@Element(name="BatchCloseDt", required=false)
    protected String batchCloseDt;
	
	@Element(name="BatchState", required=false)
    protected String batchState;
	
	/**
	 * Each sub-total element is named HistSubTotals, in the plural, and sits inline under
	 * HistTotals. Renaming the entry would stop existing XML from being read into this list.
	 */
	@ElementList(entry="HistSubTotals", inline=true, required=false)
    protected List<HistSubTotal> histSubTotals;

    public String getTotalAmt() {
        return totalAmt;
    }

    public void setTotalAmt(String value) {
        this.totalAmt = value;
    }

    public String getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(String value) {
        this.totalCount = value;
    }

    public String getCurCode() {
        return curCode;
    }

    public void setCurCode(String value) {
        this.curCode = value;
    }

    public String getBatchOpenDt() {
        return batchOpenDt;
    }

    public void setBatchOpenDt(String value) {
        this.batchOpenDt = value;
    }

    public Object getBatchId() {
        return batchId;
    }

    public void setBatchId(Object value) {
        this.batchId = value;
    }

    public String getBatchCloseDt() {
        return batchCloseDt;
    }

    public void setBatchCloseDt(String value) {
        this.batchCloseDt = value;
    }

    public String getBatchState() {
        return batchState;
    }

    public void setBatchState(String value) {
        this.batchState = value;
    }

    /**
     * Creates the sub-total list on first use and returns the live list, so it is never null and
     * callers add to it in place.
     */
    public List<HistSubTotal> getHistSubTotals() {
        if (histSubTotals == null) {
            histSubTotals = new ArrayList<HistSubTotal>();
        }
        return this.histSubTotals;
    }

}
