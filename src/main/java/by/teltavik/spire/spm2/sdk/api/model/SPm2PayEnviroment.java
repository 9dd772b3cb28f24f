/*
 * Holds the terminal, merchant, transaction and per-AID settings for one sPm2 payment, and turns
 * them into the byte payloads of the device commands. The fields are only filled by instace.
 * instace derives some values from the amount, type and permission, reads others from a TLV
 * "common" string, and builds the appsData map from AID TLV strings. The generate methods then
 * write those fields in a fixed order, with FS bytes between them.
 * generateGetTransactionAndApplicationDataRs also uses the AID in the device frame to pick the
 * matching ApplicationData.
 */
package by.teltavik.spire.spm2.sdk.api.model;

import by.teltavik.spire.spm2.sdk.api.values.ControlCharcters;
import by.teltavik.spire.spm2.sdk.api.values.MessageIdentifiers;
import by.teltavik.spire.spm2.sdk.api.values.ResponseValue;
import by.teltavik.test.TestConfigs;
import by.teltavik.transfer.mpos.ByteAggregator;
import by.teltavik.transfer.mpos.POSPermission;
import by.teltavik.transfer.mpos.PayEnviroment;
import by.teltavik.transfer.mpos.TLVs;
import by.teltavik.transfer.mpos.TLVsN;
import by.teltavik.transfer.mpos.exception.IncorrectAmountException;
import by.teltavik.utils.B;
import by.teltavik.utils.L;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * PayEnviroment
 * 
 * This model is using all the commands for the spp2.
 * 
 * 
 */
public class SPm2PayEnviroment extends PayEnviroment {

	/**
	 * Shared formatter for TransactionDateAndTime, giving twelve digits such as year, month, day,
	 * hour, minute and second.
	 */
	public static final SimpleDateFormat DF = new SimpleDateFormat("yyMMddHHmmss");
	private String TerminalSerialNumber;
	private String TransactionCategoryCode;
	private String TimeOut1;
	private String TimeOut2;
	private String TimeOut3;
	private String OperatorPIN;
	private String MerchantLanguage;
	private String EncryptedDataKey;
	private String EncryptedMACKey;
	private String EncryptedPINKey;
	private String ProcessType;
	private String POSEntryModeCode;
	private String TransactionDateAndTime;
	private String TransactionType;
	private String AuthorisedAmount;
	private String OtherAmount;
	private String GratuityAmount;
	private String TerminalIdentifier;
	private String TerminalRiskManagementData;
	private String ForceOnline;
	private String TargetPercentageusedinRandomSelection;
	private String MaxTargetPercentageusedinRandomSelection;
	private String ThresholdValueusedinRandomSelection;
	private String FloorLimit;
	private String ConstraintChecks;
	private String AdditionalConstraintChecks;
	private String TerminalType;
	private String TerminalCountryCode;
	private String TerminalCapabilities;
	private String TerminalAdditionalCapabilities;
	private String TerminalCurrencyCode;
	private String TerminalCurrencyExponent;
	private String MerchantCategoryCode;
	private String MerchantNameAndLocation;
	private String AcquirerIdentifier;
	private String MerchantIdentifier;
	/**
	 * Keyed by the 9F06 hex value of each AID record. Filled once by parseAIDs and read when the
	 * device asks for transaction and application data.
	 */
	private Map<String, ApplicationData> appsData = new HashMap<String, ApplicationData>();

	public SPm2PayEnviroment(String amount, Type type, POSPermission permission) {
		super(amount, type, permission);
	}

	/**
	 * Create pay enviroment for test
	 * 
	 * amount - amount
	 * 
	 * currencyCode - iso 4217 number
	 * 
	 * currencyExponent - iso 4217 exponent
	 * 
	 * serialNumber - terminal serial number
	 * 
	 */
	@Deprecated
	public static SPm2PayEnviroment testInstace(String amount, int currencyCode, int currencyExponent,
			String serialNumber, Type type) throws IncorrectAmountException {

		// Builds the common TLV from TestConfigs with "Test merchant" as the name. It passes null
		// for both encrypted keys and always uses the "PSC" permission.
		SPm2PayEnviroment enviroment = instace(amount, currencyCode, currencyExponent, serialNumber, null, null,
				getCommon(TestConfigs.getCommons(), "Test merchant"), TestConfigs.getTestAIDs(), type,
				POSPermission.instance("PSC"));
		return enviroment;
	}

	public static SPm2PayEnviroment instace(String amount, int currencyCode, int currencyExponent, String serialNumber,
			String edk, String epk, String common, List<String> aids, Type type, POSPermission permission)
			throws IncorrectAmountException {

		SPm2PayEnviroment enviroment = new SPm2PayEnviroment(amount, type, permission);
		enviroment.TerminalSerialNumber = serialNumber;
		enviroment.TransactionCategoryCode = null;
		enviroment.TimeOut1 = null;
		enviroment.TimeOut2 = null;
		enviroment.TimeOut3 = null;
		enviroment.OperatorPIN = null;
		enviroment.MerchantLanguage = null;
		enviroment.EncryptedDataKey = edk;
		enviroment.EncryptedMACKey = null;
		enviroment.EncryptedPINKey = epk;

		// BALANCE gives "B" whatever the permission. Otherwise contactless wins over chip, so a
		// permission allowing both gives "9". Only a permission with neither gives "1".
		enviroment.ProcessType = calculateProcessType(type, permission);
		enviroment.POSEntryModeCode = "32";
		// Taken when the environment is built, not when Start_Process is sent.
		enviroment.TransactionDateAndTime = DF.format(new Date());
		// PAY, BALANCE and INFO map to "00"; every other type, such as REFUND or REVERSAL, maps to
		// "20".
		enviroment.TransactionType = Type.PAY.equals(type) || Type.BALANCE.equals(type) || Type.INFO.equals(type) ? "00"
				: "20";
		// Left-pads the amount with '0' to twelve characters; "150" becomes "000000000150". An
		// empty amount or one longer than 12 throws IncorrectAmountException, so instace fails
		// before any TLV parsing.
		enviroment.AuthorisedAmount = toCompleteAmount(amount.getBytes());
		enviroment.OtherAmount = null;
		enviroment.GratuityAmount = null;
		enviroment.TerminalIdentifier = serialNumber;
		enviroment.TerminalRiskManagementData = null;
		enviroment.ForceOnline = null;
		enviroment.TargetPercentageusedinRandomSelection = null;
		enviroment.MaxTargetPercentageusedinRandomSelection = null;
		enviroment.ThresholdValueusedinRandomSelection = null;
		enviroment.FloorLimit = null;
		enviroment.ConstraintChecks = null;
		enviroment.AdditionalConstraintChecks = null;

		// Any exception inside parseCommon is logged and swallowed, leaving the terminal and
		// merchant fields null rather than failing the build.
		parseCommon(enviroment, common);
		// The currency code and exponent come from the parameters, not from the common TLV string.
		enviroment.TerminalCurrencyCode = Integer.toString(currencyCode);
		enviroment.TerminalCurrencyExponent = Integer.toString(currencyExponent);

		parseAIDs(enviroment, aids);

		return enviroment;
	}

	private static String calculateProcessType(Type type, POSPermission permission) {
		if (Type.BALANCE.equals(type)) {
			return "B";
		} else {
			if (permission.isContactlessAllow()) {
				return "9";
			} else if (permission.isChipAllow()) {
				return "2";
			} else {
				return "1";
			}
		}
	}

	/**
	 * Get the last param as string with length
	 * 
	 * @param i
	 *            source string
	 * @param size
	 *            length of value
	 * @return size length string
	 */
	public static String sizing(String i, int size) {
		// Keeps the last size characters. For example, "0112" with size 3 gives "112". A null
		// value, or one no longer than size, comes back unchanged.
		String o = i;
		if (i != null && i.length() > size) {
			o = i.substring(i.length() - size);
		}
		return o;
	}

	private static void parseCommon(SPm2PayEnviroment enviroment, String common) {
		try {
			TLVs tlVs = new TLVs(common);

			enviroment.TerminalType = tlVs.getHex(0x9F35);
			enviroment.TerminalCapabilities = tlVs.getHex(0x9F33);
			enviroment.TerminalAdditionalCapabilities = tlVs.getHex(0x9F40);
			// Trimmed to the last three characters, so the two-byte hex value fits a three-digit
			// field.
			enviroment.TerminalCountryCode = sizing(tlVs.getHex(0x9F1A), 3);
			enviroment.MerchantCategoryCode = tlVs.getHex(0x9F15);
			enviroment.MerchantNameAndLocation = tlVs.getASCII(0x9F4E);
			enviroment.AcquirerIdentifier = tlVs.getHex(0x9F01);
			enviroment.MerchantIdentifier = tlVs.getASCII(0x9F16);

		} catch (Exception e) {
			L.e(e);
		}
	}

	private static void parseAIDs(SPm2PayEnviroment enviroment, List<String> aids) {

		// The caller's list is copied before the stable sPm2 AIDs are appended, so the caller's
		// list is not modified. When an AID appears in both, the later put wins, so the stable
		// entry replaces the caller's one.
		List<String> allAids = new ArrayList<String>(aids);
		allAids.addAll(TestConfigs.getStableSPm2AIDs());

		for (String aid : allAids) {
			// Each AID is parsed on its own; one bad record is logged and skipped without stopping
			// the rest.
			try {
				TLVsN tlVsN = new TLVsN(aid);
				enviroment.appsData.put(tlVsN.getHex(0x9F06),
						ApplicationData.instance(tlVsN.getHex(0x9F09), tlVsN.getHex(0xDF03), tlVsN.getHex(0xDF04),
								tlVsN.getHex(0xDF05), null, tlVsN.getHex(0x9F49)));
			} catch (Exception e) {
				L.e(e);
			}
		}
	}

	private static String toCompleteAmount(byte[] amount) throws IncorrectAmountException {
		// Only the length is checked here; the bytes are copied as given.
		if (amount.length < 1 || amount.length > 12) {
			throw new IncorrectAmountException("Incorrect amount = " + new String(amount));
		}
		byte[] toAmount = new byte[12];
		Arrays.fill(toAmount, (byte) 0x30); // "0" digit
		// Right-aligns the amount inside the twelve zero bytes, so the leading positions stay '0'.
		System.arraycopy(amount, 0, toAmount, toAmount.length - amount.length, amount.length);

		return new String(toAmount);
	}

	public boolean isRefund() {
		return Type.REFUND == getType();
	}

	/**
	 * Generate byte[] array for <code>Transaction_Mode_Initialisation</code>
	 * command.
	 * 
	 * You may use it thet you do not to use internal logic for reading data
	 * from transaction document.
	 * 
	 * 
	 */
	public byte[] generateTransactionModeInitialisationRq() {
		ByteAggregator aggregator = new ByteAggregator();
		// The first nine fields are written back to back with no separator. After
		// MerchantNameAndLocation, an FS comes before each remaining field, so the number of
		// separators does not change with the field values.
		aggregator.add(TerminalSerialNumber);
		aggregator.add(TerminalType);
		aggregator.add(TerminalCountryCode);
		aggregator.add(TerminalCapabilities);
		aggregator.add(TerminalAdditionalCapabilities);
		aggregator.add(TerminalCurrencyCode);
		aggregator.add(TerminalCurrencyExponent);
		aggregator.add(MerchantCategoryCode);
		aggregator.add(MerchantNameAndLocation);
		aggregator.add(ControlCharcters.FS.toByte());
		aggregator.add(TransactionCategoryCode);
		aggregator.add(ControlCharcters.FS.toByte());
		aggregator.add(TimeOut1);
		aggregator.add(ControlCharcters.FS.toByte());
		aggregator.add(TimeOut2);
		aggregator.add(ControlCharcters.FS.toByte());
		aggregator.add(TimeOut3);
		aggregator.add(ControlCharcters.FS.toByte());
		aggregator.add(OperatorPIN);
		aggregator.add(ControlCharcters.FS.toByte());
		aggregator.add(MerchantLanguage);
		aggregator.add(ControlCharcters.FS.toByte());
		aggregator.add(EncryptedDataKey);
		aggregator.add(ControlCharcters.FS.toByte());
		aggregator.add(EncryptedMACKey);
		aggregator.add(ControlCharcters.FS.toByte());
		aggregator.add(EncryptedPINKey);
		return aggregator.getBytes();
	}

	/**
	 * Generate byte[] array for <code>Start_Process</code> command.
	 * 
	 * You may use it thet you do not to use internal logic for reading data
	 * from transaction document.
	 * 
	 * 
	 */
	public byte[] generateStartProcessRq() {
		ByteAggregator aggregator = new ByteAggregator();
		// Process type, entry mode "32" and the date/time run together, then FS separates the
		// transaction type and the three amounts.
		aggregator.add(ProcessType);
		aggregator.add(POSEntryModeCode);
		aggregator.add(TransactionDateAndTime);
		aggregator.add(ControlCharcters.FS.toByte());
		aggregator.add(TransactionType);
		aggregator.add(ControlCharcters.FS.toByte());
		aggregator.add(AuthorisedAmount);
		aggregator.add(ControlCharcters.FS.toByte());

		aggregator.add(OtherAmount);
		aggregator.add(ControlCharcters.FS.toByte());

		aggregator.add(GratuityAmount);

		return aggregator.getBytes();
	}

	/**
	 * Generate byte[] array for <code>Get_Swiped_Transaction_Data</code>
	 * command.
	 * 
	 * You may use it thet you do not to use internal logic for showing data.
	 * 
	 * 
	 */
	public byte[] generateGetSwipedTransactionDataRs(byte sequenceNumber) {
		// The reply header is the message identifier, the sequence number from the device request
		// and a success code. The amount and indicator follow.
		ByteAggregator aggregator = new ByteAggregator();
		aggregator.add(MessageIdentifiers.Get_Swiped_Transaction_Data.toBytes());
		aggregator.add(sequenceNumber);

		aggregator.add(ResponseValue.Request_successfully_processed.toByte());

		aggregator.add(AuthorisedAmount); // Authorised Amount[12|12|12]
		aggregator.add(ControlCharcters.FS.toByte());

		// Pay Process Indicator
		aggregator.add(Type.REVERSAL.equals(getType()) || !getPermission().isPinForStripeAllow() ? '0' : '4');

		return aggregator.getBytes();
	}

	/**
	 * Generate byte[] array for <code>Get_Transaction_And_Application_Data</code>
	 * command.
	 * 
	 * 
	 * @param frame command frame from sPm2
	 */
	public byte[] generateGetTransactionAndApplicationDataRs(byte[] frame) {
		ByteAggregator aggregator = new ByteAggregator();
		aggregator.add(MessageIdentifiers.Get_Transaction_And_Application_Data.toBytes());

		// Echoes the request's sequence number, which sits at index 3 as in the card data frames.
		aggregator.add(frame[3]);

		// This text is looked up in appsData, so it must equal the 9F06 hex string that parseAIDs
		// stored.
		String aID = new String(Frame.parse(frame));
		L.d("  AID = " + aID);

		ApplicationData applicationData = appsData.get(aID);

		if (applicationData != null) {

			aggregator.add(ResponseValue.Request_successfully_processed.toByte());
			aggregator.add(TransactionDateAndTime); // [12|12|4]
			aggregator.add(TransactionType); // [2|2|1]
			aggregator.add(AuthorisedAmount); // [12|12|3]
			aggregator.add(ControlCharcters.FS.toByte());

			aggregator.add(OtherAmount);
			aggregator.add(ControlCharcters.FS.toByte());

			aggregator.add(AcquirerIdentifier);
			aggregator.add(ControlCharcters.FS.toByte());

			aggregator.add(TerminalIdentifier);
			aggregator.add(MerchantIdentifier);
			aggregator.add(ControlCharcters.FS.toByte());

			// The version number and the three TAC values come from the AID's configuration and
			// are written with no FS between them.
			aggregator.add(applicationData.getApplicationVersionNumber());
			// add TAC from configuration
			aggregator.add(applicationData.getTACDefault());
			aggregator.add(applicationData.getTACDenial());
			aggregator.add(applicationData.getTACOnline());

			aggregator.add(TerminalRiskManagementData);
			aggregator.add(ControlCharcters.FS.toByte());

			aggregator.add(ForceOnline);
			aggregator.add(ControlCharcters.FS.toByte());

			aggregator.add(TargetPercentageusedinRandomSelection);
			aggregator.add(ControlCharcters.FS.toByte());

			aggregator.add(MaxTargetPercentageusedinRandomSelection);
			aggregator.add(ControlCharcters.FS.toByte());

			aggregator.add(ThresholdValueusedinRandomSelection);
			aggregator.add(ControlCharcters.FS.toByte());

			aggregator.add(FloorLimit);
			aggregator.add(ControlCharcters.FS.toByte());

			aggregator.add(applicationData.getTDOL());
			aggregator.add(ControlCharcters.FS.toByte());

			aggregator.add(applicationData.getDDOL());
			aggregator.add(ControlCharcters.FS.toByte());

			// A reversal always sends "0" and "1" for the two constraint fields, ignoring the
			// configured values.
			aggregator.add(Type.REVERSAL.equals(getType()) ? "0" : ConstraintChecks);
			aggregator.add(ControlCharcters.FS.toByte());

			aggregator.add(Type.REVERSAL.equals(getType()) ? "1" : AdditionalConstraintChecks);

		} else {
			L.w("AID = " + aID + ", not supported now.");
			// An unknown AID gets only the header and an abort code, with no transaction data.
			aggregator.add(ResponseValue.Abort_operation.toByte());
		}

		return aggregator.getBytes();
	}
	
	public static String getCommon(String paramTmM, String mName){
		try {
			// Each tag in t is paired with the default at the same index in dv, so the two arrays
			// must stay the same length and order.
			int[] t = new int[]{0x9F35, 0x9F33, 0x9F40, 0x5F2A, 0x5F36, 0x9F1A, 0x9F15, 0x9F4E, 0x9F01, 0x9F16};
			String[] dv = new String[]{"21", "60F000", "E080F0F001", "0933", "02", "0112", "4814", B.bytesToHex(mName.getBytes()), "000014", B.bytesToHex("0100984178".getBytes())};
			
			StringBuilder command = new StringBuilder();
			TLVs paramTM = new TLVs(paramTmM);
			
			for (int i = 0; i < t.length; i++){
				int iT = t[i];
				// A tag present in paramTmM keeps its own value; otherwise the default is used.
				String value = paramTM.isHas(iT) ? B.bytesToHex(paramTM.get(iT)) : dv[i];
				// Writes the tag as four hex digits, then the value length in bytes as two hex
				// digits, then the value. For example, 0x9F35 with default "21" gives "9f350121",
				// which becomes "9F350121" after toUpperCase.
				command.append(String.format("%04x%02x%s", iT, (value.length() / 2) , value));
			}
			return command.toString().toUpperCase();
			
		} catch (Exception e) {
			L.e(e);
			// Any parse failure gives null instead of a partial string.
			return null;
		}
	}
}
