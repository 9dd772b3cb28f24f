/*
 * Carries a host decision for a card payment: the approved flag, the raw issuer response as hex
 * TLV text and an optional action code. The EMV issuer fields are extracted from it lazily. The
 * first getter call runs parse once under the object lock. Tag 8A becomes the response code text,
 * tag 91 becomes the authorisation data as hex, and tags 71 and 72 are re-encoded and joined into
 * the issuer script. When the response is absent, lacks 8A or fails to parse, a code is built from
 * the approved flag and the action code, and the raw response is replaced by a single 8A record.
 */
package by.teltavik.transfer.mpos;

import by.teltavik.utils.B;
import by.teltavik.utils.L;

public class ConfirmEnviroment implements IEnviroment {
	
	private static final String SUCCESS_ISSUER_RESPONSE_CODE = "00";
	
	/**
	 * Ошибка: превышена максимальная сумма платежа.
	 */
	private static final String DECLINE_LIMIT_AMOUNT_SUM = "65";
	private static final String DECLINE_INCORRECT_PIN = "55";
	private static final String DECLINE_ISSUER_RESPONSE_CODE = "05";
	
	/**
	 * Honour with Identification
	 */
	private static final String SUCCESS_HONOR_WITH_ID_ISSUER_RESPONSE_CODE = "08";

	
	
	private CardData cd = null;
	private boolean approved = false;
	
	// necessary
	private String unparsedIssuerResponse = null;
	private String issuerResponseCode = null;

	// optionals
	private String issuerAuthorisationData = null;
	private String issuerScript = null;
	
	private String actionCode = null;
	
	public ConfirmEnviroment(CardData cd, boolean approved) {
		this.cd = cd;
		this.approved = approved;
	}
	

	/**
	 * Canned instances built from fixed hex strings; they go through the same lazy parse as live
	 * responses.
	 */
	@Deprecated
	public static ConfirmEnviroment testApprovedInstance(CardData cd) {
		return new ConfirmEnviroment(cd, true, "8A02" + B.bytesToHex(SUCCESS_ISSUER_RESPONSE_CODE.getBytes()), null);
	}

	@Deprecated
	public static ConfirmEnviroment testApprovedMissed8AInstance(CardData cd) {
		return new ConfirmEnviroment(cd, true, "910A3FBA5685337078D80012", null);
	}

	@Deprecated
	public static ConfirmEnviroment testDeclinedInstance(CardData cd) {
		return new ConfirmEnviroment(cd, false, "8A02" + B.bytesToHex(DECLINE_ISSUER_RESPONSE_CODE.getBytes()), null);
	}

	@Deprecated
	public static ConfirmEnviroment testWrongIssuerDataInstance(CardData cd) {
		return new ConfirmEnviroment(cd, true,
				"820200008407A0000000032010950500000000009A031704"
				+ "129C01005F2A0209339F02060000000024009F0306000000"
				+ "0000009F0902008C9F100706011103A000009F1A0201129F"
				+ "26080E093BC1B55524E39F2701809F33036068DA9F350122"
				+ "9F360205209F37049AEF75D3",
				null);
	}
	

	/**
	 * If unparsedData is null, the first getter builds the response itself. actionCode is read
	 * only for a declined payment that has no usable tag 8A.
	 */
	public ConfirmEnviroment(CardData cd, boolean approved, String unparsedData, String actionCode) {
		this(cd, approved);
		this.unparsedIssuerResponse = unparsedData;
		this.actionCode = actionCode;
	}


	private boolean parsed = false;
	private boolean manualDisapproved = false;
	/**
	 * parsed is set before any work, so a failed parse is not retried and the built values stay.
	 * Tags are read with one-byte keys. The catch clears both optional fields, so a faked code is
	 * never paired with partially read data.
	 */
	private synchronized void parse() {
		if(!parsed) {
			parsed = true;
			if(unparsedIssuerResponse != null) {
				try {
					TLVs tlvs = new TLVs(unparsedIssuerResponse, true);
					if(tlvs.isHas(0x8A)) {
						issuerResponseCode = new String(tlvs.get(0x8A));
					} else {
						L.e("Missed issuer response code: emv tag 8A");
						fakeIssuerResponse();
					}
					if(tlvs.isHas(0x91)) {
						issuerAuthorisationData = tlvs.getHex(0x91);
					}
					if(tlvs.isHas(0x71)) {
						issuerScript = tlvs.getTLV(0x71);
					}
					if(tlvs.isHas(0x72)) {
						if(issuerScript != null) {
							issuerScript += tlvs.getTLV(0x72);
						} else {
							issuerScript = tlvs.getTLV(0x72);
						}
					}
				} catch(Exception e) {
					if(approved) {
						L.e(e);
					} else {
						L.d(e.getMessage());
					}
					fakeIssuerResponse();
					// clear optional data
					issuerAuthorisationData = null;
					issuerScript = null;
				}
			} else {
				fakeIssuerResponse();
			}
		}
	}
	
	/**
	 * Approved always yields 00. Declined yields 05, unless the action code is 123 (giving 65) or
	 * 117 (giving 55). For example, declined with 117 gives 55, which makes isNeedAutoRestart
	 * true.
	 */
	private void fakeIssuerResponseCode() {
		if(approved) {
			issuerResponseCode = SUCCESS_ISSUER_RESPONSE_CODE;
		} else {
			issuerResponseCode = DECLINE_ISSUER_RESPONSE_CODE;
			// map the action code of a declined payment to an issuer response code
			if(actionCode != null) {
				if(actionCode.equals("123")) {
					issuerResponseCode = DECLINE_LIMIT_AMOUNT_SUM;
				} else if(actionCode.equals("117")) {
					issuerResponseCode = DECLINE_INCORRECT_PIN;
				}
			}
		}
	}
	
	
	/**
	 * Rewrites the raw response so that getUnparsedIssuerResponse returns an 8A record matching
	 * the built code.
	 */
	private void fakeIssuerResponse() {
		fakeIssuerResponseCode();
		unparsedIssuerResponse = "8A02" + B.bytesToHex(issuerResponseCode.getBytes());		
	}
	
	
	public CardData getCd() {
		return cd;
	}
	
	public boolean isApproved() {
		return approved;
	}
	
	public String getUnparsedIssuerResponse() {
		parse();
		return unparsedIssuerResponse;
	}

	public String getIssuerResponseCode() {
		parse();
		return issuerResponseCode;
	}

	public String getIssuerAuthorisationData() {
		parse();
		return issuerAuthorisationData;
	}

	public String getIssuerScript() {
		parse();
		return issuerScript;
	}
	
	/**
	 * True only for code 55, whether it was read from tag 8A or built from action code 117.
	 */
	public boolean isNeedAutoRestart() {
		parse();
		return DECLINE_INCORRECT_PIN.equals(issuerResponseCode);
	}

}
