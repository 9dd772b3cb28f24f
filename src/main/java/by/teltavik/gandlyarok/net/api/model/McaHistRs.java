/*
 * Binds the McaHistRs XML element through Simple XML annotations. It holds an optional
 * HistTrnList, an optional MsgHeadRs header and any number of HistTotals entries. Absent children
 * leave their fields null. The one exception is the totals list, which its getter creates empty on
 * first access.
 */
package by.teltavik.gandlyarok.net.api.model;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "McaHistRs")
public class McaHistRs {

    @Element(name = "HistTrnList", required = false)
    protected HistTrnList histTrnList;
    /**
     * With inline = true, each HistTotals element sits directly under McaHistRs with no wrapping
     * list element. If none appear in parsed XML, the field stays null until getHistTotals runs.
     */
    @ElementList(entry = "HistTotals", inline = true, required = false)
    protected List<HistTotals> histTotals;
    @Element(name = "MsgHeadRs", required = false)
    protected MsgHeadRs msgHeadRs;

    public MsgHeadRs getMsgHeadRs() {
        return msgHeadRs;
    }

    public void setMsgHeadRs(MsgHeadRs value) {
        this.msgHeadRs = value;
    }

    public HistTrnList getHistTrnList() {
        return histTrnList;
    }

    public void setHistTrnList(HistTrnList value) {
        this.histTrnList = value;
    }

    /**
     * There is no setter, so callers change the totals by adding to or removing from this returned
     * live list.
     */
    public List<HistTotals> getHistTotals() {
        if (histTotals == null) {
            histTotals = new ArrayList<HistTotals>();
        }
        return this.histTotals;
    }
}
