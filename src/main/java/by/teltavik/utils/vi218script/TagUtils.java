/*
 * Encodes and decodes BER-TLV style lists in which tags, lengths and values are carried as hex. A
 * tag runs on over several bytes when its first byte's low five bits are all set, and a length is
 * either one short-form byte or 0x80 plus a byte count followed by a big-endian number.
 * createTagsString walks a layout made of concatenated tags to decide which map entries to write
 * and in what order. parseTags walks a byte buffer and puts each tag's value into a map.
 */
package by.teltavik.utils.vi218script;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class TagUtils
{
	private final static int MAX_LENGTH_SIZE = 4;

	public static String createTagLengthObjectList(String ... sValues) throws Exception {
		return createObjectList(sValues);
	}

	public static String createObjectList(String ... sValues) throws Exception {
		String sObjectList = "";
		for (int i = 0; i < sValues.length; i++) {
			sObjectList += sValues[i];
		}
		return sObjectList;
	}

	/**
	 * The order follows HashMap iteration, so layouts built from these keys have no fixed order.
	 */
	private static String[] getMapKeys(HashMap<String, String> store) {
		String [] strArray = new String[store.size()];
		Set<String> keys = store.keySet();
		Iterator<String> strIter = keys.iterator();
		int i = 0;
		while (strIter.hasNext()) {
			strArray[i++] = strIter.next();
		}
		return strArray;
	}

	public static byte[] createTags(HashMap<String, String> store) throws Exception {
		return createTags(store, createObjectList(getMapKeys(store)));
	}

	public static byte[] createTags(HashMap<String, String> store, String sLayout) throws Exception {
		return ConvertUtils.hexToByteArray(createTagsString(store, sLayout));
	}

	public static String createTagsString(HashMap<String, String> store) throws Exception {
		return createTagsString(store, createObjectList(getMapKeys(store)));
	}

	public static String createTagsString(HashMap<String, String> store, String sLayout) throws Exception {
		return createTagsString(store, sLayout, false);
	}

	/**
	 * Example: with store {DF31:"ABCD"}, layout "DF31DF32" and the flag set, the result is
	 * "DF3102ABCD" followed by "DF3200". Tags that are present but have an empty value are skipped
	 * even when the flag is set.
	 */
	public static String createTagsString(HashMap<String, String> store, String sLayout, boolean phonyEmptyLength) throws Exception {
		byte[] byLayout = ConvertUtils.hexToByteArray(sLayout);
		String sTagList = "";
		int nCurPos = 0;
		while (byLayout != null && nCurPos < byLayout.length) {
			int nSize = parseTagSize(byLayout, nCurPos, byLayout.length);
			String sTag = ConvertUtils.byteArrayToHex(byLayout, nCurPos, nSize);
			nCurPos += nSize;
			if (!store.containsKey(sTag)) {
				if (phonyEmptyLength)
					sTagList += sTag + ConvertUtils.byteArrayToHex(createTagLength(0));
				continue;
			}

			String sValue = store.get(sTag);
			if (sValue.length() <= 0) continue;
			// Lengths count bytes, so a value's hex length is halved.
			sTagList += sTag + ConvertUtils.byteArrayToHex(createTagLength(sValue.length() / 2)) + sValue;
		}
		return sTagList;
	}

	/**
	 * Lengths up to 127 take a single byte. Longer ones start with 0x80 OR'd with the byte count,
	 * followed by the length big-endian: 300 gives 82 01 2C.
	 */
	private static byte[] createTagLength(int nLength)
	{
		byte[] bLength;
		if (nLength <= 127) {
			bLength = new byte[1];
			bLength[0] = (byte)nLength;
		}
		else {
			bLength = new byte[getLengthSize(nLength) + 1];
			bLength[0] = (byte)((bLength.length - 1) | 0x80);
			for (int i = bLength.length - 1; i > 0; --i) {
				bLength[i] = (byte)(nLength & 0xff);
				nLength /= 256;
			}
		}
		return bLength; 
	}

	public static HashMap<String,String> parseTags(byte[] sourceBuf)  throws Exception {
		return parseTags(sourceBuf, 0, sourceBuf.length);
	}

	public static HashMap<String,String> parseTags(byte[] sourceBuf, int nStartPos, int nSize)  throws Exception {
		HashMap<String,String> storage = new HashMap<String,String>();
		parseTags(sourceBuf, nStartPos, nSize, storage);
		return storage;
	}

	public static void parseTags(byte[] sourceBuf, HashMap<String,String> storage)  throws Exception {
		parseTags(sourceBuf, 0, sourceBuf.length, storage);
	}

	/**
	 * nSize is an end offset, not a count from nStartPos, because the loop compares positions
	 * against it directly.
	 */
	public static void parseTags(byte[] sourceBuf, int nStartPos, int nSize, HashMap<String,String> storage) throws Exception {
		int curTagPos = nStartPos;
		while (curTagPos < nSize) {
			// Each step returns the offset just after a value. A repeated tag overwrites the
			// earlier one in the map.
			curTagPos = parseTagValue(sourceBuf, curTagPos, nSize, storage);
		}
	}

	public static void parseTags(String sBuf, HashMap<String,String> storage)  throws Exception {
		parseTags(ConvertUtils.hexToByteArray(sBuf), storage);
	}

	private static int parseTagSize(byte[] sourceBuf, int nStartPos, int nSize) throws Exception
	{
		// After a first byte whose low five bits are 0x1F, every byte with its high bit set
		// continues the tag and the first byte without it ends the tag: DF 31 has size 2, 5A has
		// size 1.
		if ((sourceBuf[nStartPos] & 0x1f) != 31) return 1;
		int nLength = 2;
		for (int i = nStartPos + 1; i < nSize; i++) {
			if ((sourceBuf[i] & 0x80) == 0) return nLength;
			nLength++;
		}
		throw new Exception(String.format("Invalid tag size, offset: %d, length: %d", nStartPos, nSize));
	}

	private static int parseLengthSize(byte[] sourceBuf, int nStartPos)
	{
		// Gives the total size of the length field including its first byte, e.g. 0x82 gives 3 and
		// 0x05 gives 1.
		return (sourceBuf[nStartPos] & 0x80) == 0 ? 1 : ((sourceBuf[nStartPos] & 0x7F) + 1);
	}

	private static int parseValueLength(byte[] sourceBuf, int nStartPos, int nSize, int nLenSize) throws Exception
	{
		// At most 4 bytes in all, meaning three length bytes after the 0x8n prefix.
		if (nLenSize > MAX_LENGTH_SIZE) {
			throw new Exception(String.format("Too big length size, offset: %d, lengthSize: %d", nStartPos, nLenSize));
		}
		int nEndPos = nStartPos + nLenSize;
		if (nEndPos > nSize) {
			throw new Exception(String.format("Invalid length size, offset: %d, length: %d", nStartPos, nSize));
		}
		// A short-form byte has its high bit clear, so its value 0-127 is the length itself.
		if (nLenSize < 2) return sourceBuf[nStartPos];
		int nLength = 0;
		for (int i = nStartPos + 1; i < nEndPos; i++) {
			// Big-endian build-up: for 82 01 2C, the first step gives 1 and the second gives
			// 1*256+44 = 300.
			if (nLength > 0) nLength *= 256;
			nLength += (sourceBuf[i] & 0xff);
		}
		return nLength;
	}

	private static int parseTagValue(byte[] sourceBuf, int nStartPos, int nSize, HashMap<String,String> storage) throws Exception
	{
		int nTagLength = parseTagSize(sourceBuf, nStartPos, nSize);
		String sTag = ConvertUtils.byteArrayToHex(sourceBuf, nStartPos, nTagLength);
		nStartPos += nTagLength;
		int nLenSize = parseLengthSize(sourceBuf, nStartPos);
		int nValSize = parseValueLength(sourceBuf, nStartPos, nSize, nLenSize);
		int nValPos = nStartPos + nLenSize;
		// The value has to end at or before nSize, or the list is treated as malformed.
		if (nValPos + nValSize > nSize)	{
			throw new Exception(String.format("Too big value length, offset: %d, length: %d; lengthSize: %d; valueLength: %d", nStartPos - nTagLength, nSize, nLenSize, nValSize));
		}
		storage.put(sTag, ConvertUtils.byteArrayToHex(sourceBuf, nValPos, nValSize));
		return nStartPos + (nLenSize + nValSize);
	}

    /**
     * Returns the number of bytes the length needs, e.g. 300 needs 2 and 70000 needs 3.
     */
    private static int getLengthSize(int nLength)
	{
		if ((nLength & 0xFF000000) != 0) return 4;
		if ((nLength & 0x00FF0000) != 0) return 3;
		if ((nLength & 0x0000FF00) != 0) return 2;
		return 1;
	}
}
