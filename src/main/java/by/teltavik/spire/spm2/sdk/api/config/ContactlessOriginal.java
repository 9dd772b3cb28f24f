/*
 * Builds contactless.cfg, the same file name Contactless uses, from fixed values with convert's
 * input unused. It writes one amount-limit section allowing sale and refund with CVM limit 2000,
 * four kernel configurations with the same arguments as in Contactless, and one section per
 * application ID.
 */
package by.teltavik.spire.spm2.sdk.api.config;

@Deprecated
public class ContactlessOriginal extends ConfigConvertor {

	private static final String AMOUNT = "#CTL_AmountLimit%d;\nAllowCards=true;\nAllowSale=true;\nAllowRefund=true;\nAllowCash=false"
			+ ";\nAllowCashback=false;\nFloorLimit=1;\nTransactionLimit=999999999999;\nCvmRequiredLimit=2000;\nOnDeviceCvm"
			+ "TransactionLimit=999999999999;\nTerminalFloorLimit=1;";
	
	/**
	 * The %b slots print lowercase true or false.
	 */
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
	
	/**
	 * The header carries the RID and the two-digit amountLimit; the body sets AmountLimit to index
	 * and KernelConfiguration to the last argument.
	 */
	private static final String CTL_KA = "\n\n#CTL_%s_%02d;\nAmountLimit=%d;\nKernelConfiguration=%d;";
	
	public ContactlessOriginal() {
		fileName = "contactless";
	}

	public boolean convert(Object input) {
		// No separator follows the amount-limit section; each kernel section opens with a blank
		// line of its own.
		body = new StringBuffer()
			.append(toAmoutLimit(1))
			
			.append(toKernelConfiguration(1, false, false, true, "606008", "600808"
					, KERNEL_MASTERCARD, 0x0002, 0x0001, "A0109C9800", "A8109C8000", "5C40000000", "6C70000000000000"))
			
			.append(toKernelConfiguration(2, false, false, false, "606008", "600808", KERNEL_VISA, 0x008C, 0x008C, "DC4004F800", "DC4004F800"
					, "0010000000", "6CF0000000000000"))
		
			.append(toKernelConfiguration(3, false, false, true, "606008", "600808", KERNEL_MASTERCARD, 0x0002, 0x0001, "FC50BCF800", "FC50BCA000"
					, "0000000000", "4C70800000000000"))
			
			.append(toKernelConfiguration(4, true, true, false, "6060C8", "6008C8", KERNEL_VISA, 0x008C, 0x008C, "DC4004F800", "DC4000A800", "0010000000"
					, "6CF0000000000000"))
			
			.append(toCTL_KA("A0000000031010", 3, 1, 4))
			.append(toCTL_KA("A0000000032010", 3, 1, 2))
			.append(toCTL_KA("A0000000041010", 2, 1, 1))
			.append(toCTL_KA("A0000000043060", 2, 1, 3))
				.toString().getBytes();
		
		// Returns true unconditionally.
		return true;
	}
	
	/**
	 * n only sets the section number; every other value in AMOUNT is fixed.
	 */
	private String toAmoutLimit(int n) {
		return String.format(AMOUNT, n);
	}
	
	private String toKernelConfiguration(int n, boolean allowZeroAmount, boolean performTransactionLimitCheck, boolean msdSupported
			,String terminalCapabilities, String terminalCapabilitiesNoCvm, String kernel, int emvVer, int msdVer, String tAoc, String tAoc2, String tAoc3, String additionalTags) {
		// The kernel block goes into the slot after TerminalCapabilitiesNoCvm; %04X prints 0x0002
		// as 0002.
		return String.format(KERNEL, n, allowZeroAmount, performTransactionLimitCheck, msdSupported, terminalCapabilities, terminalCapabilitiesNoCvm, kernel, emvVer, msdVer
				, tAoc, tAoc2, tAoc3, additionalTags);
	}
	
	/**
	 * Traced for ("A0000000031010", 3, 1, 4): #CTL_A0000000031010_03; AmountLimit=1;
	 * KernelConfiguration=4;.
	 */
	private String toCTL_KA(String rid, int amountLimit, int index, int kernelConfiguration) {
		return String.format(CTL_KA, rid, amountLimit, index, kernelConfiguration);
	}
	
}
