/*
 * Describes a batch close request that Simple XML maps to an McaBatchCloseRq element. Unlike the
 * request classes next to it, it has no MsgHeadRq: RqId, TerminalId, TrnDt and TrnDirectNum sit
 * directly under the root as optional strings, beside the nested BatchInf and BatchTotals blocks.
 * Fields are filled through plain setters and stay null when absent.
 */
package by.teltavik.gandlyarok.net.api.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "McaBatchCloseRq")
public class McaBatchCloseRq {

    @Element(name = "RqId", required = false)
    protected String rqId;
    @Element(name = "TerminalId", required = false)
    protected String terminalId;
    /**
     * TrnDt is kept as a plain string, so no date format is checked or converted on read or write.
     */
    @Element(name = "TrnDt", required = false)
    protected String trnDt;
    @Element(name = "TrnDirectNum", required = false)
    protected String trnDirectNum;
    @Element(name = "BatchInf", required = false)
    protected BatchInf batchInf;
    @Element(name = "BatchTotals", required = false)
    protected BatchTotals batchTotals;

    public String getRqId() {
        return rqId;
    }

    public void setRqId(String value) {
        this.rqId = value;
    }

    public String getTerminalId() {
        return terminalId;
    }

    public void setTerminalId(String value) {
        this.terminalId = value;
    }

    public String getTrnDt() {
        return trnDt;
    }

    public void setTrnDt(String value) {
        this.trnDt = value;
    }

    public String getTrnDirectNum() {
        return trnDirectNum;
    }

    public void setTrnDirectNum(String value) {
        this.trnDirectNum = value;
    }

    public BatchInf getBatchInf() {
        return batchInf;
    }

    public void setBatchInf(BatchInf value) {
        this.batchInf = value;
    }

    public BatchTotals getBatchTotals() {
        return batchTotals;
    }

    public void setBatchTotals(BatchTotals value) {
        this.batchTotals = value;
    }

}
