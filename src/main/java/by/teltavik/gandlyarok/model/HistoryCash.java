/*
 * Keeps an in-memory list of history transaction records and prepends records built from live
 * messages. Messages go through process in order: an auth request is remembered, a following auth
 * response with a server transaction id yields a record, and a later cancel response yields a
 * reversal record. All public methods except isNeedToUpdate are synchronized on the instance. The
 * needs-update flag tells the caller to reload the list.
 */
package by.teltavik.gandlyarok.model;

import by.teltavik.gandlyarok.net.api.model.HistTrnList;
import by.teltavik.gandlyarok.net.api.model.HistTrnRec;
import by.teltavik.gandlyarok.net.api.model.McaAuthRq;
import by.teltavik.gandlyarok.net.api.model.McaAuthRs;
import by.teltavik.gandlyarok.net.api.model.McaCancelRs;
import by.teltavik.gandlyarok.net.api.model.TrnInf;
import by.teltavik.gandlyarok.net.api.model.TrnSrvInf;
import by.teltavik.gandlyarok.ui.TransactionsAdapter;
import by.teltavik.utils.L;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

public class HistoryCash {

    private HistTrnList histTrns = new HistTrnList();
    private McaAuthRq authRq = null;
    private McaAuthRs authRs = null;
    private McaCancelRs cancelRs = null;
    private boolean isNeedToUpdate;
    {
        isNeedToUpdate = true;
    }

    public synchronized List<HistTrnRec> getTrns() {
        return histTrns.getHistTrnRec();
    }

    public synchronized void update(HistTrnList histTrnList) {
        // A null list keeps the flag set and substitutes an empty list, so histTrns itself is
        // never null.
        isNeedToUpdate = (histTrnList == null);
        histTrns = (histTrnList == null ? new HistTrnList() : histTrnList);
    }

    public synchronized void process(Object msg) {
        HistTrnRec histTrnRec = getTrnInstance(msg);
        if (histTrnRec != null) {
            // New records go to the front. The flag is raised because the local list now differs
            // from the last loaded one.
            isNeedToUpdate = true;
            histTrns.getHistTrnRec().add(0, histTrnRec);
        }
    }

    /**
     * Returns a record only for an auth response that has a server transaction id, or for a cancel
     * response after a held request and response. Every other message, including the auth request
     * itself, yields null.
     */
    private HistTrnRec getTrnInstance(Object msg) {
        if (msg instanceof McaAuthRq) {
            // A new request starts a fresh pairing and drops any earlier request, response and
            // cancel.
            resetTrn();
            authRq = (McaAuthRq) msg;
        } else if (msg instanceof McaAuthRs) {
            authRs = (McaAuthRs) msg;
            // Without a server transaction id no record is made and the pairing is cleared, so a
            // later cancel response is ignored.
            if (authRs.getSrvTrnId() != null) {
                try {
                    HistTrnRec histTrnRec = new HistTrnRec();
                    histTrnRec.setTrnDt(authRs.getMsgHeadRs().getServerDt());
                    if (authRs.getCardOpenData() != null) {
                        histTrnRec.setTrnMaskPan(TransactionInfo.getMaskedPan(authRs.getCardOpenData().getCardMaskNumber()));
                    }
                    // If no request preceded this response, authRq is null. The resulting
                    // exception is caught below: it is logged, the pairing is cleared and no
                    // record is returned.
                    histTrnRec.setTrnInf(authRq.getTrnInf());
                    histTrnRec.setTrnSrvInf(toHistSrvTrnInf(authRs));
                    histTrnRec.setTrnStatus(authRs.getMsgHeadRs().getStatus());
                    return histTrnRec;
                } catch (Exception ex) {
                    L.e(ex);
                    resetTrn();
                }
            } else {
                resetTrn();
            }
        } else if (msg instanceof McaCancelRs) {
            // A cancel response is used only while both a request and a response are held.
            if (authRq != null && authRs != null) {
                cancelRs = (McaCancelRs) msg;
                try {
                    HistTrnRec histTrnRec = new HistTrnRec();
                    histTrnRec.setTrnDt(cancelRs.getMsgHeadRs().getServerDt());
                    if (authRs.getCardOpenData() != null) {
                        histTrnRec.setTrnMaskPan(TransactionInfo.getMaskedPan(authRs.getCardOpenData().getCardMaskNumber()));
                    }
                    // The reversal copies the original counter and amount under type "Reversal",
                    // and keeps the auth response's service info and card mask.
                    histTrnRec.setTrnInf(toCancelTrnInf(authRq.getTrnInf()));
                    histTrnRec.setTrnSrvInf(authRs.getTrnSrvInf());
                    histTrnRec.setTrnStatus(cancelRs.getMsgHeadRs().getStatus());
                    return histTrnRec;
                } catch (Exception ex) {
                    L.e(ex);
                    resetTrn();
                }
            }
        }
        return null;
    }

    private TrnInf toCancelTrnInf(TrnInf trnInf) {
        TrnInf tInf = new TrnInf();
        tInf.setTrnType("Reversal");
        tInf.setTrnCounter(trnInf.getTrnCounter());
        tInf.setCurAmt(trnInf.getCurAmt());
        return tInf;
    }

    private TrnSrvInf toHistSrvTrnInf(McaAuthRs mcaAuthRs) {
        TrnSrvInf trnSrvInf = mcaAuthRs.getTrnSrvInf();
        TrnSrvInf tls = new TrnSrvInf();
        tls.setActionCode(trnSrvInf.getActionCode());
        tls.setAuthCode(trnSrvInf.getAuthCode());
        String pinType = mcaAuthRs.getPINType();
        // The chip host data is "PIN" when a PIN type is present and is not PinNone in any letter
        // case. For example, "PINNONE" or a null type gives null.
        tls.setChipHostData(pinType!=null && !"PinNone".equalsIgnoreCase(pinType)?"PIN":null);
        tls.setRefNum(trnSrvInf.getRefNum());
        tls.setSrvTraceId(trnSrvInf.getSrvTraceId());
        tls.setSrvTrnNum(trnSrvInf.getSrvTrnNum());
        return tls;
    }

    private void resetTrn() {
        authRq = null;
        authRs = null;
        cancelRs = null;
    }

    /**
     * Not synchronized, unlike the other public methods.
     */
    public boolean isNeedToUpdate() {
        return isNeedToUpdate;
    }

    public synchronized HistTrnRec find(String srvTraceId) {
        // Searches from the front, so if trace ids repeat, the matching record nearest the front
        // is returned. No match gives null.
        if (srvTraceId != null) {
            for (HistTrnRec rec : histTrns.getHistTrnRec()) {
                if (srvTraceId.equals(rec.getTrnSrvInf().getSrvTraceId())) {
                    return rec;
                }
            }
            return null;
        }

        // Without an id, returns the record whose date, parsed with TransactionsAdapter.DF, is
        // latest. On equal dates the earlier record is kept, because only a strictly later date
        // replaces it. An empty list gives null, and one unparseable date ends the search with
        // null.
        try {
            HistTrnRec maxDateTrn = null;
            Date maxDate = null;
            for (HistTrnRec rec : histTrns.getHistTrnRec()) {
                if (maxDateTrn != null) {
                    Date date = TransactionsAdapter.DF.parse(rec.getTrnDt());
                    if (date.compareTo(maxDate) > 0) {
                        maxDateTrn = rec;
                        maxDate = date;
                    }
                } else {
                    maxDateTrn = rec;
                    maxDate = TransactionsAdapter.DF.parse(rec.getTrnDt());
                }
            }
            return maxDateTrn;
        } catch(ParseException e) {
            L.e(e);
        }
        return null;
    }
}
