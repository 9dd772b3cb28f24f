/*
 * Reversal action that wraps the history record to be reversed. getType returns the REVERSAL key,
 * and toObject rebuilds the action and its nested record from JSON with Gson.
 */
package by.teltavik.gandlyarok.model;

import by.teltavik.gandlyarok.net.api.model.HistTrnRec;

import com.google.gson.Gson;

public class ReversalAction extends TransactionAction {

    private HistTrnRec reversalTrn;

    public ReversalAction(HistTrnRec reversalTrn) {
        this.reversalTrn = reversalTrn;
    }

    @Override
    public String getType() {
        return TransactionAction.REVERSAL;
    }

    public HistTrnRec getReversalTrn() {
        return reversalTrn;
    }

    public static ReversalAction toObject(String jsonStr) {
        Gson gson = new Gson();
        return gson.fromJson(jsonStr, ReversalAction.class);
    }
}
