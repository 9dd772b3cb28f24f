/*
 * Info action that wraps one history transaction record. getType returns the INFO key, and
 * toObject rebuilds the action and its record from JSON with Gson. Two static helpers format a
 * record as labelled text lines.
 */
package by.teltavik.gandlyarok.model;

import by.teltavik.gandlyarok.net.api.model.HistTrnRec;

import com.google.gson.Gson;

public class InfoAction extends TransactionAction {

    private HistTrnRec infoTrn;

    public InfoAction(HistTrnRec infoTrn) {
        this.infoTrn = infoTrn;
    }

    @Override
    public String getType() {
        return TransactionAction.INFO;
    }

    public HistTrnRec getInfoTrn() {
        return infoTrn;
    }

    @Deprecated
    public static String titleToString(HistTrnRec rec) {
        StringBuilder builder = new StringBuilder();
        builder.append("         Dt : ").append(rec.getTrnDt()).append("\n");
        builder.append("    MaskPan : ").append(rec.getTrnMaskPan()).append("\n");
        builder.append("     RefNum : ").append(rec.getTrnSrvInf().getRefNum()).append("\n");
        builder.append("    Purpose : ").append(rec.getTrnInf().getPurpose()).append("\n");
        builder.append("        Amt : ").append(rec.getTrnInf().getCurAmt().getAmt()).append(" ").append(rec.getTrnInf().getCurAmt().getCurCode());
        return builder.toString();
    }

    @Deprecated
    public static String detailsToString(HistTrnRec rec) {
        StringBuilder builder = new StringBuilder();
        builder.append("       Type : ").append(rec.getTrnInf().getTrnType()).append("\n");
        builder.append("    Counter : ").append(rec.getTrnInf().getTrnCounter()).append("\n");
        builder.append("ClientPhone : ").append(rec.getTrnInf().getClientPhone()).append("\n");

        builder.append("   AuthCode : ").append(rec.getTrnSrvInf().getAuthCode()).append("\n");
        builder.append("  SrvTrnNum : ").append(rec.getTrnSrvInf().getSrvTrnNum()).append("\n");
        builder.append(" SrvTraceId : ").append(rec.getTrnSrvInf().getSrvTraceId()).append("\n");

        builder.append(" ActionCode : ").append(rec.getTrnSrvInf().getActionCode()).append("\n");

        builder.append(" StatusCode : ").append(rec.getTrnStatus().getStatusCode()).append("\n");
        builder.append("StatusClass : ").append(rec.getTrnStatus().getStatusClass()).append("\n");
        builder.append(" StatusText : ").append(rec.getTrnStatus().getStatusText());

        return builder.toString();
    }

    public static InfoAction toObject(String jsonStr) {
        Gson gson = new Gson();
        return gson.fromJson(jsonStr, InfoAction.class);
    }
}
