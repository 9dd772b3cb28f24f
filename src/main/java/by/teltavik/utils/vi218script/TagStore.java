/*
 * Maps tag names to values, both held as hex text, and hands encoding and parsing to TagUtils. The
 * int overloads format a tag number into the same uppercase hex key that parsing produces.
 */
package by.teltavik.utils.vi218script;

import java.util.HashMap;

public class TagStore
{
	/**
	 * Keys must be uppercase hex: layout lookups and parsed tags both come from byteArrayToHex, so
	 * a lowercase key set through setValue would never be matched.
	 */
	HashMap<String, String> m_store = new HashMap<String,String>();

	private String getTagName(int nTag)
	{
		// Pads to whole bytes, e.g. 0xDF31 gives "DF31", 0x1 gives "01" and 0x100 gives "0100".
		String tagName = String.format("%X", nTag);
		if (tagName.length() % 2 != 0)tagName = "0" + tagName; 
		return tagName;
	}

	public boolean isExists(String tagName) {
		return m_store.containsKey(tagName);
	}

	public boolean isExists(int nTag) {
		return m_store.containsKey(getTagName(nTag));
	}

	public String getValue(int nTag) {
		return m_store.get(getTagName(nTag));
	}
	
	public String getValue(String tagName) {
		return m_store.get(tagName);
	}
	
	public void setValue(String tagName, String sValue) {
		m_store.put(tagName, sValue);
	}
	
	/**
	 * Without a layout, tags come out in HashMap iteration order, not in insertion order.
	 */
	public String getTagList() throws Exception {
		return TagUtils.createTagsString(m_store);
	}

	public String getTagList(String sLayout) throws Exception {
		return TagUtils.createTagsString(m_store, sLayout);
	}
	
	/**
	 * Parsed tags are added on top of the current entries, replacing only tags that repeat; call
	 * clear first for a fresh view.
	 */
	public void parseTagList(String sTagList) throws Exception {
		TagUtils.parseTags(sTagList, m_store);
	}

	public void parseTagList(byte[] byTagList) throws Exception {
		TagUtils.parseTags(byTagList, m_store);
	}
	
	public void clear() {
		m_store.clear();
	}

	public String getDump() {
		String sValue = "";
		for (String key : m_store.keySet()) {
			sValue += key + ": " + m_store.get(key) + "\n";
		}
		return sValue.length() > 0 ? sValue : "(empty)";
	}
}
