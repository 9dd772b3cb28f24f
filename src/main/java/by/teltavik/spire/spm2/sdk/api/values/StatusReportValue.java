/*
 * Translates two-byte status report codes into descriptions and recognises specific card and
 * prompt events. A static table keyed by integer code holds the descriptions, and toName builds
 * log text from it. The is* tests compare the two bytes directly as characters instead of using
 * the table, and accept the first byte in upper or lower case.
 */
package by.teltavik.spire.spm2.sdk.api.values;

import by.teltavik.utils.B;

import java.util.HashMap;
import java.util.Map;

public class StatusReportValue {
	
	/**
	 * Filled only by the static initializer through add and only read afterwards; keys are written
	 * as values from 0x11 to 0xF3.
	 */
	private final static Map<Integer, String> values = new HashMap<Integer, String>();
	
	private static void add(int byteCode, String description){
		values.put(byteCode, description);
	}
	
	static {
		add(0x11, "Battery Level Low Warning");

		add(0x21, "User Input Started");
		add(0x22, "User Input Completed");
		add(0x23, "User Input Aborted");
		add(0x24, "User Input Timed Out");

		add(0xA0, "Card Entry Prompted");
		add(0xA1, "Smartcard Inserted");
		add(0xA2, "Smartcard Remove Prompted");
		add(0xA3, "Smartcard Removed");
		add(0xA4, "Card Entry Bypassed");
		add(0xA5, "Card Entry Timed Out");
		add(0xA6, "Card Entry Aborted");
		add(0xA7, "Card Swiped");
		add(0xA8, "Card Swipe Error");
		add(0xA9, "Contactless Card Tapped");
		add(0xAA, "Contactless Card Tap Error");
		add(0xAB, "Contactless onDeviceCVM");
		add(0xAC, "Contactless fallback, restart as ICC");

		add(0xB0, "Application Selection Started");
		add(0xB1, "Application Selection Completed");

		add(0xC0, "Pin Entry Started");
		add(0xC1, "Pin Entry Completed");
		add(0xC2, "Pin Entry Aborted");
		add(0xC3, "Pin Entry Bypassed");
		add(0xC4, "Pin Entry Timed Out");
		add(0xC5, "Last Pin Entry");
		add(0xC6, "Invalid PIN entered");
		add(0xC7, "PIN Blocked");

		add(0xD0, "Amount Confirmation Started");
		add(0xD1, "Amount Confirmation Completed");
		add(0xD2, "Amount Confirmation Aborted");
		add(0xD3, "Amount Confirmation Bypassed");
		add(0xD4, "Amount Confirmation Timed Out");

		add(0xE0, "DCC Selection Started");
		add(0xE1, "DCC Cardholder Currency Selected");
		add(0xE2, "DCC Cardholder Currency Not Selected");
		add(0xE3, "DCC Selection Timed Out");

		add(0xF0, "Gratuity Entry Started");
		add(0xF1, "Gratuity Entered");
		add(0xF2, "Gratuity Not Entered");
		add(0xF3, "Gratuity Entry Timed Out");
	}
	
	public static String toName(byte fs, byte us){
		int code = B.hexBytesToByte(fs, us);
		// The mask brings a sign-extended code back into 0 to 255, the range the keys use, so
		// codes from 0x80 up still match.
		String value = values.get(code & 0xFF);
		// The two bytes are echoed as characters before the description, e.g. 'C','6' gives "C6 -
		// " followed by its text, or by "unknown value" when the table has no entry.
		return new StringBuilder().append(Character.toString((char)fs)).append(Character.toString((char)us)).append(" - ").append(value != null ? value : "unknown value").toString();
	}
	
	public static boolean isCardEntryPrompted(byte fs, byte us){
		return (fs == 'A' || fs == 'a') && us == '0';
	}
	
	public static boolean isCardRemovePrompted(byte fs, byte us){
		return (fs == 'A' || fs == 'a') && us == '2';
	}
	
	public static boolean isCardRemoved(byte fs, byte us){
		return (fs == 'A' || fs == 'a') && us == '3';
	}
	
	public static boolean isCardSwiped(byte fs, byte us){
		return (fs == 'A' || fs == 'a') && us == '7';
	}
	
	public static boolean isContactlessСardTapped(byte fs, byte us){
		return (fs == 'A' || fs == 'a') && us == '9';
	}
	
	/**
	 * True for D2 or D4 and for C2 or C4, which match the table's aborted and timed-out entries
	 * for amount confirmation and PIN entry.
	 */
	public static boolean isMayNeedCardRemoved(byte fs, byte us){
		return ((fs == 'D' || fs == 'd') && (us == '2' || us == '4')) ||
				(fs == 'C' || fs == 'c') && (us == '2' || us == '4');
	}
	
	public static boolean isSmartcardInserted(byte fs, byte us){
		return (fs == 'A' || fs == 'a') && us == '1';
	}
	
}
