/*
 * Maps two-byte status words to readable messages and turns a status into a typed exception. The
 * static table is filled once when the class loads. getStatus takes the last two bytes of a
 * response, passes them to B.bytesToInt and looks up the resulting int, returning fixed texts for
 * short input or unknown codes. throwException picks the exception class from the status value and
 * always throws.
 */
package by.teltavik.sunyard.vi218.sdk.api.model;

import by.teltavik.utils.B;

import java.util.HashMap;
import java.util.Map;

public class Statuses {

	private static final Map<Integer, String> rStatus = new HashMap<>();
	static {
		add(0x9000, "Normal processing");
		add(0x6581, "Terminal device error");
		add(0x6982, "Security status not satisfied");
		add(0x6985, "Use conditions not satisfied");
		add(0x6986, "Command not allowed");
		add(0x6999, "Command packet error");
		add(0x6700, "Data length Lc error");
		add(0x6A80, "Data object does not exist");
		add(0x6A84, "Lack of storage space terminal");
		add(0x6A86, "P1, P2 parameter is incorrect");
		add(0x6C00, "Length Le error");
		add(0x6E00, "CLA INS does not support or error");
		add(0x6F10, "The operation was canceled");
		add(0x9100, "Read magnetic data format error");
		add(0x9800, "Failed to generate a key pair");
		add(0x9200, "Read magnetic data timeout");
		add(0x9300, "Failed to read the magnetic card");
		add(0x9400, "Device authentication failure");
		add(0x9500, "External authentication failure");
		add(0x9600, "Write condition is not satisfied");
		add(0x9700, "Pulic key loading failure");
		// Key 0x9800 was already added above; HashMap.put replaces the earlier text, so getStatus
		// returns this one.
		add(0x9800, "Key does not exist");
		add(0x9900, "Encryption failed");
		add(0x7100, "Wait ic card error");
		add(0x7101, "ic card reset the error");
		add(0x7102, "Build applications list error");
		add(0x7103, "Select Application Error");
		add(0x7104, "The amount authorized length error");
		add(0x7105, "List processing errors");
		add(0x7106, "Application Initialization Error");
		add(0x7107, "Error reading application");
		add(0x7108, "Get ic data error");
		add(0x7109, "ic data Authentication Failed");
		add(0x710a, "Error handling restrictions");
		add(0x710b, "Terminal risk management errors");
		add(0x710c, "Cardholder Authentication failed");
		add(0x710d, "Terminal behavior analysis fails");
	}
	
	/**
	 * Builds the key with B.bytesToInt, as getStatus does, so entries added this way match
	 * lookups.
	 */
	private static void add(byte b1, byte b2, String status) {
		int temp = B.bytesToInt(b1, b2);
		add(temp, status);
	}
	
	private static void add(int temp, String status) {
		rStatus.put(temp, status);
	}
	
	public static String getStatus(byte[] bytes) {
		// Responses shorter than 4 bytes get a fixed text. Otherwise the last two bytes are the
		// status word, so a response ending 0x90 0x00 is looked up from those two bytes.
		if (bytes.length < 4) {
			return "Can not get status";
		} else {
			return getStatus(bytes[bytes.length-2], bytes[bytes.length-1]);
		}
	}
	
	public static String getStatus(byte b1, byte b2) {
		int temp = B.bytesToInt(b1, b2);
		String status = rStatus.get(temp);
		// Codes missing from the table, such as 0x710e, yield "Unknown status" rather than null.
		if (status == null) {
			status = "Unknown status";
		}
		return status;
	}
	
	public static void throwException(int status) throws Exception {
		// 0x9300 maps to SwipeException and 0x7101..0x7109 to ICException. 0x7100 and
		// 0x710a..0x710d fall outside that range and become a plain Exception. Integer.toHexString
		// drops leading zeros, so 0x0900 would print as 900.
		if (status == 0x9300) {
			throw new SwipeException("command status: " + Integer.toHexString(status));
		} else if (0x7101 <= status && status <= 0x7109) {
			throw new ICException("command status: " + Integer.toHexString(status));
		} else {
			throw new Exception("command status: " + Integer.toHexString(status));
		}
	}
	
}
