/*
 * Builds the reference data a terminal receives at login from fixed tables and values read through
 * McaServer.setting on each call: its parameter list, the EMV AID and CAPK strings, card ranges
 * and currencies. Each of these is paired with a six-byte SHA-256 check, which lets McaProcessor
 * send a list only when the terminal's own check differs. The EMV strings are hex BER-TLV whose
 * lengths come from berLength. recoveryScript calls emv() again and passes the same strings
 * through the reader SDK's ConfigController, which turns them into reader APDUs that are then
 * wrapped in tag 86. CAPK moduli and firmware image bytes are filled from SHA-256 digests of their
 * inputs rather than from random data. Every member is static, and no state is kept between calls.
 */
package stubs.mca;

import by.teltavik.gandlyarok.net.api.model.CardRangeData;
import by.teltavik.gandlyarok.net.api.model.CardRangeItem;
import by.teltavik.gandlyarok.net.api.model.CardRangeList;
import by.teltavik.gandlyarok.net.api.model.CfgParamList;
import by.teltavik.gandlyarok.net.api.model.CfgParamRec;
import by.teltavik.gandlyarok.net.api.model.CurrencyData;
import by.teltavik.gandlyarok.net.api.model.CurrencyItem;
import by.teltavik.gandlyarok.net.api.model.CurrencyList;
import by.teltavik.gandlyarok.net.api.model.EMVAidConfigList;
import by.teltavik.gandlyarok.net.api.model.EMVCapkConfigList;
import by.teltavik.gandlyarok.net.api.model.EMVConfigCheck;
import by.teltavik.gandlyarok.net.api.model.EMVConfigData;
import by.teltavik.sunyard.vi218.sdk.ConfigController;
import by.teltavik.sunyard.vi218.sdk.api.ConfigEMV;
import by.teltavik.sunyard.vi218.sdk.api.DisplayMessage;
import by.teltavik.sunyard.vi218.sdk.api.SetCountryCode;
import by.teltavik.sunyard.vi218.sdk.api.SetCurrencyCode;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stubs.cards.Tlv;

import static stubs.mca.McaServer.setting;

/**
 * Stand-in processing server's reference data (replaces the real server's terminal configuration
 * store): the config parameters of a terminal, the EMV AIDs and CAPKs, the card ranges and the
 * currencies, each with a check value computed from its content; the reader recovery script; the
 * reader firmware package.
 */
final class McaData {

    /** Currencies the server knows: numeric id, code, exponent, name. */
    private static final Object[][] CURRENCIES = {
            {933, "BYN", 2, "Белорусский рубль (BYN)"},
            {840, "USD", 2, "Доллар США"},
            {978, "EUR", 2, "Евро"},
            {643, "RUB", 2, "Российский рубль"}};

    /** AIDs: AID, application version, TAC denial, TAC online, TAC default. */
    private static final String[][] AIDS = {
            {"A0000000031010", "008C", "0010000000", "DC4004F800", "DC4000A800"},
            {"A0000000032010", "008C", "0010000000", "DC4004F800", "DC4000A800"},
            {"A0000000041010", "0002", "0000000000", "B050BC8000", "B050BC8000"},
            {"A0000000043060", "0002", "0000000000", "B050BC8000", "B050BC8000"},
            {"A0000006581010", "0100", "0010000000", "DC4004F800", "DC4000A800"}};

    /** CAPKs: RID, key index. */
    private static final String[][] CAPKS = {
            {"A000000003", "92"}, {"A000000004", "05"}, {"A000000658", "01"}};

    private McaData() {
    }

    static boolean isVi218(String deviceType) {
        return "vi218".equalsIgnoreCase(deviceType) || "Reut".equalsIgnoreCase(deviceType)
                || "Vi218Cless".equalsIgnoreCase(deviceType);
    }

    static String deviceType(Terminal t) {
        return setting("deviceType." + t.contract, setting("deviceType", "Vi218Cless"));
    }

    /** Every parameter the app reads (model/User, ParamNames) for this terminal. */
    static CfgParamList params(Terminal t, String host, int port) {
        CfgParamList list = new CfgParamList();
        List<CfgParamRec> r = list.getCfgParamRec();
        param(r, "SERIAL_NUMBER", setting("serialNumber", "SN" + t.sourceId.replaceAll("\\D", "")));
        param(r, "HOST", host);
        param(r, "PORT", String.valueOf(port));
        param(r, "SELLER_NAME", setting("sellerName", "Магазин " + t.contract));
        param(r, "SELLER_INFO", setting("sellerInfo", "Договор " + t.contract + ", терминал " + t.sourceId));
        param(r, "ALLOW_NO_PHONE", setting("allowNoPhone", "1"));
        param(r, "ALLOW_NO_SMS", "1");
        param(r, "START_HOURS", "0000");
        param(r, "STOP_HOURS", "2359");
        String defaultAmount = setting("defaultAmount", null);
        if (defaultAmount != null) {
            param(r, "DEFAULT_AMOUNT", defaultAmount);
        }
        param(r, "MIN_TRN_AMOUNT", setting("minAmount", "10"));
        param(r, "MAX_TRN_AMOUNT", setting("maxAmount", "100000"));
        param(r, "DAY_TRN_LIMIT", "1000");
        param(r, "RETURN_ENABLED", setting("returnEnabled", "1"));
        param(r, "EMAIL_ENABLED", "0");
        param(r, "DEVICE_PERMISSIONS", setting("permissions", "PSC"));
        param(r, "DEVICE_TYPE", deviceType(t));
        return list;
    }

    private static void param(List<CfgParamRec> list, String name, String value) {
        CfgParamRec rec = new CfgParamRec();
        rec.setParam(name);
        rec.setValue(value);
        list.add(rec);
    }

    static Object[] currency(String code) {
        for (Object[] c : CURRENCIES) {
            if (c[1].equals(code)) return c;
        }
        return CURRENCIES[0];
    }

    static CurrencyData currencies() {
        CurrencyList list = new CurrencyList();
        list.setCurrencyBaseId((Integer) currency(setting("currency", "BYN"))[0]);
        StringBuilder content = new StringBuilder().append(list.getCurrencyBaseId());
        for (Object[] c : CURRENCIES) {
            CurrencyItem item = new CurrencyItem();
            item.setCurrencyId((Integer) c[0]);
            item.setCurrencyCode((String) c[1]);
            item.setCurrencyExponent((Integer) c[2]);
            item.setCurrencyName((String) c[3]);
            list.getCurrencyItem().add(item);
            content.append(';').append(c[0]).append(c[1]).append(c[2]);
        }
        CurrencyData data = new CurrencyData();
        data.setCurrencyList(list);
        data.setCurrencyListCheck(check(content.toString()));
        return data;
    }

    /** Setting mca.cardRanges: "BIN:FLAGS,..." (flags of CardRangeValidatorResult: M, S, C, F, V). */
    static CardRangeData cardRanges() {
        String ranges = setting("cardRanges", "220070:F,627777:M");
        CardRangeList list = new CardRangeList();
        for (String range : ranges.split(",")) {
            String[] p = range.trim().split(":");
            if (p[0].isEmpty()) continue;
            CardRangeItem item = new CardRangeItem();
            item.setRangeName("RANGE_" + p[0]);
            item.setRangeNumber(p[0]);
            item.setTranFlags(p.length > 1 ? p[1] : "");
            list.getCardRangeItem().add(item);
        }
        CardRangeData data = new CardRangeData();
        data.setCardRangeList(list);
        data.setCardRangeCheck(check(ranges));
        return data;
    }

    /** Terminal-wide EMV tags: terminal type, capabilities, currency, country, MCC, TTQ. */
    static String emvCommon() {
        Object[] cur = currency(setting("currency", "BYN"));
        return "9F350122" + "9F330360F000" + "9F4005E080F0F001"
                + "5F2A02" + String.format("%04d", (Integer) cur[0])
                + "5F360102" + "9F1A02" + String.format("%04d", Integer.parseInt(setting("country", "112")))
                + "9F15025311" + "9F660437204000";
    }

    static EMVConfigData emv() throws Exception {
        EMVAidConfigList aids = new EMVAidConfigList();
        aids.setEMVCommonItem(emvCommon());
        for (String[] a : AIDS) {
            aids.getEMVAidConfigItem().add("9F06" + len(a[0]) + a[0] + "9F0902" + a[1]
                    + "DF110100DF1201009F49039F37049F1B0400000001DF070400000001DF080101DF090101"
                    + "DF0405" + a[2] + "DF0505" + a[3] + "DF0305" + a[4]);
        }
        EMVCapkConfigList capks = new EMVCapkConfigList();
        for (String[] k : CAPKS) {
            capks.getEMVCapkConfigItem().add(capk(k[0], k[1]));
        }
        EMVConfigCheck check = new EMVConfigCheck();
        check.setEMVAidCheck(check(aids.getEMVCommonItem() + aids.getEMVAidConfigItem()));
        check.setEMVCapkCheck(check(capks.getEMVCapkConfigItem().toString()));
        EMVConfigData data = new EMVConfigData();
        data.setEMVAidConfigList(aids);
        data.setEMVCapkConfigList(capks);
        data.setEMVConfigCheck(check);
        return data;
    }

    /** A CAPK record; the modulus is derived from RID and index, the checksum is SHA-1 as EMV has it. */
    private static String capk(String rid, String index) throws Exception {
        ByteArrayOutputStream modulus = new ByteArrayOutputStream();
        MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
        for (int i = 0; modulus.size() < 144; i++) {
            modulus.write(sha256.digest((rid + index + i).getBytes(StandardCharsets.US_ASCII)));
        }
        byte[] m = java.util.Arrays.copyOf(modulus.toByteArray(), 144);
        m[0] |= 0x80;
        m[m.length - 1] |= 0x01;
        String mod = Tlv.hex(m);
        String sum = Tlv.hex(MessageDigest.getInstance("SHA-1").digest(Tlv.unhex(rid + index + mod + "03")));
        return "DF2105" + rid + "DF2201" + index + "DF230103" + "DF240420351231"
                + "DF31" + len(mod) + mod + "DF3214" + sum;
    }

    /**
     * The recovery script for a Vi218 reader: its EMV configuration written again, as the raw
     * reader APDUs (CLA INS P1 P2, Lc high-low, data, Le high-low) that ConfigController sends,
     * each wrapped as an EMV script command TLV (tag 86, BER length): a display line, currency
     * code, country code, common EMV data, delete all AIDs, each AID, delete all CAPKs, each CAPK,
     * a display line.
     */
    static byte[] recoveryScript() throws Exception {
        EMVConfigData emv = emv();
        String common = emv.getEMVAidConfigList().getEMVCommonItem();
        List<byte[]> apdus = new ArrayList<byte[]>();
        apdus.add(new DisplayMessage(DisplayMessage.LineNo.Line_2, "RECOVERY".getBytes()).getData());
        apdus.add(new SetCurrencyCode(ConfigController.prepareCurrencyCode(common)).getData());
        apdus.add(new SetCountryCode(ConfigController.prepareCountryCode(common)).getData());
        apdus.add(new ConfigEMV(7, 2, ConfigController.prepareCommonEMV_1_5_6(common)).getData());
        apdus.add(new ConfigEMV(0, 34, null).getData());
        for (byte[] aid : ConfigController.prepareAIDs_1_5_6(common, emv.getEMVAidConfigList().getEMVAidConfigItem())) {
            apdus.add(new ConfigEMV(0, 17, aid).getData());
        }
        apdus.add(new ConfigEMV(1, 34, null).getData());
        for (byte[] capk : ConfigController.prepareCAPKs(emv.getEMVCapkConfigList().getEMVCapkConfigItem())) {
            apdus.add(new ConfigEMV(1, 17, capk).getData());
        }
        apdus.add(new DisplayMessage(DisplayMessage.LineNo.Line_4, "SUCCESS".getBytes()).getData());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] apdu : apdus) {
            out.write(0x86);
            out.write(Tlv.unhex(berLength(apdu.length)));
            out.write(apdu);
        }
        return out.toByteArray();
    }

    /**
     * The firmware package of McaFileTransferRs: a zip holding one entry, "&lt;version&gt;.bin",
     * the image: the line "VI218 FIRMWARE &lt;version&gt;\n" then bytes derived from the version, up
     * to mca.firmwareSize bytes in all.
     */
    static byte[] firmwareZip(String version, int size) throws Exception {
        ByteArrayOutputStream image = new ByteArrayOutputStream();
        image.write(("VI218 FIRMWARE " + version + "\n").getBytes(StandardCharsets.US_ASCII));
        MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
        for (int i = 0; image.size() < size; i++) {
            image.write(sha256.digest((version + ":" + i).getBytes(StandardCharsets.US_ASCII)));
        }
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        ZipOutputStream zos = new ZipOutputStream(zip);
        ZipEntry entry = new ZipEntry(version + ".bin");
        entry.setTime(1735689600000L);
        zos.putNextEntry(entry);
        zos.write(image.toByteArray(), 0, Math.max(size, 16 + version.length()));
        zos.closeEntry();
        zos.close();
        return zip.toByteArray();
    }

    /** A check value: the first 6 bytes of the content's SHA-256, in hex. */
    static String check(String content) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(content.getBytes(StandardCharsets.UTF_8));
            return Tlv.hex(java.util.Arrays.copyOf(d, 6));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String len(String hexValue) {
        return berLength(hexValue.length() / 2);
    }

    private static String berLength(int n) {
        return n < 0x80 ? String.format("%02X", n) : n < 0x100 ? String.format("81%02X", n) : String.format("82%04X", n);
    }
}
