/*
 * Builds the text of cakeys.cfg from a list of key records, each parsed by TLVs and read by tag
 * for RID, index, checksum, exponent and modulus. A fixed header comes first, then one section per
 * record named after its RID and index, with the modulus split into numbered chunks. A record that
 * throws has its partly written section cut back.
 */
package by.teltavik.spire.spm2.sdk.api.config;

import by.teltavik.transfer.mpos.TLVs;
import by.teltavik.utils.B;
import by.teltavik.utils.L;

import java.util.List;

public class Cakeys extends ConfigConvertor {

	private static final String TITLE = "#CAK_Index;\nCAK_DefaultKeyAlgorithm = 1;\nCAK_DefaultChecksumAlgorithm = 1;\nCAK_ModulusChunkSize = %d;\nCAK_CrlSerialsPerBlock = 5;";
	private static final String RID_AND_INDEX = "\n\n#CAK_%s_%s;";
	private static final String CHECKSUM = "\nCAK_Checksum = %s;";
	private static final String EXPONENT = "\nCAK_Exponent = %s;";
	private static final String MODULUS = "\nCAK_ModulusChunks = %d;";
	private static final String MODULUS_N = "\nCAK_ModulusChunk%d = %s;";

	private static final int ECMC_RID = 0xdf21;
	private static final int ECMC_INDEX = 0xdf22;
	private static final int ECMC_MODULUS = 0xdf31;
	private static final int ECMC_EXPONENT = 0xdf23;
	private static final int ECMC_CHECKSUM = 0xdf32;

	private static final int CS = 0x20;
	
	private static final String MC_RID = "A000000658";
	private static final String MC_EXPONENT = "010001";
	private static final String EXP = "65537";
	
	private static final int CHUNK_SIZE = 0x40;
	
	public Cakeys() {
		fileName = "cakeys";
	}

	public boolean convert(List<String> capks) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(String.format(TITLE, CHUNK_SIZE));
		boolean ok = true;
		for (int i = 0; i < capks.size(); i++) {
			// Marks where this record's section begins, so a failure can truncate the buffer back
			// to it.
			int start = buffer.length();
			try {
				TLVs tlvs = new TLVs(capks.get(i));
				buffer.append(String.format(RID_AND_INDEX, B.bytesToHex(tlvs.get(ECMC_RID)), B.bytesToHex(tlvs.get(ECMC_INDEX))));
				buffer.append(String.format(CHECKSUM, B.bytesToHex(tlvs.get(ECMC_CHECKSUM))));
				// for this RID the exponent 010001 is written in decimal form
				if (MC_RID.equals(B.bytesToHex(tlvs.get(ECMC_RID))) && MC_EXPONENT.equals(B.bytesToHex(tlvs.get(ECMC_EXPONENT)))) {
					buffer.append(String.format(EXPONENT, EXP));
				} else {
					buffer.append(String.format(EXPONENT, B.bytesToHex(tlvs.get(ECMC_EXPONENT))));
				}
				byte[] modulus = tlvs.get(ECMC_MODULUS);
				// Ceiling division: a 144-byte modulus gives 144/32 = 4, and since 4*32 = 128 <
				// 144 the count becomes 5; an empty modulus gives 0 chunks and no chunk lines.
				int modulusSize = modulus.length / CS;
				if(modulusSize * CS < modulus.length) {
					modulusSize++;
				}
				buffer.append(String.format(MODULUS, modulusSize));
				for (int j = 1, offset = 0; j <= modulusSize; j++, offset += CS) {
					// Every chunk but the last takes CS bytes; the last takes the remainder, 16
					// bytes in the 144-byte case.
					buffer.append(String.format(MODULUS_N, j, B.bytesToHex(modulus, offset, j < modulusSize ? CS : modulus.length - offset)));
				}
			} catch (Exception e) {
				buffer.setLength(start);
				ok = false;
				L.e(e);
			}
		}
		body = String.valueOf(buffer).getBytes();
		// Returns false if any key failed; a failed key's section is left out.
		return ok;
	}	
	
}
