/*
 * Stand-in encoding of the card data a stand-in reader hands the app for the processing server, and
 * its decoder for the stand-in server, so that both agree. No real scheme's keys or formats: one
 * stand-in 3DES key KEY (double length, used as K1 K2 K1), ECB, for every block below.
 *
 * Chip / contactless (McaAuthRq: CardType "Chip"/"Cless", two ChipCardData of type "3Des", data1 then
 * data2, each the hex of one sealed block). seal(tlvs) = 3DES-ECB(KEY, tlvs || 80 00.. to a multiple
 * of 8) (ISO/IEC 9797-1 padding method 2).
 *   data1 = seal(5A PAN, 5F24 expiry YYMMDD, 57 track 2 equivalent, 5F20 name, 5F30 service code,
 *                5F34 PAN sequence, 4F AID, 50 application label)
 *   data2 = seal(9F02 amount, 9F03 other amount, 5F2A currency, 9F1A country, 9A date YYMMDD, 9F21 time
 *                hhmmss, 9C type, 9F37 unpredictable number, 82 AIP, 84 DF name, 95 TVR, 9B TSI,
 *                9F10 IAD, 9F33, 9F34 CVM results, 9F35, 9F39 entry mode (05 chip, 07 contactless),
 *                9F36 ATC, 9F27 CID (80 = ARQC), 9F26 ARQC)
 *   cryptogram (ARQC, and TC/AAC at the confirm) = last block of 3DES-CBC(KEY, zero IV) over the padded
 *   values of 9F02 9F03 9F1A 95 5F2A 9A 9C 9F37 82 9F36 (then 8A for the confirm).
 * Swipe (McaAuthRq: CardType "Stripe"/"Fallback", SecCardData.EncodedCardData): the reader gives the
 *   track lengths t1 t2 t3 (1 byte each) and the block 3DES-ECB(KEY, track1 || track2 || track3, zero
 *   padded to a multiple of 8); tracks are ASCII without sentinels (see Card.track1/track2; track 3
 *   empty). The app sends Base64(hex(t1 t2 t3 block)), android Base64.DEFAULT (with line breaks).
 * SPm2 (McaAuthRq: SecCardData.EncodedCardData): the text of sealedTrack2, hex of seal(track 2).
 * PIN (PINData, "PIN3DesISO0"): ISO 9564 format 0 PIN block, 3DES-ECB under KEY.
 */
package stubs.cards;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class CardCodec {
    /** The stand-in 3DES key (double length). */
    public static final String KEY = "0123456789ABCDEFFEDCBA9876543210";

    /** Tags whose values, in this order, the cryptograms cover. */
    private static final String[] CRYPTOGRAM_TAGS = {"9F02", "9F03", "9F1A", "95", "5F2A", "9A", "9C", "9F37", "82", "9F36"};

    private CardCodec() {
    }

    // ---- reader side ----

    /** data1 of a chip or contactless read (the sealed card data). */
    public static byte[] chipData1(Card card) {
        LinkedHashMap<String, byte[]> t = new LinkedHashMap<>();
        t.put("5A", bcd(card.pan));
        t.put("5F24", Tlv.unhex(card.expiry + lastDay(card.expiry)));
        t.put("57", bcd(card.pan + "D" + card.expiry + card.serviceCode + Card.DISCRETIONARY));
        t.put("5F20", card.name.getBytes(StandardCharsets.US_ASCII));
        t.put("5F30", Tlv.unhex("0" + card.serviceCode));
        t.put("5F34", new byte[]{1});
        t.put("4F", Tlv.unhex(card.aid));
        t.put("50", card.label.getBytes(StandardCharsets.US_ASCII));
        return seal(Tlv.join(t));
    }

    /** 3DES-ECB under KEY of the data with padding method 2. */
    public static byte[] seal(byte[] plain) {
        byte[] padded = Arrays.copyOf(plain, (plain.length / 8 + 1) * 8);
        padded[plain.length] = (byte) 0x80;
        return des(Cipher.ENCRYPT_MODE, "ECB", padded);
    }

    /** Inverse of seal. */
    public static byte[] open(byte[] sealed) {
        byte[] p = des(Cipher.DECRYPT_MODE, "ECB", sealed);
        int n = p.length - 1;
        while (n >= 0 && p[n] == 0) {
            n--;
        }
        if (n < 0 || p[n] != (byte) 0x80) {
            throw new IllegalArgumentException("bad padding: not sealed under the stand-in key");
        }
        return Arrays.copyOf(p, n);
    }

    /** What the reader gives for a swipe: t1 t2 t3 and the encrypted track block. */
    public static byte[] trackData(Card card) {
        byte[] t1 = card.track1().getBytes(StandardCharsets.US_ASCII);
        byte[] t2 = card.track2().getBytes(StandardCharsets.US_ASCII);
        byte[] plain = new byte[(t1.length + t2.length + 7) / 8 * 8];
        System.arraycopy(t1, 0, plain, 0, t1.length);
        System.arraycopy(t2, 0, plain, t1.length, t2.length);
        byte[] block = des(Cipher.ENCRYPT_MODE, "ECB", plain);
        byte[] out = new byte[3 + block.length];
        out[0] = (byte) t1.length;
        out[1] = (byte) t2.length;
        out[2] = 0;
        System.arraycopy(block, 0, out, 3, block.length);
        return out;
    }

    /**
     * Track 2 as the SPm2 stand-in hands it over, hex of seal(track 2): a swipe's track text
     * (Card.track2), or chip tag 57's track 2 equivalent data (BCD, D separator).
     */
    public static String sealedTrack2(Card card, boolean chip) {
        byte[] track = chip ? bcd(card.pan + "D" + card.expiry + card.serviceCode + Card.DISCRETIONARY)
                : card.track2().getBytes(StandardCharsets.US_ASCII);
        return Tlv.hex(seal(track));
    }

    /** ISO 9564 format 0 PIN block for pin and pan, 3DES-ECB under KEY. */
    public static byte[] pinBlock(String pin, String pan) {
        StringBuilder p = new StringBuilder("0").append(Integer.toHexString(pin.length())).append(pin);
        while (p.length() < 16) {
            p.append('F');
        }
        byte[] block = Tlv.unhex(p.toString());
        byte[] panField = panField(pan);
        for (int i = 0; i < 8; i++) {
            block[i] ^= panField[i];
        }
        return des(Cipher.ENCRYPT_MODE, "ECB", block);
    }

    /** The cryptogram over the values of the tags in tags (8 bytes); withArc adds 8A. */
    public static byte[] cryptogram(Map<String, byte[]> tags, boolean withArc) {
        java.io.ByteArrayOutputStream data = new java.io.ByteArrayOutputStream();
        for (String tag : CRYPTOGRAM_TAGS) {
            byte[] v = tags.get(tag);
            if (v != null) {
                data.write(v, 0, v.length);
            }
        }
        if (withArc && tags.get("8A") != null) {
            data.write(tags.get("8A"), 0, tags.get("8A").length);
        }
        byte[] plain = data.toByteArray();
        byte[] padded = Arrays.copyOf(plain, (plain.length / 8 + 1) * 8);
        padded[plain.length] = (byte) 0x80;
        byte[] c = des(Cipher.ENCRYPT_MODE, "CBC", padded);
        return Arrays.copyOfRange(c, c.length - 8, c.length);
    }

    // ---- server side ----

    /** The card from the two 3Des ChipCardData of a Chip/Cless McaAuthRq (data2 may be null). */
    public static Card fromChipData(String data1Hex, String data2Hex) {
        Map<String, byte[]> t = Tlv.parse(open(Tlv.unhex(data1Hex)));
        String pan = unbcd(t.get("5A"));
        return new Card(pan, Tlv.hex(t.get("5F24")).substring(0, 4),
                new String(t.get("5F20"), StandardCharsets.US_ASCII),
                Tlv.hex(t.get("5F30")).substring(1), Tlv.hex(t.get("4F")),
                new String(t.get("50"), StandardCharsets.US_ASCII));
    }

    /** All tags of data1 and data2 (tag hex to value hex); data2 may be null. */
    public static Map<String, String> chipTags(String data1Hex, String data2Hex) {
        LinkedHashMap<String, String> result = new LinkedHashMap<>();
        for (String d : new String[]{data1Hex, data2Hex}) {
            if (d != null) {
                for (Map.Entry<String, byte[]> e : Tlv.parse(open(Tlv.unhex(d))).entrySet()) {
                    result.put(e.getKey(), Tlv.hex(e.getValue()));
                }
            }
        }
        return result;
    }

    /** True when data2's ARQC (9F26) is the cryptogram over its own data. */
    public static boolean checkArqc(String data2Hex) {
        Map<String, byte[]> t = Tlv.parse(open(Tlv.unhex(data2Hex)));
        return t.get("9F26") != null && Arrays.equals(t.get("9F26"), cryptogram(t, false));
    }

    /** Plain TLV hex (e.g. the field 55 of a McaCancelRq, ChipDataType "Plain") to tag hex to value hex. */
    public static Map<String, String> tags(String tlvHex) {
        LinkedHashMap<String, String> result = new LinkedHashMap<>();
        for (Map.Entry<String, byte[]> e : Tlv.parse(Tlv.unhex(tlvHex)).entrySet()) {
            result.put(e.getKey(), Tlv.hex(e.getValue()));
        }
        return result;
    }

    /**
     * The card from SecCardData.EncodedCardData: either its text (Base64 of hex, line breaks allowed)
     * or simple-xml's rendering of that byte[] ("77, 69, ...").
     */
    public static Card fromEncodedCardData(String encoded) {
        String s = encoded.trim();
        if (s.matches("-?\\d+(\\s*,\\s*-?\\d+)+")) {
            String[] parts = s.split("\\s*,\\s*");
            byte[] b = new byte[parts.length];
            for (int i = 0; i < b.length; i++) {
                b[i] = (byte) Integer.parseInt(parts[i]);
            }
            s = new String(b, StandardCharsets.US_ASCII);
        }
        byte[] data = Tlv.unhex(new String(Base64.getMimeDecoder().decode(s), StandardCharsets.US_ASCII).trim());
        int t1 = data[0] & 0xFF, t2 = data[1] & 0xFF;
        byte[] tracks = des(Cipher.DECRYPT_MODE, "ECB", Arrays.copyOfRange(data, 3, data.length));
        String track1 = new String(tracks, 0, t1, StandardCharsets.US_ASCII);
        String track2 = new String(tracks, t1, t2, StandardCharsets.US_ASCII);
        int eq = track2.indexOf('=');
        if (eq < 0) {
            throw new IllegalArgumentException("no track 2 in the card data");
        }
        String name = null;
        String[] t1Parts = track1.split("\\^");
        if (t1Parts.length >= 2) {
            name = t1Parts[1];
        }
        return new Card(track2.substring(0, eq), track2.substring(eq + 1, eq + 5), name,
                track2.substring(eq + 5, eq + 8), null, null);
    }

    /** The same for the byte[] simple-xml gives back. */
    public static Card fromEncodedCardData(byte[] encoded) {
        return fromEncodedCardData(new String(encoded, StandardCharsets.US_ASCII));
    }

    /** The card of sealedTrack2's text (either form); name, AID and label null. */
    public static Card fromSealedTrack2(String hex) {
        byte[] plain = open(Tlv.unhex(hex.trim()));
        String track = new String(plain, StandardCharsets.US_ASCII);
        if (track.indexOf('=') < 0) {
            track = unbcd(plain);
        }
        String[] p = track.split("[=D]", 2);
        return new Card(p[0], p[1].substring(0, 4), null, p[1].substring(4, 7), null, null);
    }

    /** The PIN in a PIN3DesISO0 block (hex) for the card's PAN. */
    public static String pinFromBlock(String pinBlockHex, String pan) {
        byte[] block = des(Cipher.DECRYPT_MODE, "ECB", Tlv.unhex(pinBlockHex));
        byte[] panField = panField(pan);
        for (int i = 0; i < 8; i++) {
            block[i] ^= panField[i];
        }
        String p = Tlv.hex(block);
        int n = Character.digit(p.charAt(1), 16);
        return p.substring(2, 2 + n);
    }

    // ---- helpers ----

    private static byte[] panField(String pan) {
        String digits = pan.substring(pan.length() - 13, pan.length() - 1);
        return Tlv.unhex("0000" + digits);
    }

    private static byte[] des(int mode, String chaining, byte[] data) {
        try {
            byte[] k = Tlv.unhex(KEY);
            byte[] k3 = new byte[24];
            System.arraycopy(k, 0, k3, 0, 16);
            System.arraycopy(k, 0, k3, 16, 8);
            Cipher c = Cipher.getInstance("DESede/" + chaining + "/NoPadding");
            if ("CBC".equals(chaining)) {
                c.init(mode, new SecretKeySpec(k3, "DESede"), new IvParameterSpec(new byte[8]));
            } else {
                c.init(mode, new SecretKeySpec(k3, "DESede"));
            }
            return c.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Digits as BCD, an odd count padded with F. */
    static byte[] bcd(String digits) {
        return Tlv.unhex(digits.length() % 2 == 0 ? digits : digits + "F");
    }

    private static String unbcd(byte[] b) {
        String s = Tlv.hex(b);
        return s.endsWith("F") ? s.substring(0, s.length() - 1) : s;
    }

    private static String lastDay(String yymm) {
        int y = 2000 + Integer.parseInt(yymm.substring(0, 2));
        int m = Integer.parseInt(yymm.substring(2, 4));
        return String.format("%02d", java.time.YearMonth.of(y, m).lengthOfMonth());
    }
}
