/*
 * Stand-in for the Vi218 card reader (a Bluetooth device that can't be had here), written from the
 * app's SDK (by.teltavik.sunyard.vi218.sdk). It speaks the reader's byte protocol on a pair of streams
 * and computes every answer from the commands and its own state; one line per command on stdout,
 * prefixed "[vi218] ".
 *
 * Settings: the constructor's Properties; a key missing there falls back to the system property of the
 * same name, then to the default.
 *   vi218.card            chip | contactless | swipe (default chip): how the held card is presented.
 *                         chip: inserted when the command allows chip, else swiped (a chip card,
 *                         service code 201). contactless: tapped when allowed, else inserted, else
 *                         swiped. swipe: a stripe-only card (service code 101), swiped.
 *   vi218.pan             the held card's number, 16 digits (default Card.chip() / Card.stripe()).
 *   vi218.pin             the PIN the cardholder enters on the reader (default 1234).
 *   vi218.refuseApproval  true: at the confirm the chip card refuses the server's approval (AAC,
 *                         verdict 01): the app cancels (McaCancelRq). Default false.
 *   vi218.version         firmware version it reports (default Vi218_1.1.0; a "Vi218_1.5." version makes
 *                         the app ask once for a restart). A firmware image holding "Vi218_<version>"
 *                         replaces it once the image is complete.
 *   vi218.serial          serial number it reports (default 21800000001).
 *
 * Frame: AA 55 | length low | length high | APDU | CRC high | CRC low; CRC-16/MCRF4XX (reflected poly
 * 0x8408, init FFFF, no final XOR) over the APDU. APDU: CLA INS P1 P2 [Lc(2) data] Le(2). Answer: AA 55
 * frame of data SW1 SW2. Commands (see handle): 80 14 random, 80 13 external auth, 7E 44 config / serial
 * / version, 7E 41 debit steps (P2 0 read card, 1 EMV data, 2 confirm), 80 18 PIN, 7E 13 display,
 * 7E 20 firmware, 70 A1 chip status. Card reads, PIN, config writes and firmware need a passed external
 * authentication (6982 otherwise). Once AIDs are loaded, a chip/contactless card whose AID is not among
 * them is answered "EMV not processed". Card data encoding: stubs.cards.CardCodec.
 */
package stubs.vi218;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import stubs.cards.Card;
import stubs.cards.CardCodec;
import stubs.cards.Tlv;

/**
 * Simulates a card reader that exchanges AA 55 framed APDUs over a pair of streams: serve checks
 * each frame's CRC-16, passes the APDU to the synchronized handle, which picks a handler by CLA
 * and INS, and writes back data plus a status word in one frame. A connection starts with its
 * session cleared, and most commands need GetRandomData followed by a matching ExternAuth first. A
 * card read (debit step 0) opens a Transaction that the EMV-data step and then, for a contact chip
 * only, the confirm step advance in that order; a swiped card is kept instead for GetPIN.
 * Currency, country, AIDs, CAPKs, display lines, firmware and the ATC persist across connections,
 * and the synchronized getters expose them.
 */
public class Vi218StandIn {
    private static final int SW_OK = 0x9000;

    private final SecureRandom random = new SecureRandom();

    // settings
    private volatile String cardMode;
    private volatile String pan;
    private volatile String pin;
    private volatile boolean refuseApproval;
    private final String serial;

    // the reader's memory (kept across connections)
    private String version;
    private byte[] currencyCode = Tlv.unhex("0933");
    private byte[] countryCode = Tlv.unhex("0112");
    private byte[] commonConfig;
    private final List<byte[]> aids = new ArrayList<>();
    private final List<byte[]> capks = new ArrayList<>();
    private final String[] display = {"", "", "", ""};
    private byte[] firmware;
    private int atc;
    private final List<String> log = new ArrayList<>();

    // one connection's session
    private byte[] challenge;
    private boolean authenticated;
    private Card swiped;
    private Transaction tx;
    private long firmwareLength = -1;
    private ByteArrayOutputStream firmwareIn;

    /** A chip or contactless read in progress. */
    private static class Transaction {
        Card card;
        boolean contactless;
        int step;
        byte[] amount;
        byte[] date;
        byte[] time;
        Map<String, byte[]> tags;
    }

    public Vi218StandIn() {
        this(new Properties());
    }

    public Vi218StandIn(Properties settings) {
        cardMode = setting(settings, "vi218.card", "chip");
        pan = setting(settings, "vi218.pan", null);
        pin = setting(settings, "vi218.pin", "1234");
        refuseApproval = Boolean.parseBoolean(setting(settings, "vi218.refuseApproval", "false"));
        version = setting(settings, "vi218.version", "Vi218_1.1.0");
        serial = setting(settings, "vi218.serial", "21800000001");
    }

    private static String setting(Properties settings, String key, String def) {
        String v = settings.getProperty(key);
        return v != null ? v : System.getProperty(key, def);
    }

    /** chip, contactless or swipe (see the header). */
    public void setCard(String mode) {
        cardMode = mode;
    }

    public void setPan(String pan) {
        this.pan = pan;
    }

    public void setRefuseApproval(boolean refuse) {
        refuseApproval = refuse;
    }

    /**
     * Serves one connection: reads the app's frames from fromApp and writes each answer to toApp in one
     * write, until fromApp ends. toApp is left open.
     */
    public void serve(InputStream fromApp, OutputStream toApp) throws IOException {
        synchronized (this) {
            challenge = null;
            authenticated = false;
            swiped = null;
            tx = null;
            firmwareIn = null;
        }
        print("connected");
        while (true) {
            int b = fromApp.read();
            if (b < 0) {
                break;
            }
            if (b != 0xAA) {
                print("skipped byte " + String.format("%02X", b));
                continue;
            }
            int b2 = fromApp.read();
            if (b2 != 0x55) {
                print("skipped bytes AA " + (b2 < 0 ? "" : String.format("%02X", b2)));
                if (b2 < 0) {
                    break;
                }
                continue;
            }
            byte[] len = readFully(fromApp, 2);
            if (len == null) {
                break;
            }
            int n = (len[0] & 0xFF) | ((len[1] & 0xFF) << 8);
            byte[] rest = readFully(fromApp, n + 2);
            if (rest == null) {
                break;
            }
            byte[] apdu = Arrays.copyOf(rest, n);
            int crc = ((rest[n] & 0xFF) << 8) | (rest[n + 1] & 0xFF);
            byte[] answer;
            if (crc != crc16(apdu)) {
                print("frame CRC error (" + String.format("%04X", crc) + " != " + String.format("%04X", crc16(apdu)) + ") -> 6999");
                answer = sw(null, 0x6999);
            } else {
                answer = handle(apdu);
            }
            toApp.write(frame(answer));
            toApp.flush();
        }
        print("disconnected");
    }

    private static byte[] readFully(InputStream in, int n) throws IOException {
        byte[] b = new byte[n];
        int off = 0;
        while (off < n) {
            int r = in.read(b, off, n - off);
            if (r < 0) {
                return null;
            }
            off += r;
        }
        return b;
    }

    /** One command: its answer (data SW1 SW2). */
    synchronized byte[] handle(byte[] apdu) {
        if (apdu.length < 6) {
            return answer("short command " + Tlv.hex(apdu), null, 0x6700);
        }
        int cla = apdu[0] & 0xFF, ins = apdu[1] & 0xFF, p1 = apdu[2] & 0xFF, p2 = apdu[3] & 0xFF;
        byte[] data = null;
        if (apdu.length != 6) {
            int lc = ((apdu[4] & 0xFF) << 8) | (apdu[5] & 0xFF);
            if (apdu.length != 8 + lc) {
                return answer("command " + Tlv.hex(apdu, 0, 4) + " with Lc " + lc + " in " + apdu.length + " bytes", null, 0x6700);
            }
            data = Arrays.copyOfRange(apdu, 6, 6 + lc);
        }
        int le = ((apdu[apdu.length - 2] & 0xFF) << 8) | (apdu[apdu.length - 1] & 0xFF);
        switch ((cla << 8) | ins) {
            case 0x8014:
                return getRandom(le);
            case 0x8013:
                return externAuth(data);
            case 0x7E44:
                return config(p1, p2, data);
            case 0x7E41:
                return debit(p1, p2, data);
            case 0x8018:
                return getPin(p2);
            case 0x7E13:
                return displayMessage(p1, data);
            case 0x7E20:
                return firmwareBlock(data);
            case 0x70A1:
                return answer("GetStatusIC: " + (tx != null && !tx.contactless ? "card inserted" : "no card"),
                        new byte[]{(byte) (tx != null && !tx.contactless ? 1 : 0)}, SW_OK);
            default:
                return answer("unsupported command " + Tlv.hex(apdu, 0, 4), null, 0x6E00);
        }
    }

    private byte[] getRandom(int le) {
        if (le <= 0 || le % 8 != 0 || le > 64) {
            return answer("GetRandomData of " + le + " bytes", null, 0x6C00);
        }
        challenge = new byte[le];
        random.nextBytes(challenge);
        authenticated = false;
        return answer("GetRandomData " + Tlv.hex(challenge), challenge, SW_OK);
    }

    private byte[] externAuth(byte[] data) {
        if (challenge == null) {
            return answer("ExternAuth without a random", null, 0x6985);
        }
        byte[] expected = challenge;
        challenge = null;
        if (data == null || data.length != expected.length) {
            return answer("ExternAuth of " + (data == null ? 0 : data.length) + " bytes", null, 0x6700);
        }
        // the app answers 3DES-decrypt(FF x16, random); the reader encrypts it back
        authenticated = Arrays.equals(authCipher(data), expected);
        firmwareIn = null;
        return answer("ExternAuth " + (authenticated ? "passed" : "failed"), null, authenticated ? SW_OK : 0x9500);
    }

    private static byte[] authCipher(byte[] data) {
        try {
            byte[] key = new byte[24];
            Arrays.fill(key, (byte) 0xFF);
            Cipher c = Cipher.getInstance("DESede/ECB/NoPadding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DESede"));
            return c.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private byte[] config(int p1, int p2, byte[] data) {
        if (p1 == 0x05) {
            return answer("GetVersionFW " + version, version.getBytes(StandardCharsets.US_ASCII), SW_OK);
        }
        if (p1 == 0x02 && p2 == 0x01) {
            return answer("GetDeviceSN " + serial, serial.getBytes(StandardCharsets.US_ASCII), SW_OK);
        }
        if (!authenticated) {
            return answer(String.format("ConfigEMV %02X %02X without authentication", p1, p2), null, 0x6982);
        }
        if (p1 == 0x03 || p1 == 0x04) {
            String what = p1 == 0x03 ? "SetCurrencyCode" : "SetCountryCode";
            if (data == null || data.length != 2) {
                return answer(what + " of " + (data == null ? 0 : data.length) + " bytes", null, 0x6700);
            }
            if (p1 == 0x03) {
                currencyCode = data;
            } else {
                countryCode = data;
            }
            return answer(what + " " + Tlv.hex(data), null, SW_OK);
        }
        if (p1 == 0x07 && p2 == 0x02) {
            if (data == null) {
                return answer("common EMV block empty", null, 0x6700);
            }
            commonConfig = data;
            return answer("common EMV block " + Tlv.hex(data), null, SW_OK);
        }
        if ((p1 == 0x00 || p1 == 0x01) && p2 == 0x22) {
            (p1 == 0x00 ? aids : capks).clear();
            return answer(p1 == 0x00 ? "delete all AIDs" : "delete all CAPKs", null, SW_OK);
        }
        if (p1 == 0x00 && p2 == 0x11) {
            if (data == null || data.length < 1 || (data[0] & 0xFF) < 5 || (data[0] & 0xFF) > 16 || 1 + (data[0] & 0xFF) > data.length) {
                return answer("add AID: bad record " + (data == null ? "" : Tlv.hex(data)), null, 0x6700);
            }
            aids.add(data);
            return answer("add AID " + Tlv.hex(data, 1, data[0] & 0xFF) + " (" + data.length + " bytes)", null, SW_OK);
        }
        if (p1 == 0x01 && p2 == 0x11) {
            return addCapk(data);
        }
        return answer(String.format("ConfigEMV %02X %02X unknown", p1, p2), null, 0x6A86);
    }

    /** RID(5) index(1) length(2) checksum flag(1) 01 modulus length(1) modulus exponent length(1) exponent [SHA-1(20)]. */
    private byte[] addCapk(byte[] d) {
        try {
            int total = ((d[6] & 0xFF) << 8) | (d[7] & 0xFF);
            boolean hasSum = d[8] == 1;
            int modLen = d[10] & 0xFF;
            byte[] mod = Arrays.copyOfRange(d, 11, 11 + modLen);
            int expLen = d[11 + modLen] & 0xFF;
            byte[] exp = Arrays.copyOfRange(d, 12 + modLen, 12 + modLen + expLen);
            int end = 12 + modLen + expLen + (hasSum ? 20 : 0);
            if (end != d.length || total != d.length - 8 || modLen == 0 || expLen == 0) {
                return answer("add CAPK: bad record " + Tlv.hex(d), null, 0x6700);
            }
            String key = Tlv.hex(d, 0, 5) + " index " + Tlv.hex(d, 5, 1);
            if (hasSum) {
                MessageDigest sha = MessageDigest.getInstance("SHA-1");
                sha.update(d, 0, 6);
                sha.update(mod);
                sha.update(exp);
                if (!Arrays.equals(sha.digest(), Arrays.copyOfRange(d, end - 20, end))) {
                    return answer("add CAPK " + key + ": checksum is not SHA-1(RID, index, modulus, exponent)", null, 0x9700);
                }
            }
            capks.add(d);
            return answer("add CAPK " + key + " (" + modLen * 8 + " bits)", null, SW_OK);
        } catch (ArrayIndexOutOfBoundsException | NullPointerException | GeneralSecurityException e) {
            return answer("add CAPK: bad record " + (d == null ? "" : Tlv.hex(d)), null, 0x6700);
        }
    }

    private byte[] debit(int mode, int step, byte[] data) {
        if (!authenticated) {
            return answer("DebitForPurchase step " + step + " without authentication", null, 0x6982);
        }
        if (step == 0) {
            return readCard(mode, data);
        }
        if (step == 1) {
            return emvData();
        }
        if (step == 2) {
            return confirm(data);
        }
        return answer("DebitForPurchase step " + step, null, 0x6A86);
    }

    /** Step 1: TT, amount (6 BCD), YYMMDDhhmmss (6 BCD), 00 00 00. */
    private byte[] readCard(int mode, byte[] data) {
        String head = String.format("DebitForPurchase read card, mode %02X", mode);
        tx = null;
        swiped = null;
        if (data == null || data.length != 16) {
            return answer(head + ": " + (data == null ? 0 : data.length) + " data bytes", null, 0x6700);
        }
        String amount = Tlv.hex(data, 1, 6);
        String when = Tlv.hex(data, 7, 6);
        if (!amount.matches("\\d{12}")) {
            return answer(head + ": amount " + amount, null, 0x7104);
        }
        if (!when.matches("\\d{12}")) {
            return answer(head + ": date " + when, null, 0x6999);
        }
        head += ", amount " + amount + ", " + when + ", wait " + (data[0] & 0xFF) + " s";
        String how = cardMode;
        boolean swipe = (mode & 0x01) != 0, chip = (mode & 0x02) != 0, cless = (mode & 0x04) != 0;
        Card card = ("swipe".equals(how) ? Card.stripe() : Card.chip()).withPan(pan);
        String iface;
        if ("contactless".equals(how) && cless) {
            iface = "contactless";
        } else if (!"swipe".equals(how) && chip) {
            iface = "chip";
        } else if (swipe) {
            iface = "swipe";
        } else {
            return answer(head + ": the " + how + " card can't be read in this mode", null, 0x7100);
        }
        if ("swipe".equals(iface)) {
            swiped = card;
            byte[] name = card.name.getBytes(StandardCharsets.US_ASCII);
            byte[] masked = card.maskedPan().getBytes(StandardCharsets.US_ASCII);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(0x00);
            out.write(card.serviceCode.getBytes(StandardCharsets.US_ASCII), 0, 3);
            byte[] tracks = CardCodec.trackData(card);
            out.write(tracks, 0, tracks.length);
            out.write(name.length);
            out.write(name, 0, name.length);
            out.write(masked.length);
            out.write(masked, 0, masked.length);
            return answer(head + " -> swiped " + card.maskedPan() + " service code " + card.serviceCode, out.toByteArray(), SW_OK);
        }
        byte type = (byte) ("chip".equals(iface) ? 0x01 : 0x02);
        if (!aids.isEmpty() && !hasAid(card.aid)) {
            return answer(head + " -> " + iface + " " + card.maskedPan() + ": AID " + card.aid + " not in the reader's "
                    + aids.size() + " AIDs, EMV not processed", new byte[]{type, 0x01}, SW_OK);
        }
        tx = new Transaction();
        tx.card = card;
        tx.contactless = type == 0x02;
        tx.step = 1;
        tx.amount = Arrays.copyOfRange(data, 1, 7);
        tx.date = Arrays.copyOfRange(data, 7, 10);
        tx.time = Arrays.copyOfRange(data, 10, 13);
        byte[] data1 = CardCodec.chipData1(card);
        byte[] out = new byte[2 + data1.length];
        out[0] = type;
        System.arraycopy(data1, 0, out, 2, data1.length);
        return answer(head + " -> " + iface + " " + card.maskedPan() + " " + card.label, out, SW_OK);
    }

    private boolean hasAid(String aid) {
        for (byte[] record : aids) {
            if (Tlv.hex(record, 1, record[0] & 0xFF).equalsIgnoreCase(aid)) {
                return true;
            }
        }
        return false;
    }

    /** Step 2: the EMV data with the ARQC. */
    private byte[] emvData() {
        if (tx == null || tx.step != 1) {
            return answer("DebitForPurchase EMV data without a card read", null, 0x6985);
        }
        atc++;
        byte[] un = new byte[4];
        random.nextBytes(un);
        LinkedHashMap<String, byte[]> t = new LinkedHashMap<>();
        t.put("9F02", tx.amount);
        t.put("9F03", new byte[6]);
        t.put("5F2A", currencyCode);
        t.put("9F1A", countryCode);
        t.put("9A", tx.date);
        t.put("9F21", tx.time);
        t.put("9C", new byte[]{0x00});
        t.put("9F37", un);
        t.put("82", Tlv.unhex(tx.contactless ? "2000" : "3C00"));
        t.put("84", Tlv.unhex(tx.card.aid));
        t.put("95", new byte[5]);
        t.put("9B", Tlv.unhex("E800"));
        t.put("9F10", Tlv.unhex("06010A03A00000"));
        t.put("9F33", Tlv.unhex("E0F8C8"));
        t.put("9F34", Tlv.unhex(tx.contactless ? "1F0302" : "410302"));
        t.put("9F35", new byte[]{0x22});
        t.put("9F39", new byte[]{(byte) (tx.contactless ? 0x07 : 0x05)});
        t.put("9F36", new byte[]{(byte) (atc >> 8), (byte) atc});
        t.put("9F27", new byte[]{(byte) 0x80});
        t.put("9F26", CardCodec.cryptogram(t, false));
        t.put("5F34", new byte[]{1});
        tx.tags = t;
        byte[] data2 = CardCodec.seal(Tlv.join(t));
        String line = "DebitForPurchase EMV data: ATC " + atc + ", ARQC " + Tlv.hex(t.get("9F26"));
        if (tx.contactless) {
            tx = null;
        } else {
            tx.step = 2;
        }
        return answer(line, data2, SW_OK);
    }

    /** Step 3 (contact chip): "00" + the issuer's TLVs when the server approved, "01" when it declined. */
    private byte[] confirm(byte[] data) {
        if (tx == null || tx.step != 2) {
            return answer("DebitForPurchase confirm without a chip card read", null, 0x6985);
        }
        if (data == null || data.length < 1) {
            return answer("DebitForPurchase confirm without the server's answer", null, 0x6700);
        }
        boolean approved = data[0] == 0x00;
        Map<String, byte[]> issuer;
        try {
            issuer = Tlv.parse(Arrays.copyOfRange(data, 1, data.length));
        } catch (IllegalArgumentException e) {
            return answer("DebitForPurchase confirm: issuer data " + Tlv.hex(data) + ": " + e.getMessage(), null, 0x6999);
        }
        boolean accept = approved && !refuseApproval;
        LinkedHashMap<String, byte[]> t = new LinkedHashMap<>(tx.tags);
        t.remove("9F26");
        t.remove("9F27");
        if (issuer.get("8A") != null) {
            t.put("8A", issuer.get("8A"));
        }
        t.put("9F27", new byte[]{(byte) (accept ? 0x40 : 0x00)});
        t.put("9F26", CardCodec.cryptogram(t, true));
        byte[] field55 = Tlv.join(t);
        byte[] out = new byte[1 + field55.length];
        out[0] = (byte) (accept ? 0x00 : 0x01);
        System.arraycopy(field55, 0, out, 1, field55.length);
        String arc = issuer.get("8A") == null ? "" : " (8A " + new String(issuer.get("8A"), StandardCharsets.US_ASCII) + ")";
        String line = "DebitForPurchase confirm: server " + (approved ? "approved" : "declined") + arc + " -> card "
                + (accept ? "accepts (TC)" : (approved ? "refuses the approval (AAC)" : "declines (AAC)"));
        tx = null;
        return answer(line, out, SW_OK);
    }

    private byte[] getPin(int p2) {
        if (p2 != 0x00) {
            return answer(String.format("GetPIN P2 %02X", p2), null, 0x6A86);
        }
        if (!authenticated || swiped == null) {
            return answer("GetPIN without " + (authenticated ? "a swiped card" : "authentication"), null, authenticated ? 0x6985 : 0x6982);
        }
        byte[] block = CardCodec.pinBlock(pin, swiped.pan);
        return answer("GetPIN: PIN entered for " + swiped.maskedPan() + " -> block " + Tlv.hex(block), block, SW_OK);
    }

    private byte[] displayMessage(int line, byte[] data) {
        if (line < 1 || line > 4) {
            return answer("DisplayMessage line " + line, null, 0x6A86);
        }
        display[line - 1] = data == null ? "" : new String(data, StandardCharsets.US_ASCII);
        return answer("DisplayMessage line " + line + ": \"" + display[line - 1] + "\"", null, SW_OK);
    }

    /** First the image's length (4 bytes), then blocks each followed by the low byte of their sum. */
    private byte[] firmwareBlock(byte[] data) {
        if (!authenticated) {
            return answer("Firmware without authentication", null, 0x6982);
        }
        if (data == null || data.length < 2) {
            return answer("Firmware command of " + (data == null ? 0 : data.length) + " bytes", null, 0x6700);
        }
        if (firmwareIn == null) {
            if (data.length != 4) {
                return answer("Firmware: expected the image length first, got " + data.length + " bytes", null, 0x6985);
            }
            firmwareLength = ((data[0] & 0xFFL) << 24) | ((data[1] & 0xFF) << 16) | ((data[2] & 0xFF) << 8) | (data[3] & 0xFF);
            if (firmwareLength <= 0) {
                return answer("Firmware length " + firmwareLength, null, 0x6700);
            }
            firmwareIn = new ByteArrayOutputStream();
            return answer("Firmware length " + firmwareLength, null, SW_OK);
        }
        int n = data.length - 1;
        int sum = 0;
        for (int i = 0; i < n; i++) {
            sum += data[i] & 0xFF;
        }
        long at = firmwareIn.size();
        if ((sum & 0xFF) != (data[n] & 0xFF)) {
            firmwareIn = null;
            return answer(String.format("Firmware block at %d: checksum %02X != %02X", at, data[n] & 0xFF, sum & 0xFF), null, 0x6999);
        }
        if (at + n > firmwareLength) {
            firmwareIn = null;
            return answer("Firmware block at " + at + " of " + n + " bytes runs past the length " + firmwareLength, null, 0x6700);
        }
        firmwareIn.write(data, 0, n);
        if (firmwareIn.size() < firmwareLength) {
            return answer("Firmware block at " + at + " of " + n + " bytes, checksum ok", null, SW_OK);
        }
        firmware = firmwareIn.toByteArray();
        firmwareIn = null;
        String line = "Firmware block at " + at + " of " + n + " bytes: image complete, " + firmware.length + " bytes, SHA-256 " + sha256(firmware);
        Matcher m = Pattern.compile("Vi218_[0-9][0-9A-Za-z._-]*").matcher(new String(firmware, StandardCharsets.ISO_8859_1));
        if (m.find()) {
            version = m.group();
            line += ", version now " + version;
        }
        return answer(line, null, SW_OK);
    }

    private static String sha256(byte[] b) {
        try {
            return Tlv.hex(MessageDigest.getInstance("SHA-256").digest(b));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- what it keeps ----

    public synchronized byte[] getCurrencyCode() {
        return currencyCode;
    }

    public synchronized byte[] getCountryCode() {
        return countryCode;
    }

    /** The common EMV block (Vi218Cless), null until sent. */
    public synchronized byte[] getCommonConfig() {
        return commonConfig;
    }

    /** AID records as sent (1-byte length + AID first). */
    public synchronized List<byte[]> getAids() {
        return new ArrayList<>(aids);
    }

    /** CAPK records as sent. */
    public synchronized List<byte[]> getCapks() {
        return new ArrayList<>(capks);
    }

    /** The last complete firmware image, null until one is loaded. */
    public synchronized byte[] getFirmware() {
        return firmware;
    }

    public synchronized String getVersion() {
        return version;
    }

    /** Display lines 1 to 4. */
    public synchronized String[] getDisplay() {
        return display.clone();
    }

    /** The lines printed so far, without the prefix. */
    public synchronized List<String> getLog() {
        return new ArrayList<>(log);
    }

    // ---- framing ----

    private byte[] answer(String line, byte[] data, int sw) {
        print(line + " -> " + String.format("%04X", sw));
        return sw(data, sw);
    }

    private static byte[] sw(byte[] data, int sw) {
        int n = data == null ? 0 : data.length;
        byte[] out = new byte[n + 2];
        if (n > 0) {
            System.arraycopy(data, 0, out, 0, n);
        }
        out[n] = (byte) (sw >> 8);
        out[n + 1] = (byte) sw;
        return out;
    }

    private synchronized void print(String line) {
        log.add(line);
        System.out.println("[vi218] " + line);
    }

    static byte[] frame(byte[] payload) {
        byte[] f = new byte[payload.length + 6];
        f[0] = (byte) 0xAA;
        f[1] = 0x55;
        f[2] = (byte) payload.length;
        f[3] = (byte) (payload.length >> 8);
        System.arraycopy(payload, 0, f, 4, payload.length);
        int crc = crc16(payload);
        f[f.length - 2] = (byte) (crc >> 8);
        f[f.length - 1] = (byte) crc;
        return f;
    }

    /** CRC-16/MCRF4XX. */
    static int crc16(byte[] data) {
        int crc = 0xFFFF;
        for (byte b : data) {
            crc ^= b & 0xFF;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0x8408 : crc >>> 1;
            }
        }
        return crc;
    }
}
