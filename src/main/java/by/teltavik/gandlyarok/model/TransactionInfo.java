/*
 * Holds one card transaction's fields for display and turns them into receipt text. An instance is
 * either created with only a type, then filled from the request by setRq and from the reply by
 * setRs or setCancelRs, or filled all at once from a history record. A single result code, the
 * action code when present and otherwise the status code, drives the receipt background, the
 * success flag, the status text, the stamp and the PIN line. getCheck and getTaxiCartCheck lay the
 * fields out as plain-text receipts on 24-character lines, centring and right-aligning with the
 * spaces helpers and wrapping with wrap.
 */
package by.teltavik.gandlyarok.model;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import by.teltavik.gandlyarok.R;
import by.teltavik.gandlyarok.net.api.SocketManager;
import by.teltavik.gandlyarok.net.api.model.CardOpenData;
import by.teltavik.gandlyarok.net.api.model.HistTrnRec;
import by.teltavik.gandlyarok.net.api.model.MCA;
import by.teltavik.gandlyarok.net.api.model.McaAuthRq;
import by.teltavik.gandlyarok.net.api.model.McaAuthRs;
import by.teltavik.gandlyarok.net.api.model.McaCancelRs;
import by.teltavik.gandlyarok.net.api.model.MsgHeadRs;
import by.teltavik.gandlyarok.net.api.model.Status;
import by.teltavik.gandlyarok.net.api.model.TrnSrvInf;
import by.teltavik.gandlyarok.ui.EditorField;
import by.teltavik.utils.L;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.StringTokenizer;

public class TransactionInfo {
	public static String EL = "\n";
	/**
	 * Shown by convertZerroCode1To3 in place of a code of 0 or 624.
	 */
	private static final String TripleZerro = "000";
	public static final SimpleDateFormat 
		DF = new SimpleDateFormat("dd.MM.yyyy"),
		TF = new SimpleDateFormat("HH:mm");
	public enum Type {Cancel, Purchase, Return, Reversal, ProblemReversal, Balance};
	private Type type = null;
	private String Amt = null;
	private String AuthCode = null;
	private String CardMaskNumber = null;
	private String CurCode = null;
	private String PINType = null;
	private String RefNum = null;
	private String ServerDt = null;
	private String SourceId = null;
	private String SrvTrnNum = null;
	private String ActionCode = null;
	private String StatusCode = null;
	private String StatusText = null;
	private String ChipHostData = null;
	private String SrvTraceId = null;
	public String cvmType = null;
	public String chequeCardItemName = null, chequeCardItemValue = null;
	// реквизиты карты
	private String ApplicationId = null;
	private String ApplicationLabel = null;
	// отмена по инициативе клиента, всегда false для нормальной операции
	private boolean isCustomerCancel = false;
	/**
	 * Platform line separator; it ends one line in getTaxiCartCheck, where every other line ends
	 * with EL.
	 */
	String newline = System.getProperty("line.separator");
	
	public TransactionInfo(Type type) {
		this.type = type;
	}
	
	/**
	 * Copies a stored history record. A trnType that is not a Type constant name is logged and
	 * treated as Purchase. PINType is left null, so the PIN line on the receipt depends only on
	 * ChipHostData and cvmType.
	 */
	public TransactionInfo(HistTrnRec rec, String SourceId) {
		Type typ = null;
		try {
			typ = Type.valueOf(rec.getTrnInf().getTrnType());
		} catch(IllegalArgumentException iae) {
			L.e("wrong trnType = " + rec.getTrnInf().getTrnType());
			L.e(iae);
			typ = Type.Purchase;
		}
		this.type = typ;
		this.SourceId = SourceId;
		Amt = rec.getTrnInf().getCurAmt().getAmt();
        CurCode = rec.getTrnInf().getCurAmt().getCurCode();
        SrvTrnNum = rec.getTrnSrvInf().getSrvTrnNum();
        ServerDt = rec.getTrnDt();
        CardMaskNumber = rec.getTrnMaskPan();
        AuthCode = rec.getTrnSrvInf().getAuthCode();
        RefNum = rec.getTrnSrvInf().getRefNum();
        SrvTraceId = rec.getTrnSrvInf().getSrvTraceId();
        ActionCode = rec.getTrnSrvInf().getActionCode();
        StatusCode = rec.getTrnStatus().getStatusCode();
        StatusText = rec.getTrnStatus().getStatusText();
        ChipHostData = rec.getTrnSrvInf().getChipHostData();
        PINType = null;
	}

	public static String getEL() {
		return EL;
	}

	public static SimpleDateFormat getDF() {
		return DF;
	}

	public static SimpleDateFormat getTF() {
		return TF;
	}

	public Type getType() {
		return type;
	}

	public String getAmt() {
		return Amt;
	}

	public String getAuthCode() {
		return AuthCode;
	}
	public String getCardMaskNumber() {
		return CardMaskNumber;
	}
	public String getCurCode() {
		return CurCode;
	}
	public String getPINType() {
		return PINType;
	}
	public String getRefNum() {
		return RefNum;
	}
	public String getServerDt() {
		return ServerDt;
	}

	public String getSrvTrnNum() {
		return SrvTrnNum;
	}
	public String getActionCode() {
		return ActionCode;
	}
	public String getStatusCode() {
		return StatusCode;
	}
	public String getStatusText() {
		return StatusText;
	}
	public String getChipHostData() {
		return ChipHostData;
	}

	public String getApplicationId() {
		return ApplicationId;
	}

	public String getApplicationLabel() {
		return ApplicationLabel;
	}

	public void setApplicationId(String applicationId) {
		ApplicationId = applicationId;
	}

	public void setApplicationLabel(String applicationLabel) {
		ApplicationLabel = applicationLabel;
	}

	/**
	 * Takes the source id, amount and currency from the outgoing authorisation request and clears
	 * the customer-cancel flag. When the request data is missing it only logs, and every field
	 * keeps its value.
	 */
	public void setRq(MCA mca) {
		if(mca==null || mca.getMcaTrnRq()==null ||mca.getMcaTrnRq().getMcaAuthRq()==null) {
			L.e("Wrong mca data, " + L.trace());
		} else {
			McaAuthRq mcaAuth = mca.getMcaTrnRq().getMcaAuthRq();
			SourceId = mcaAuth.getMsgHeadRq().getTrackInf().getSourceId();
			Amt = mcaAuth.getTrnInf().getCurAmt().getAmt();
			CurCode = mcaAuth.getTrnInf().getCurAmt().getCurCode();
			isCustomerCancel = false;
		}
	}
	public void setCustomerCancel(boolean val) {
		this.isCustomerCancel = val;
	}

	public boolean isCustomerCancel() {
		// The flag alone is not enough: it reads true only once the type is Cancel, as set by
		// setCancelRs or the constructor.
		return type==Type.Cancel && this.isCustomerCancel;
	}

	/**
	 * Fills the reply fields from an authorisation response. Each nested block (server info, card
	 * data, header, status) is read only when present, so fields from an absent block keep their
	 * earlier values. PINType is overwritten whenever the response itself is present.
	 */
	public void setRs(MCA mca) {
		if(mca==null || mca.getMcaTrnRs()==null ||mca.getMcaTrnRs().getMcaAuthRs()==null) {
			L.e("Wrong mca data, " + L.trace());
		} else {
			McaAuthRs mcaAuth = mca.getMcaTrnRs().getMcaAuthRs();
			TrnSrvInf TrnSrvInf = mcaAuth.getTrnSrvInf();
			if(TrnSrvInf!=null) {
				SrvTrnNum = TrnSrvInf.getSrvTrnNum();
				AuthCode = TrnSrvInf.getAuthCode();
				RefNum = TrnSrvInf.getRefNum();
				SrvTraceId = TrnSrvInf.getSrvTraceId();
				ActionCode = TrnSrvInf.getActionCode();
			}
	        CardOpenData cardOpenData = mcaAuth.getCardOpenData();
	        if(cardOpenData!=null) {
	        	this.CardMaskNumber = cardOpenData.getCardMaskNumber();
	        	this.ApplicationLabel = cardOpenData.getApplicationLabel();
	        	this.ApplicationId = cardOpenData.getApplicationId();
	        }
	        MsgHeadRs msgHeadRs = mcaAuth.getMsgHeadRs();
	        if(msgHeadRs!=null) {
	        	ServerDt = msgHeadRs.getServerDt();
	        	Status status = msgHeadRs.getStatus();
	        	if(status!=null) {
	              StatusCode = status.getStatusCode();
		          StatusText = status.getStatusText();
	        	}
	        }
	        PINType = mcaAuth.getPINType();
		}
	}
	/**
	 * Switches the type to Cancel and refreshes only the server date and status. The auth code,
	 * RRN and action code from the earlier reply are kept, so getCode still prefers a kept
	 * non-empty action code.
	 */
	public void setCancelRs(MCA mca) {
		if(mca==null || mca.getMcaTrnRs()==null ||mca.getMcaTrnRs().getMcaCancelRs()==null) {
			L.e("Wrong mca data, " + L.trace());
		} else {
			McaCancelRs mcaCancel = mca.getMcaTrnRs().getMcaCancelRs();
			type = Type.Cancel;
	        MsgHeadRs msgHeadRs = mcaCancel.getMsgHeadRs();
	        if(msgHeadRs!=null) {
	        	ServerDt = msgHeadRs.getServerDt();
	        	Status status = msgHeadRs.getStatus();
	        	if(status!=null) {
	                StatusCode = status.getStatusCode();
	        	    StatusText = status.getStatusText();
	        	}
	        }
		}
	}

	public int getBg() {
		// Blue for a reversal, a cancel or code 400; plain for codes 0 and 624; red for anything
		// else, a null code included.
		return type == Type.Reversal || type == Type.Cancel || "400".equals(getCode()) ?
				R.drawable.check_bg_no_padding_blue : 
					"0".equals(getCode()) || "624".equals(getCode())?
							R.drawable.check_bg_no_padding 
					: R.drawable.check_bg_no_padding_red;
	}
	
	public boolean isOK() {
		// True exactly for the cases that getBg does not draw red.
		return type == Type.Reversal || type == Type.Cancel || "400".equals(getCode()) || "0".equals(getCode()) || "624".equals(getCode());
	}
	/**
	 * Cancel, Purchase and Balance all get the payment label.
	 */
	public String getType(Context context) {
		return context.getString(
				type == Type.Reversal ? R.string.cheque_reversal :
				type == Type.Return ? R.string.cheque_refund :
				R.string.cheque_pay);
	}
	
	/**
	 * Matches PANs whose first four digits are 2201 to 2204; strings shorter than four characters
	 * never match.
	 */
	public static boolean isMIRPan(String pan) {
		if(pan!=null && pan.length()>3) {
			switch(pan.substring(0, 4)) {
			    case "2201":
			    case "2202":
			    case "2203":
			    case "2204":
			    	return true;
			    default:
			    	break;
			}
		}
		return false;
	}
	
	public static boolean isUnionPayPan(String pan) {
		if(pan!=null && pan.length()>1) {
			switch(pan.substring(0, 2)) {
			    case "62":
			    case "81":
			    	return true;
			    default:
			    	break;
			}
		}
		return false;
	}
	
	public int getLogo() {
		return getLogo(CardMaskNumber);
	}

	public static int getLogo(String CardMaskNumber) {
		if(CardMaskNumber==null || CardMaskNumber.length()<=0) {
			return 0;
		}
		// MIR and UnionPay are tested before the first-digit switch because their prefixes start
		// with 2 and 6, which would otherwise give Mastercard and Maestro. For example, 2202…
		// gives the MIR logo and 2301… gives Mastercard.
		if(isMIRPan(CardMaskNumber)) {
			return R.drawable.logo_v_mir;
		}
		if(isUnionPayPan(CardMaskNumber)) {
			return R.drawable.logo_v_unionpay;
		}
		switch (CardMaskNumber.charAt(0)) {
		case '2': return R.drawable.logo_v_mastercard;
		case '4': return R.drawable.logo_v_visa;
		case '6': return R.drawable.logo_v_maestro;
		case '5': return R.drawable.logo_v_mastercard;
		case '9': return R.drawable.logo_v_belkart;
		default: return 0;
		}
	}

	public static String getLogoText(String CardMaskNumber) {
		if(CardMaskNumber==null || CardMaskNumber.length()<=0) {
			return "";
		}
		// Uses the same prefix order and cases as getLogo, so the text label matches the logo.
		if(isMIRPan(CardMaskNumber)) {
			return "МИР";
		}
		if(isUnionPayPan(CardMaskNumber)) {
			return "UnionPay";
		}
		switch (CardMaskNumber.charAt(0)) {
		case '2': return "MASTERCARD";
		case '4': return "VISA";
		case '6': return "MAESTRO";
		case '5': return "MASTERCARD";
		case '9': return "БЕЛКАРТ";
		default: return "";
		}
	}

	public ImageView.ScaleType getLogoScaleType() {
		return getLogoScaleType(CardMaskNumber);
	}
	
	public static ImageView.ScaleType getLogoScaleType(String CardMaskNumber) {
		// Prefix 9 gets FIT_END; all other values, null included, get FIT_CENTER.
		return CardMaskNumber!=null && CardMaskNumber.startsWith("9") ? ImageView.ScaleType.FIT_END : ImageView.ScaleType.FIT_CENTER; 
	}
	
	public String getTerminal(Context context) {
		return context.getString(R.string.cheque_terminal) + SourceId;
	}
	public String getSourceId() {
		return SourceId;
	}
	public String getChequeNumber(Context context) {
		UserManager.load(context).getSelectedUser();
		L.e("User is null, " + L.trace());
		return "" + context.getString(R.string.cheque_number);
	}

	/**
	 * ServerDt is parsed with SocketManager's format and re-formatted as day.month.year. An
	 * unparsable value is logged and gives null.
	 */
	public String getDate() {
		String res = null;
		try{
			res = DF.format(SocketManager.DF.parse(ServerDt));
		} catch(ParseException pe) {
			L.e(pe);
		}
		return res;
	}

	public String getTime() {
		String res = null;
		try{
			res = TF.format(SocketManager.DF.parse(ServerDt));
		} catch(ParseException pe) {
			L.e(pe);
		}
		return res;
	}
	public String getPan() {
		return getMaskedPan(CardMaskNumber);
	}
	
	/**
	 * Keeps the first character (a star for MIR), adds eleven stars, then the last four
	 * characters, so a 16-character PAN gives 16 characters back. A null input, or one of five
	 * characters or fewer, gives an empty string.
	 */
	public static String getMaskedPan(String para) {
		StringBuffer res = new StringBuffer();
		if(para!=null && para.length()>5) {
			if(isMIRPan(para)) {
				res.append("*");
			} else {
				res.append(para.substring(0,1));
			}
			res.append("***********").append(para.substring(para.length() - 4 ));
		}
		return res.toString();
	}

	
	public String getAmount() {
		return EditorField.toMaxCurrencyUnits(Amt, 2) + " " + CurCode;
	}

	public String getAuthCode(Context context) {
		return context.getString(R.string.cheque_aut_code) + (AuthCode!=null?AuthCode:"");
	}

	public String getRrn() {
		return RefNum;
	}
	public String getRrn(Context context) {
		return context.getString(R.string.history_item_rrn) + " " + (RefNum!=null?RefNum:"");
	}

	private String getCode() {
		// A null or empty action code falls back to the status code.
		return (ActionCode != null && ActionCode.length()>0 ? ActionCode : StatusCode );
	}

	public String getCode(Context context) {
		return context.getString(R.string.cheque_code) +
				convertZerroCode1To3(getCode());
	}

	public String getStatusText(Context context) {
		// Code 400 shows the localised approved text in place of the server's status text.
		return "400".equalsIgnoreCase(getCode()) ? context.getString(R.string.approved) : StatusText;
	}

	public boolean isReversalAgain() {
		return "624".equalsIgnoreCase(getCode());
	}
	
	public String getPinApprove(Context context) {
		// The consumer-device CVM takes precedence. Otherwise the PIN line appears when PINType is
		// set to anything but PinNone, or when ChipHostData is PIN, but never for code 624.
		return cvmType != null && cvmType.equals("ConsumerDevice") ? context.getString(R.string.consumer_device_cheque_pin_approve) : (PINType!=null && !"PinNone".equalsIgnoreCase(PINType) ||
				ChipHostData != null && "PIN".equalsIgnoreCase(ChipHostData)) && !isReversalAgain() ? context.getString(R.string.cheque_pin_approve) : "";
	}

	/**
	 * Codes that parse to 0 or 624 print as "000", so "0", "00" and "624" all give "000". Anything
	 * unparsable, null included, is logged and returned unchanged.
	 */
	public static String convertZerroCode1To3(String para) {
		int code = -1;
		try {
			code = Integer.parseInt(para);
		} catch(NumberFormatException nfe) {
			L.e(nfe);
		}
		return code==0 || code==624 ? TripleZerro : para;
	}

	public static String getTripleZerro() {
		return TripleZerro;
	}

	public int getStampVisibility() {
		// Visible for cancellations and for code 624, the code that isReversalAgain checks.
		return type==Type.Cancel || isReversalAgain() ? View.VISIBLE : View.GONE;
	}

	public String getSrvTraceId() {
		return SrvTraceId;
	}

	public static String getTaxiCartCheck(Context c, TransactionInfo trInf) {
		return trInf!=null ? trInf.getTaxiCartCheck(c) : null;
	}

	/**
	 * Builds a 24-column receipt. The date sits left and the time right on one line, as do the
	 * amount label and its value, and the code and status lines are centred with spacesHalf.
	 */
	public String getCheck(Context c) {
		StringBuilder res = new StringBuilder(EL)
		.append(getTerminal(c)).append(EL)
		.append(getChequeNumber(c).toUpperCase()).append(EL);
		String dt1 = getDate(), dt2 = getTime();
		// The padding fills the line to 24 columns: a 10-character date and a 5-character time get
		// 9 spaces between them.
		res.append(dt1).append(spacesFull(dt1.length() + dt2.length())).append(dt2).append(EL);
 		res.append(getLogoText(CardMaskNumber)).append(EL)
 		.append(getMaskedPan(getPan())).append(EL);
 		String str = c.getString(R.string.cheque_amount).toUpperCase() + ": ";
 		dt1 = getAmount();
 		res.append(str).append(spacesFull(str.length() + dt1.length())).append(dt1).append(EL);
 		str = getCode(c).toUpperCase();
 		res.append(spacesHalf(str.length())).append(str).append(EL);
 		str = getStatusText(c).toUpperCase();
 		res.append(spacesHalf(str.length())).append(str).append(EL);
		res.append(getAuthCode(c).toUpperCase()).append(EL);
		res.append(getRrn(c).toUpperCase()).append(EL);
		// Wrapped to the same 24 columns as the rest of the receipt.
		res.append(wrap(getPinApprove(c).toUpperCase(), 24)).append(EL);
 		return res.toString();
	}

	/**
	 * Compact receipt variant. The raw auth code, RRN and action code are appended with no
	 * separators, and the PAN appears twice: once re-masked and once as getPan returns it.
	 */
	public String getTaxiCartCheck(Context c) {
		StringBuffer res = new StringBuffer(EL)
		.append(getLogoText(CardMaskNumber)).append(EL)
 		.append(getMaskedPan(getPan())).append(EL);
 		String str = getCode(c).toUpperCase();
 		res.append(spacesHalf(str.length())).append(str).append(EL);
 		str = getStatusText(c).toUpperCase();
 		res.append(spacesHalf(str.length())).append(str).append(newline);
 		str = getType(c).toUpperCase();
 		res.append(spacesHalf(str.length())).append(str).append(EL);
 		res.append(getDate()).append(getTime() + " ").append(EL);
 		res.append(getPan()).append(EL);
 		str = c.getString(R.string.cheque_amount) + " ";
 		String dt1 = getAmount();
 		res.append(str).append(spacesFull(str.length() + dt1.length())).append(dt1).append(EL);
		res.append(getAuthCode()).append(getRrn()).append(getActionCode()).append(EL);
		res.append(wrap(getPinApprove(c).toUpperCase(), 24)).append(EL);
 		return res.toString();
	}
	
	/**
	 * Right-aligns within 24 columns: gives 24 minus the combined text length in spaces, and none
	 * when the text already fills the line.
	 */
	private static String spacesFull(int len) {
		return spaces(len,24);
	}
	/**
	 * Centres on 24 columns by padding with half the remaining width: a 10-character string gets
	 * 12 - 5 = 7 spaces in front.
	 */
	private static String spacesHalf(int len) {
		return spaces(len / 2,12);
	}

	private static String spaces(int len, int lim) {
		StringBuffer res = new StringBuffer();
		// When len is at or above lim, the loop does not run and the result is empty.
		for(int i=0; i<lim-len; i++) {
			res.append(" ");
		}
		return res.toString();
	}

	/**
	 * Greedy word wrap: tokens split on whitespace are joined with single spaces while the line
	 * stays within len characters, and lines are joined with EL. A token longer than len is kept
	 * whole on its own line. Example with len 9: "AAAA BBBB CC" gives "AAAA BBBB" and then "CC".
	 */
	public static String wrap(String str, int len) {
		StringBuffer res = new StringBuffer();
		StringTokenizer tokenizer = new StringTokenizer(str);
		boolean first = true;
		String line = "";
		while(tokenizer.hasMoreTokens()){
			String next = tokenizer.nextToken();
			// The +1 counts the joining space. While the line is still empty, a token that fits is
			// placed by the first-token branch below.
			if(line.length()+next.length()+1 <= len){
				if(line.length()>0){
					line += " " + next;
					first=false;
				}
			} else {
				if( res.length()>0) {
					res.append(EL);
				}
				res.append(line);
				// Setting first to true makes the next step start a new line with the token that
				// did not fit.
				first=true;
			}
			if(first){
				line = next;
			}
		}
		//add tail
		if(line.length()>0) {
			if( res.length()>0) {
				res.append(EL);
			}
			res.append(line);
		}
		return res.toString();
	}
}
