/*
 * Converts between hex text and byte arrays and parses integers with a fallback. The hex helpers
 * are what the tag code uses to move between TLV text and raw bytes.
 */
package by.teltavik.utils.vi218script;

public class ConvertUtils
{
    public static boolean tryParseInt(String value)
    {  
        try  
        {  
            // The parsed number is thrown away; only whether parsing throws matters.
            Integer.parseInt(value);  
            return true;  
        } catch(NumberFormatException e) {  
            return false;  
        }  
    }

    public static int parseInt(String value, int nDefault)
    {  
        try  
        {
            return value != null ? Integer.parseInt(value) : nDefault;  
        } catch(NumberFormatException e) {
            return nDefault;
        }  
    }
	
    public static byte[] hexToByteArray(String sValue) {
		if (sValue == null) {
			return null;
		}
		byte[] pSource = sValue.getBytes();
		// Two hex characters make one byte, so an odd trailing character is dropped: "ABC" gives
		// one byte 0xAB. An empty or one-character string gives null, not an empty array.
		int nLen = pSource.length / 2;
		if (nLen <= 0) {
			return null;
		}
		byte[] pDest = new byte[nLen];
		for (int i = 0; i < nLen; i++) {
			// High nibble times 16 plus low nibble, e.g. "1F" gives 1*16+15 = 31.
			pDest[i] = (byte)(getIntFromHexOctet(pSource[i * 2]) * 16 + getIntFromHexOctet(pSource[i * 2 + 1]));
		}
		return pDest;
	}
	
    public static String byteArrayToHex(byte[] source) {
		if (source == null) {
			return null;
		}
		return byteArrayToHex(source, 0, source.length);
	}
	
    public static String byteArrayToHex(byte [] source, int startOffset) {
		if (source == null) {
			return null;
		}
		// An offset past the end makes the length negative, so the loop never runs and the result
		// is "".
		return byteArrayToHex(source, startOffset, source.length - startOffset);
	}
	
    public static String byteArrayToHex(byte [] source, int startOffset, int length) {
		if (source == null) {
			return null;
		}
		String result = "";
		for (int i = 0; i < length; i++) {
			// A range that runs past the array is cut short instead of throwing.
			if (i + startOffset >= source.length)
				break;
			// Masking with 0xFF keeps negative bytes positive, so -1 prints as "FF" and every byte
			// gives exactly two uppercase digits.
			result += String.format("%02X", source[i + startOffset] & 0xFF);
		}
		return result;
	}
	
	/**
	 * Maps ASCII '0'-'9', 'A'-'F' and 'a'-'f' to 0-15; any other character quietly counts as 0.
	 */
	private static int getIntFromHexOctet(byte b) {
		if (b >= 0x30 && b <= 0x39) {
			return b - 0x30;
		} else if (b >= 0x41 && b <= 0x46) {
			return b - 0x41 + 10;
		} else if (b >= 0x61 && b <= 0x66) {
			return b - 0x61 + 10;
		} else {
			return 0;
		}
	}
}
