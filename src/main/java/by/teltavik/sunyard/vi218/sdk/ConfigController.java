package by.teltavik.sunyard.vi218.sdk;

import by.teltavik.sunyard.vi218.sdk.api.ConfigEMV;
import by.teltavik.sunyard.vi218.sdk.api.DisplayMessage;
import by.teltavik.sunyard.vi218.sdk.api.SetCountryCode;
import by.teltavik.sunyard.vi218.sdk.api.SetCurrencyCode;
import by.teltavik.transfer.ITransferController;
import by.teltavik.transfer.mpos.ByteAggregator;
import by.teltavik.transfer.mpos.IPOSListener;
import by.teltavik.transfer.mpos.TLVs;
import by.teltavik.transfer.mpos.TLVsN;
import by.teltavik.utils.B;
import by.teltavik.utils.L;

import java.util.LinkedList;
import java.util.List;

public class ConfigController extends Controller
{
	/**
	 * Each code is either null, which skips sending it, or exactly two bytes, as the setters
	 * enforce.
	 */
	private byte[] currencyCode, countryCode;
	private byte[] commonEmv;
	private List<byte[]> aids, capks;

	public ConfigController(ITransferController transferController, IPOSListener listener)
	{
		super(transferController, listener);
		commonEmv = null;
	}

	@Override
	protected void transfer(long timeout) throws Exception
	{
		// Each non-empty list adds one delete step plus one step per entry, e.g. 3 AIDs and 2
		// CAPKs give 4 + 3 = 7 steps.
		int progressStep = 0, t = 0;
		if (aids.size() > 0)
		{
			progressStep += aids.size();
			progressStep++;
		}
		if (capks.size() > 0)
		{
			progressStep += capks.size();
			progressStep++;
		}

		// The four display lines show a wait screen before the slower configuration commands
		// start.
		execute(new DisplayMessage(DisplayMessage.LineNo.Line_1, new String(" ").getBytes()), timeout, "display message");
		execute(new DisplayMessage(DisplayMessage.LineNo.Line_2, new String("UPDATE CONFIG").getBytes()), timeout, "display message");
		execute(new DisplayMessage(DisplayMessage.LineNo.Line_3, new String(" ").getBytes()), timeout, "display message");
		execute(new DisplayMessage(DisplayMessage.LineNo.Line_4, new String("PLEASE, WAIT...").getBytes()), timeout, "display message");

		if (currencyCode != null)
		{
			execute(new SetCurrencyCode(currencyCode), timeout, "set currency code");
		}
		if (countryCode != null)
		{
			execute(new SetCountryCode(countryCode), timeout, "set country code");
		}
		// The common EMV block is sent only when setCommonEmv was given a non-null value.
		if (commonEmv != null)
		{
			execute(new ConfigEMV(7, 2, commonEmv), timeout, "set common EMV");
		}
		execute(new DisplayMessage(DisplayMessage.LineNo.Line_3, new String(" ").getBytes()), timeout, "display message");

		if (aids.size() > 0)
		{
			// The percentage is shown before each command, so t counts the commands already
			// finished, e.g. 0 of 7 shows 0.00%.
			execute(new DisplayMessage(DisplayMessage.LineNo.Line_3, String.format("%.2f%%", progress(t, progressStep)).getBytes()), timeout, "display message");
			// Existing entries are cleared before any adds, so the list sent replaces what the
			// reader held.
			execute(new ConfigEMV(0, 34, null), timeout, "delete all AIDs");
			t++;
			for (byte[] aid : aids)
			{
				execute(new DisplayMessage(DisplayMessage.LineNo.Line_3, String.format("%.2f%%", progress(t, progressStep)).getBytes()), timeout, "display message");
				execute(new ConfigEMV(0, 17, aid), timeout, "add AID");
				t++;
			}
		}
		if (capks.size() > 0)
		{
			execute(new DisplayMessage(DisplayMessage.LineNo.Line_3, String.format("%.2f%%", progress(t, progressStep)).getBytes()), timeout, "display message");
			execute(new ConfigEMV(1, 34, null), timeout, "delete all CAPKs");
			t++;
			for (byte[] capk : capks)
			{
				execute(new DisplayMessage(DisplayMessage.LineNo.Line_3, String.format("%.2f%%", progress(t, progressStep)).getBytes()), timeout, "display message");
				execute(new ConfigEMV(1, 17, capk), timeout, "add CPK");
				t++;
			}
		}
		// The final screen and the listener's completion report come only after every command has
		// returned without an exception.
		execute(new DisplayMessage(DisplayMessage.LineNo.Line_2, new String("UPDATE").getBytes()), timeout, "display message");
		execute(new DisplayMessage(DisplayMessage.LineNo.Line_3, new String("100%").getBytes()), timeout, "display message");
		listener.onProgress(true, 100);
		execute(new DisplayMessage(DisplayMessage.LineNo.Line_4, new String("SUCCESS").getBytes()), timeout, "display message");
		listener.onConfig("EMV config is finished successfully");
	}

	/**
	 * Returns the share of steps done as a percent and reports it to the listener as not finished,
	 * e.g. t = 2 of 7 gives 28.57. It is only called when a list is non-empty, so allStep is at
	 * least 2.
	 */
	private float progress(int t, int allStep)
	{
		float res = (t * 100f) / (float) (allStep);
		listener.onProgress(false, res);
		return res;
	}

	/**
	 * Accepts null, which skips the code in transfer, or exactly two bytes; any other length
	 * throws.
	 */
	public synchronized void setCurrencyCode(byte[] currencyCode)
	{
		if (currencyCode == null || currencyCode.length == 2)
		{
			this.currencyCode = currencyCode;
		}
		else
		{
			throw new IllegalArgumentException("Incorrect currency code = " + B.bytesToHex(currencyCode));
		}
	}

	public synchronized void setCommonEmv(byte[] commonEmv)
	{
		this.commonEmv = commonEmv;
	}

	public synchronized void setCountryCode(byte[] countryCode)
	{
		if (countryCode == null || countryCode.length == 2)
		{
			this.countryCode = countryCode;
		}
		else
		{
			throw new IllegalArgumentException("Incorrect country code = " + B.bytesToHex(countryCode));
		}
	}

	/**
	 * A null list is rejected because transfer calls size on it; an empty list just skips AID
	 * loading.
	 */
	public synchronized void setAids(List<byte[]> aids)
	{
		if (aids != null)
		{
			this.aids = aids;
		}
		else
		{
			throw new IllegalArgumentException("Incorrect aids = " + aids);
		}
	}

	public synchronized void setCapks(List<byte[]> capks)
	{
		if (capks != null)
		{
			this.capks = capks;
		}
		else
		{
			throw new IllegalArgumentException("Incorrect capks = " + capks);
		}
	}

	/**
	 * Parses the string as TLVs and returns the value of tag 5F2A; if parsing throws, the error is
	 * logged and null is returned.
	 */
	public static byte[] prepareCurrencyCode(String currencyCode)
	{
		byte[] result = null;
		try
		{
			TLVs tlvs = new TLVs(currencyCode);
			result = tlvs.get(0x5F2A);
		}
		catch (Exception e)
		{
			L.e(e);
		}
		return result;
	}

	public static byte[] prepareCountryCode(String countryCode)
	{
		byte[] result = null;
		try
		{
			TLVs tlvs = new TLVs(countryCode);
			result = tlvs.get(0x9F1A);
		}
		catch (Exception e)
		{
			L.e(e);
		}
		return result;
	}

	/**
	 * Builds one record per AID string by concatenating tag values in a fixed order, with some
	 * values wrapped by toLV or padded by setPrefix. If any entry throws, the whole result becomes
	 * null instead of a partial list.
	 */
	public static List<byte[]> prepareAIDs(String common, List<String> aidTLVs)
	{
		List<byte[]> result = null;
		try
		{
			result = new LinkedList<byte[]>();
			TLVs aids, aid;
			aids = new TLVs(common);
			for (String l : aidTLVs)
			{
				aid = new TLVs(l);
				ByteAggregator s = new ByteAggregator();
				s.add(TLVs.toLV(aid.get(0x9F06)));
				s.add(aid.get(0xDF12));
				s.add(TLVs.toLV(aid.get(0x9F49)));
				// values missing in the AID entry fall back to the common TLVs
				s.add(B.convertDecToHex(aid.isHas(0x9F35) ? aid.get(0x9F35) : aids.get(0x9F35)));
				s.add(aid.isHas(0x9F33) ? aid.get(0x9F33) : aids.get(0x9F33));
				s.add(aid.isHas(0x9F40) ? aid.get(0x9F40) : aids.get(0x9F40));
				s.add(aid.get(0x9F09));
				// Each setPrefix call is given a fixed length per tag, so the field widths stay
				// fixed in the record.
				s.add(TLVs.setPrefix(aid.get(0xDF07), 11, '0'));
				s.add(TLVs.setPrefix(aid.get(0xDF08), 3, '0'));
				s.add(TLVs.setPrefix(aid.get(0xDF09), 3, '0'));
				s.add(aid.get(0xDF04));
				s.add(aid.get(0xDF05));
				s.add(aid.get(0xDF03));
				byte[] b = s.getBytes();
				L.d("EMV AID Config: " + B.bytesToHex(b));
				result.add(b);
			}
		}
		catch (Exception e)
		{
			L.e(e);
			result = null;
		}

		return result;
	}

	/**
	 * Concatenates the full TLV encoding of each listed tag that is present, in a fixed order, and
	 * leaves out absent tags. The result is null if parsing throws.
	 */
	public static byte[] prepareCommonEMV_1_5_6(String common)
	{
		byte[] result = null;
		try
		{
			TLVsN cTlVs = new TLVsN(common);
			ByteAggregator s = new ByteAggregator();

			if (cTlVs.isHas(0x9F35))
			{
				s.add(cTlVs.getFull(0x9F35));
			}

			if (cTlVs.isHas(0x9F33))
			{
				s.add(cTlVs.getFull(0x9F33));
			}

			if (cTlVs.isHas(0x9F40))
			{
				s.add(cTlVs.getFull(0x9F40));
			}

			if (cTlVs.isHas(0x9F1A))
			{
				s.add(cTlVs.getFull(0x9F1A));// Country Code    Numeric
			}

			if (cTlVs.isHas(0x5F2A))
			{
				s.add(cTlVs.getFull(0x5F2A));// Transaction Currency Code    Numeric
			}

			if (cTlVs.isHas(0x5F36))
			{
				s.add(cTlVs.getFull(0x5F36));// Transaction Currency Exponent    Numeric
			}

			if (cTlVs.isHas(0x9F4E))
			{
				s.add(cTlVs.getFull(0x9F4E));
			}

			if (cTlVs.isHas(0x9F41))
			{
				s.add(cTlVs.getFull(0x9F41));
			}

			if (cTlVs.isHas(0x9F1D))
			{
				s.add(cTlVs.getFull(0x9F1D));
			}

			if (cTlVs.isHas(0x5F57))
			{
				s.add(cTlVs.getFull(0x5F57));
			}
			if (cTlVs.isHas(0x9F15))
			{
				s.add(cTlVs.getFull(0x9F15));
			}
			if (cTlVs.isHas(0x9F16))
			{
				s.add(cTlVs.getFull(0x9F16));
			}
			if (cTlVs.isHas(0x9F1E))
			{
				s.add(cTlVs.getFull(0x9F1E));

			}
			if (cTlVs.isHas(0x01))
			{
				s.add(cTlVs.getFull(0x01));
			}
			byte[] b = s.getBytes();
			L.d("EMV Common Config: " + B.bytesToHex(b));			
			result = b;
		}
		catch (Exception e)
		{
			L.e(e);
		}
		return result;
	}

	/**
	 * Builds AID records in a different layout from prepareAIDs. Most optional tags missing from
	 * an AID entry get a built-in value parsed from a constant TLV string, so each record keeps
	 * its fields. Any exception discards the whole list and returns null.
	 */
	public static List<byte[]> prepareAIDs_1_5_6(String common, List<String> aidTLVs)
	{
		List<byte[]> result = null;
		try
		{
			result = new LinkedList<byte[]>();
			TLVsN commonTlvs, aid;
			commonTlvs = new TLVsN(common);
			for (String l : aidTLVs)
			{
				aid = new TLVsN(l);
				ByteAggregator s = new ByteAggregator();
				s.add(TLVsN.toLV(aid.get(0x9F06)));// Application Identifier (AID) - terminal
				s.add(aid.get(0xDF12));
				
				// missing values are taken from built-in defaults
				if (aid.isHas(0x9F49))
				{
					s.add(TLVs.toLV(aid.get(0x9F49)));
				}
				else
				{
					// The default is parsed through TLVsN so it passes through the same get path
					// as a value read from the AID.
					s.add(TLVs.toLV((new TLVsN("9F49039F3704")).get(0x9F49)));
				}
				
				if (aid.isHas(0x97))
				{
					s.add(TLVs.toLV(aid.get(0x97)));
				}
				else
				{
					s.add(TLVs.toLV((new TLVsN("97039F3704")).get(0x97)));
				}              
				
				s.add(aid.get(0x9F09));// tag 9F09 Application Version Number

				
				if (aid.isHas(0x9F1B))
				{
					s.add(TLVs.setPrefix(aid.get(0x9F1B), 4, '0'));
				}
				else
				{
					s.add(TLVs.setPrefix((new TLVsN("9F1B0400000001")).get(0x9F1B),4,'0'));
				}
				
				if (aid.isHas(0xDF07))
				{
					s.add(TLVs.setPrefix(aid.get(0xDF07), 4, '0'));
				}
				else
				{
					s.add(TLVs.setPrefix((new TLVsN("DF070400000001")).get(0xDF07),4,'0'));
				}
				
				if (aid.isHas(0xDF08))
				{
					s.add(TLVs.setPrefix(aid.get(0xDF08), 1, '0'));
				}
				else
				{
					s.add(TLVs.setPrefix((new TLVsN("DF080101")).get(0xDF08),1,'0'));
				}
				
				if (aid.isHas(0xDF09))
				{
					s.add(TLVs.setPrefix(aid.get(0xDF09), 1, '0'));
				}
				else
				{
					s.add(TLVs.setPrefix((new TLVsN("DF090101")).get(0xDF09),1,'0'));
				}

				// These three values have no fallback and are always padded with setPrefix length
				// 5.
				s.add(TLVs.setPrefix(aid.get(0xDF04), 5, '0'));
				s.add(TLVs.setPrefix(aid.get(0xDF05), 5, '0'));
				s.add(TLVs.setPrefix(aid.get(0xDF03), 5, '0'));

				// 9F66 prefers the AID's value, then the common one; if neither has it, nothing is
				// appended and the record is shorter.
				if (aid.isHas(0x9F66))
				{
					s.add(aid.get(0x9F66));
				}
				else if (commonTlvs.isHas(0x9F66))
				{
					s.add(commonTlvs.get(0x9F66));
				}

				// For DF13, DF15 and DF14 the common value is chosen before the AID value, the
				// reverse of the order used for 9F66.
				if (commonTlvs.isHas(0xDF13))
				{
					s.add(TLVs.setPrefix(commonTlvs.get(0xDF13), 6, '0'));
				}
				else if (aid.isHas(0xDF13))
				{
					s.add(TLVs.setPrefix(aid.get(0xDF13), 6, '0'));
				}
				else
				{
					s.add(TLVs.setPrefix((new TLVsN("DF1306000000008000")).get(0xDF13),6,'0'));
				}

				if (commonTlvs.isHas(0xDF15))
				{
					s.add(TLVs.setPrefix(commonTlvs.get(0xDF15), 6, '0'));
				}
				else if (aid.isHas(0xDF15))
				{
					s.add(TLVs.setPrefix(aid.get(0xDF15), 6, '0'));
				}
				else if (aid.isHas(0x9F1B))
				{
					s.add(TLVs.setPrefix(aid.get(0x9F1B), 6, '0'));
				}
				else
				{
					s.add(TLVs.setPrefix((new TLVsN("9F1B0400000001")).get(0x9F1B),6,'0'));
				}

				if (commonTlvs.isHas(0xDF14))
				{
					s.add(TLVs.setPrefix(commonTlvs.get(0xDF14), 6, '0'));
				}
				else if (aid.isHas(0xDF14))
				{
					s.add(TLVs.setPrefix(aid.get(0xDF14), 6, '0'));
				}
				else
				{
					s.add(TLVs.setPrefix((new TLVsN("DF1406000000999999")).get(0xDF14),6,'0'));
				}

				if (commonTlvs.isHas(0xDF14))
				{
					s.add(TLVs.setPrefix(commonTlvs.get(0xDF14), 6, '0'));
				}
				else if (aid.isHas(0xDF14))
				{
					s.add(TLVs.setPrefix(aid.get(0xDF14), 6, '0'));
				}
				else
				{
					s.add(TLVs.setPrefix((new TLVsN("DF1406000000999999")).get(0xDF14),6,'0'));
				}
				byte[] b = s.getBytes();
				L.d("EMV AID_1_5_6 Config: " + B.bytesToHex(b));
				result.add(b);
			}
		}
		catch (Exception e)
		{
			L.e(e);
			result = null;
		}

		return result;
	}

	/**
	 * Each CAPK record holds the DF21 and DF22 values, a length field, a checksum flag, a constant
	 * 1, the modulus and exponent each preceded by a one-byte length, and the DF32 checksum when
	 * present. A missing modulus or exponent throws, which turns the result into null.
	 */
	public static List<byte[]> prepareCAPKs(List<String> capkTLVs)
	{
		List<byte[]> result = null;
		try
		{
			result = new LinkedList<byte[]>();
			TLVs capk;
			for (String l : capkTLVs)
			{
				capk = new TLVs(l);
				ByteAggregator s = new ByteAggregator();
				s.add(capk.get(0xDF21));
				s.add(capk.get(0xDF22));
				byte[] expon = capk.get(0xDF23);
				byte[] module = capk.get(0xDF31);
				byte[] checksum =capk.get(0xDF32);
				// total key record length: modulus, exponent, 4 header bytes and optional 20-byte checksum
				s.add(B.intToBytes(module.length + 4 + expon.length + (checksum!=null?20:0)));
				// The flag is 1 when DF32 is present, e.g. a 248-byte modulus and 1-byte exponent
				// with a checksum give a length of 248 + 4 + 1 + 20 = 273.
				s.add(new byte[]{(byte)(checksum!=null?1:0)});
				s.add(new byte[]{(byte)1});
				s.add(new byte[]{(byte)module.length});
				s.add(module);
				s.add(new byte[]{(byte)expon.length});
				s.add(expon);	
				if(checksum!=null)
				{
					s.add(checksum);
				}
				byte[] b = s.getBytes();
				L.d("EMV CAPK Config: " + B.bytesToHex(b));
				result.add(b);
			}
		}
		catch (Exception e)
		{
			L.e(e);
			result = null;
		}
		return result;
	}

}
