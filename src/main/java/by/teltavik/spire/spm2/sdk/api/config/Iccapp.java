/*
 * Writes iccapp.cfg with one partial-match section per distinct application ID read from tag
 * 0x9F06 in each record.
 */
package by.teltavik.spire.spm2.sdk.api.config;

import by.teltavik.transfer.mpos.TLVsN;
import by.teltavik.utils.B;
import by.teltavik.utils.L;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Iccapp extends ConfigConvertor {

	private static final String APP = "%s#APP_%s;\nAPP_PartialMatch = %B;";

	public Iccapp() {
		fileName = "iccapp";
	}

	public boolean convert(List<String> emvApps) {
		StringBuffer buffer = new StringBuffer();
		Set<String> aids = new HashSet<String>();
		String dcr = "";
		for (int i = 0; i < emvApps.size(); i++) {
			try {
				TLVsN tlvs = new TLVsN(emvApps.get(i));
				String aid = B.bytesToHex(tlvs.get(0x9f06));
				// A repeated ID is skipped and passed to L.e; a record that throws is also
				// skipped, and convert still returns true.
				if (aids.contains(aid)) {
					L.e("Duplicate AID = " + aid + "\n" + L.trace());
				} else {
					aids.add(aid);
					// %B prints the flag uppercase, so every section reads APP_PartialMatch =
					// TRUE.
					buffer.append(String.format(APP, dcr, aid, true));
					dcr = DCR;
				}
			} catch (Exception e) {
				L.e(e);
			}
		}
		body = buffer.toString().getBytes();
		return true;
	}
}
