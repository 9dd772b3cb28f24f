/*
 * Builds contactless.cfg from fixed values; the input to convert is not read. It writes two
 * amount-limit sections, then four kernel configurations (the KERNEL_MASTERCARD block for 1 and 3,
 * KERNEL_VISA for 2 and 4), then a pair of sections per application ID tying it to a kernel
 * configuration and an amount limit.
 */
package by.teltavik.spire.spm2.sdk.api.config;

public class Contactless extends ConfigConvertor {

	/**
	 * Formatted by toAmoutLimit: limit 1 allows sale but not refund with CvmRequiredLimit 8000,
	 * limit 2 the reverse with 999999999999; cash and cashback are off in both.
	 */
	private static final String AMOUNT = "#CTL_AmountLimit%d;\nAllowCards=true;\nAllowSale=%b;\nAllowRefund=%b;\nAllowCash=false;"
			+ "\nAllowCashback=false;\nFloorLimit=1;\nTransactionLimit=999999999999;\nCvmRequiredLimit=%s;"
			+ "\nOnDeviceCvmTransactionLimit=999999999999;\nTerminalFloorLimit=1;";
	
	private static final String KERNEL = "\n\n#CTL_KernelConfiguration%d;\nPriorityIndicator=00;\nPerformZeroAmountCheck=true;"
			+ "\nAllowZeroAmount=%b;\nPerformFloorLimitCheck=true;\nPerformTransactionLimitCheck=%b;\nPerformCvmRequiredLimitCheck=true"
			+ ";\nEmvSupported=true;\nMsdSupported=%b;\nAllowPartialMatch=true;\nOnDeviceCvmSupported=true;\nTerminalCapabilities=%s;"
			+ "\nTerminalCapabilitiesNoCvm=%s;%s\nAdditionalTerminalCapabilities=E080F0F001;\nEmvApplicationVersionList=%04X;"
			+ "\nMsdApplicationVersionList=%04X;\nTerminalActionCodeOnline=%s;\nTerminalActionCodeDefault=%s;\nTerminalActionCodeDenial"
			+ "=%s;\nAdditionalTags=9F1D08%s;\nDefaultTDOL=9F6A04;\nDefaultDDOL=9F3704;\nDefaultUDOL=9F6A04;";	
	private static final String KERNEL_MASTERCARD = "\nMasterCardProcessingRequired=true;\nMasterCardMagStripeCvmCapability=20"
			+ ";\nMasterCardMagStripeNoCvmCapability=00;";
	private static final String KERNEL_VISA = "\nTerminalTransactionQualifier=36004000;\nVisaTTQPresent=true;\nVisaPreProcessingRequired=true"
			+ ";\nRebootAfterGPO=true;";
	
	private static final String CTL_KA = "\n\n#CTL_%s_%02d;\nKernelConfiguration=%d;\nAmountLimit=%d;"
			+ "\n\n#CTL_%s_%02d;\nAmountLimit=%d;";
	
	private static final String CVM_AMOUNT = "8000";
	private static final String MAX_AMOUNT = "999999999999";
	
	public Contactless() {
		fileName = "contactless";
	}

	public boolean convert(Object input) {
		// Sections are joined in a fixed order: the amount limits separated by DCR, then the
		// kernel configurations, each opening with its own blank line, then the application
		// sections.
		body = new StringBuffer()
			.append(toAmoutLimit(1, true, false, CVM_AMOUNT))
				.append(DCR)
			.append(toAmoutLimit(2, false, true, MAX_AMOUNT))
			.append(toKernelConfiguration(1, false, false, true, "606008", "600808"
					, KERNEL_MASTERCARD, 0x0002, 0x0001, "A0109C9800", "A8109C8000", "5C40000000", "6C70000000000000"))
			
			.append(toKernelConfiguration(2, false, false, false, "606008", "600808", KERNEL_VISA, 0x008C, 0x008C, "DC4004F800", "DC4004F800"
					, "0010000000", "6CF0000000000000"))
		
			.append(toKernelConfiguration(3, false, false, true, "606008", "600808", KERNEL_MASTERCARD, 0x0002, 0x0001, "FC50BCF800", "FC50BCA000"
					, "0000000000", "4C70800000000000"))
			
			.append(toKernelConfiguration(4, true, true, false, "6060C8", "6008C8", KERNEL_VISA, 0x008C, 0x008C, "DC4004F800", "DC4000A800", "0010000000"
			, "6CF0000000000000"))
			
			.append(toCTL_KA("A0000000031010", 3, 4, 1))
			.append(toCTL_KA("A0000000032010", 3, 2, 1))
			.append(toCTL_KA("A0000000041010", 2, 1, 1))
			.append(toCTL_KA("A0000000043060", 2, 3, 1))
				.toString().getBytes();
		
		// Returns true unconditionally.
		return true;
	}
	
	private String toAmoutLimit(int n, boolean allowSale, boolean allowRefund, String cvmRequiredLimit) {
		return String.format(AMOUNT, n, allowSale, allowRefund, cvmRequiredLimit);
	}
	
	private String toKernelConfiguration(int n, boolean allowZeroAmount, boolean performTransactionLimitCheck, boolean msdSupported
			,String terminalCapabilities, String terminalCapabilitiesNoCvm, String kernel, int emvVer, int msdVer, String tAoc, String tAoc2, String tAoc3, String additionalTags) {
		// The kernel string fills the slot right after TerminalCapabilitiesNoCvm, and the version
		// numbers print as four uppercase hex digits, so 0x008C becomes 008C.
		return String.format(KERNEL, n, allowZeroAmount, performTransactionLimitCheck, msdSupported, terminalCapabilities, terminalCapabilitiesNoCvm, kernel, emvVer, msdVer
				, tAoc, tAoc2, tAoc3, additionalTags);
	}
	
	// writes the entry twice: with the given amount limit and with the next one
	private String toCTL_KA(String rid, int amountLimit, int index, int kernelConfiguration) {
		// Traced for ("A0000000031010", 3, 4, 1): both headers read #CTL_A0000000031010_03; the
		// first sets KernelConfiguration=4 and AmountLimit=1, the second AmountLimit=2.
		return String.format(CTL_KA, rid, amountLimit, index, kernelConfiguration, rid, amountLimit, kernelConfiguration + 1);
	}
	
}
