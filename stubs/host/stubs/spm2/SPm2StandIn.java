/*
 * Stand-in for the SPm2 card reader (a Bluetooth device that can't be had here), written from the
 * app's SDK (by.teltavik.spire.spm2.sdk). It speaks the reader's byte protocol on a pair of streams
 * and computes every answer from the commands and its own state; one line per message on stdout,
 * prefixed "[spm2] ".
 *
 * Settings: system properties, read when used.
 *   spm2.card     chip | swipe (default chip): how the held card is presented. chip: a chip card
 *                 (service code 201), inserted when the transaction allows chip, else swiped.
 *                 swipe: a stripe-only card (service code 101), swiped.
 *   spm2.pan      the held card's number, 16 digits (default Card.chip() / Card.stripe()).
 *   spm2.pin      the PIN the cardholder enters on the reader (default 1234).
 *   spm2.version  firmware version Get_Information reports (default 2.31.2CL; 2.30.6CL is the one
 *                 the app sends Control to first).
 *   spm2.serial   serial number Get_Information reports (default 23000000001).
 *
 * Link: frames STX | ID (2 ASCII digits) | SEQ | DATA (ASCII) | ETX | LRC, LRC = XOR of every byte
 * after STX up to and including ETX; ACK, NAK travel alone. Each frame of the app is checked: a bad
 * LRC gets a NAK (the app sends it again), a good one an ACK. Each message of the reader waits for
 * the app's ACK (a NAK: sent again, at most 3 times); a reply of the app to it echoes its ID and SEQ
 * and is ACKed. Replies to the app's commands echo the command's ID and SEQ, first byte the response
 * value ('0' processed, '1' failed).
 *
 * Commands: 12 Transaction Mode Initialisation (the terminal's data; reply '0', the currency code,
 * the secure mode of security.cfg; '1' for a currency outside a loaded currency.cfg), 41 Start Process (runs the transaction below), 13 Stand-by, 14 Restart (the
 * reader applies the downloaded .cfg files and drops the link), 15 Get Information (serial FS
 * version), 16 Control, 62 File Download (header f:\NAME FS SIZE FS baud; reply '0', then chunks of
 * up to 1024 bytes, the first led by STX and the 4-byte file size, each followed by the CRC32 of its
 * content: ACK, or '6' for a bad CRC; '2' once the file is complete).
 *
 * Transaction (41): 49 A0 card entry prompted, then
 *   chip:  49 A1, 42 AID (the app answers the transaction and application data), 46 [KSN] FS PIN
 *          block (the app asks for its tags), 46 the tags' TLVs in hex (the app goes online and
 *          answers approved/declined with the issuer's 8A), 47 AID FS result action card checks.
 *          A type 20 transaction the app marks as reversal (additional constraint checks 1) ends
 *          with 56 masked PAN FS expiry instead. An AID outside the loaded iccapp.cfg: 48 16; the
 *          app aborting: 48 11.
 *   swipe: 49 A7, 53 (the app answers the amount and whether a PIN is allowed), 52 fallback flag,
 *          masked track 2 US track 2 US [KSN] FS [PIN block] (the app goes online and answers).
 * Tag data: from the card, the 12 data (currency, country, terminal type and capabilities) and the
 * 42 answer (amount, date, type, application version); ARQC by stubs.cards.CardCodec. A refund
 * (type 20) asks no PIN and the card ends it with an AAC (47 result 1). Card data encoding (track 2
 * sealed, PIN block): stubs.cards.CardCodec.
 */
package stubs.spm2;

import by.teltavik.spire.spm2.sdk.api.model.Frame;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.cards.Card;
import stubs.cards.CardCodec;
import stubs.cards.Tlv;

public class SPm2StandIn {
    private static final int STX = 0x02, ETX = 0x03, ACK = 0x06, NAK = 0x15;
    private static final char FS = 0x1C, US = 0x1F;
    private static final int CHUNK = 1024;

    private final SecureRandom random = new SecureRandom();

    // the reader's memory (kept across connections)
    private final Map<String, byte[]> files = new LinkedHashMap<>();
    private final Map<String, byte[]> downloaded = new LinkedHashMap<>();
    private final List<String> aids = new ArrayList<>();
    private final List<String> currencies = new ArrayList<>();
    private volatile char secureMode = '3';
    private int atc;
    private final List<String> log = new ArrayList<>();

    /** Serves one connection until the app ends it or the reader restarts; toApp is left open. */
    public void serve(InputStream fromApp, OutputStream toApp) throws IOException {
        new Connection(fromApp, toApp).run();
    }

    /** One connection: its link and what the app told the reader in it. */
    private final class Connection {
        private final InputStream in;
        private final OutputStream out;
        private byte[] pending;
        private char seq = '0';
        private String currency = "933", country = "112", terminalType = "22", capabilities = "60F000";

        Connection(InputStream in, OutputStream out) {
            this.in = in;
            this.out = out;
        }

        void run() throws IOException {
            print("connected");
            try {
                while (true) {
                    byte[] f = pending != null ? pending : receive();
                    pending = null;
                    if (f == null || !command(f)) {
                        break;
                    }
                }
            } catch (EOFException e) {
                // the app closed the link
            }
            print("disconnected");
        }

        /** One command of the app; false when the reader restarts. */
        private boolean command(byte[] f) throws IOException {
            String id = id(f);
            String data = data(f);
            switch (id) {
                case "12":
                    return initialisation(f, data);
                case "41":
                    transaction(data);
                    return true;
                case "13":
                    reply(f, "0", "13 Stand-by");
                    return true;
                case "14":
                    reply(f, "0", "14 Restart");
                    restart();
                    return false;
                case "15":
                    reply(f, "0" + setting("spm2.serial", "23000000001") + FS + setting("spm2.version", "2.31.2CL"),
                            "15 Get Information");
                    return true;
                case "16":
                    reply(f, "0", "16 Control " + data.replace(FS, ','));
                    return true;
                case "62":
                    download(f, data);
                    return true;
                default:
                    reply(f, "1", "unknown command " + id);
                    return true;
            }
        }

        // ---- commands ----

        /** Serial(8) type(2) country(3) capabilities(6) additional(10) currency(3) exponent(1) MCC(4) name FS ... */
        private boolean initialisation(byte[] f, String data) throws IOException {
            String head = data.indexOf(FS) < 0 ? data : data.substring(0, data.indexOf(FS));
            if (head.length() < 37) {
                reply(f, "1", "12 Transaction Mode Initialisation: " + head.length() + " bytes of terminal data");
                return true;
            }
            String serial = head.substring(0, 8);
            terminalType = head.substring(8, 10);
            country = head.substring(10, 13);
            capabilities = head.substring(13, 19);
            currency = head.substring(29, 32);
            String line = "12 Transaction Mode Initialisation: terminal " + serial + ", type " + terminalType + ", country "
                    + country + ", capabilities " + capabilities + ", currency " + currency + " exponent " + head.charAt(32)
                    + ", MCC " + head.substring(33, 37) + ", merchant \"" + head.substring(37) + "\"";
            boolean known;
            synchronized (SPm2StandIn.this) {
                known = currencies.isEmpty() || currencies.contains(currency);
            }
            if (!known) {
                reply(f, "1", line + ": currency not in currency.cfg");
            } else {
                reply(f, "0" + currency + secureMode, line + ", secure mode " + secureMode);
            }
            return true;
        }

        /** Header f:\NAME FS SIZE FS baud, then the chunks. */
        private void download(byte[] f, String data) throws IOException {
            String[] p = data.split(String.valueOf(FS), -1);
            String name = p[0].startsWith("f:\\") ? p[0].substring(3) : p[0];
            long size;
            try {
                size = p.length == 3 ? Long.parseLong(p[1]) : -1;
            } catch (NumberFormatException e) {
                size = -1;
            }
            String head = "62 File Download " + name;
            if (size <= 0 || p[2].length() != 1) {
                reply(f, "5", head + ": header " + data.replace(FS, ','));
                return;
            }
            reply(f, "0", head + ", " + size + " bytes, baud code " + (int) p[2].charAt(0) + ": ready");
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            while (content.size() < size) {
                boolean first = content.size() == 0;
                if (first) {
                    int stx = read();
                    long announced = ((long) read() << 24) | (read() << 16) | (read() << 8) | read();
                    if (stx != STX || announced != size) {
                        reply(f, "3", head + ": first chunk starts " + Integer.toHexString(stx) + ", size " + announced);
                        return;
                    }
                }
                byte[] chunk = readFully((int) Math.min(CHUNK, size - content.size()));
                long crc = ((long) read() << 24) | (read() << 16) | (read() << 8) | read();
                long expected = Frame.crc32(chunk);
                if (crc != expected) {
                    reply(f, "6", head + ": chunk at " + content.size() + " CRC32 " + Long.toHexString(crc) + " != "
                            + Long.toHexString(expected));
                    return;
                }
                content.write(chunk, 0, chunk.length);
                write(new byte[]{ACK});
            }
            synchronized (SPm2StandIn.this) {
                downloaded.put(name, content.toByteArray());
            }
            reply(f, "2", head + ": " + size + " bytes received, CRC32 of each chunk ok");
        }

        // ---- the transaction ----

        /** Start Process: ProcessType(1) EntryMode(2) yyMMddHHmmss FS type FS amount FS other FS gratuity. */
        private void transaction(String data) throws IOException {
            String[] p = data.split(String.valueOf(FS), -1);
            if (p.length < 3 || p[0].length() < 15) {
                print("41 Start Process: " + data.replace(FS, ',') + " not understood");
                return;
            }
            char process = p[0].charAt(0);
            String type = p[1], amount = p[2];
            print("41 Start Process: process type " + process + ", " + p[0].substring(3, 15) + ", type " + type
                    + ", amount " + amount);
            String how = setting("spm2.card", "chip");
            boolean chipCard = !"swipe".equals(how);
            Card card = (chipCard ? Card.chip() : Card.stripe()).withPan(setting("spm2.pan", null));
            String pin = setting("spm2.pin", "1234");
            if (status("A0", "card entry prompted") == null) {
                return;
            }
            if (chipCard && (process == '2' || process == '9')) {
                if (status("A1", "smartcard inserted: " + card.maskedPan()) != null) {
                    chip(card, pin, type);
                }
            } else {
                if (status("A7", "card swiped: " + card.maskedPan() + " service code " + card.serviceCode) != null) {
                    swipe(card, pin, amount);
                }
            }
        }

        private void chip(Card card, String pin, String type) throws IOException {
            boolean selectable;
            synchronized (SPm2StandIn.this) {
                selectable = aids.isEmpty();
                for (String aid : aids) {
                    selectable |= card.aid.startsWith(aid);
                }
            }
            if (!selectable) {
                terminate("16", "no supported applications: " + card.aid + " not in iccapp.cfg");
                return;
            }
            // 42: date(12) type(2) amount(12) FS other FS acquirer FS terminal+merchant FS version(4) TACs ... FS constraint FS additional
            String[] a = answer(message("42", card.aid, "42 " + card.aid + " " + card.label));
            if (a == null) {
                return;
            }
            if (!"0".equals(a[0].substring(0, 1)) || a[0].length() < 27 || a.length < 14 || a[4].length() < 4) {
                terminate("11", "the app aborted at " + card.aid);
                return;
            }
            String when = a[0].substring(1, 13), trnType = a[0].substring(13, 15), amount = a[0].substring(15, 27);
            print("  <- " + when + ", type " + trnType + ", amount " + amount + ", application version " + a[4].substring(0, 4)
                    + ", constraint checks " + a[12] + "/" + a[13]);
            if ("20".equals(trnType) && "1".equals(a[13])) {
                answer(message("56", card.maskedPan() + FS + card.expiry, "56 card details " + card.maskedPan() + " " + card.expiry));
                return;
            }
            boolean refund = "20".equals(trnType);
            String block = refund ? "" : Tlv.hex(CardCodec.pinBlock(pin, card.pan));
            String[] s = answer(message("46", "" + FS + block, "46 go online, " + (refund ? "no PIN" : "PIN block " + block)));
            if (s == null) {
                return;
            }
            if (!s[0].startsWith("2")) {
                terminate("11", "the app answered Go Online with " + s[0]);
                return;
            }
            Map<String, byte[]> tags = tags(card, when, trnType, amount, a[4].substring(0, 4), !refund);
            StringBuilder tlvs = new StringBuilder();
            List<String> asked = tagList(s[0].substring(1));
            for (String tag : asked) {
                if (tags.containsKey(tag)) {
                    tlvs.append(Tlv.hex(Tlv.of(tag, tags.get(tag))));
                }
            }
            String[] online = answer(message("46", tlvs.toString(), "46 " + asked.size() + " tags asked, ATC " + atc
                    + ", ARQC " + Tlv.hex(tags.get("9F26"))));
            if (online == null) {
                return;
            }
            // '0', '0' approved / '1' declined, 8A(2) FS 91 FS scripts
            boolean approved = online[0].length() >= 4 && online[0].charAt(1) == '0' && "00".equals(online[0].substring(2, 4));
            String arc = online[0].length() >= 4 ? online[0].substring(2, 4) : "";
            // the card's second GENERATE AC: TC when the issuer approved a purchase, AAC otherwise (a refund ends in AAC)
            boolean tc = approved && !refund;
            print("  <- " + (approved ? "approved" : "declined") + " (8A " + arc + ")" + (online.length > 1 && !online[1].isEmpty()
                    ? ", 91 " + online[1] : "") + " -> card " + (tc ? "TC" : "AAC"));
            atc++;
            answer(message("47", card.aid + FS + (tc ? "0" : "1") + "00", "47 complete: " + (tc ? "approved" : "declined") + " by the card"));
        }

        /** The card's and the reader's tag data of this transaction. */
        private Map<String, byte[]> tags(Card card, String when, String type, String amount, String version, boolean pin) {
            LinkedHashMap<String, byte[]> t = new LinkedHashMap<>();
            byte[] un = new byte[4];
            random.nextBytes(un);
            t.put("9F02", Tlv.unhex(amount));
            t.put("9F03", new byte[6]);
            t.put("9F1A", Tlv.unhex("0" + country));
            t.put("95", Tlv.unhex(pin ? "0000040000" : "0000000000"));
            t.put("5F2A", Tlv.unhex("0" + currency));
            t.put("9A", Tlv.unhex(when.substring(0, 6)));
            t.put("9C", Tlv.unhex(type));
            t.put("9F37", un);
            t.put("82", Tlv.unhex("3C00"));
            t.put("9F36", new byte[]{(byte) (atc >> 8), (byte) atc});
            t.put("9F26", CardCodec.cryptogram(t, false));
            t.put("9F27", new byte[]{(byte) 0x80});
            t.put("5A", Tlv.unhex(card.pan.length() % 2 == 0 ? card.pan : card.pan + "F"));
            t.put("57", Tlv.unhex(CardCodec.sealedTrack2(card, true)));
            t.put("5F34", new byte[]{1});
            t.put("84", Tlv.unhex(card.aid));
            t.put("9F09", Tlv.unhex(version));
            t.put("9F10", Tlv.unhex("06010A03A00000"));
            t.put("9F33", Tlv.unhex(capabilities));
            t.put("9F34", Tlv.unhex(pin ? "420300" : "1F0302"));
            t.put("9F35", Tlv.unhex(terminalType));
            t.put("9F39", new byte[]{0x05});
            return t;
        }

        private void swipe(Card card, String pin, String amount) throws IOException {
            // 53: the app answers amount(12) FS pay process indicator ('4': PIN allowed)
            String[] a = answer(message("53", "", "53 swiped transaction data"));
            if (a == null) {
                return;
            }
            if (!a[0].startsWith("0") || a.length < 2) {
                terminate("11", "the app answered 53 with " + a[0]);
                return;
            }
            boolean askPin = "4".equals(a[1]);
            print("  <- amount " + a[0].substring(1) + (a[0].substring(1).equals(amount) ? "" : " (41 said " + amount + ")")
                    + ", " + (askPin ? "PIN allowed" : "no PIN"));
            String block = askPin ? Tlv.hex(CardCodec.pinBlock(pin, card.pan)) : "";
            String masked = ";" + card.maskedPan() + "=" + card.expiry + card.serviceCode + "?";
            String[] r = answer(message("52", "0" + masked + US + CardCodec.sealedTrack2(card, false) + US + FS + block,
                    "52 swiped card " + masked + (askPin ? ", PIN block " + block : "")));
            if (r != null) {
                print("  <- " + (r[0].startsWith("00") ? "approved" : "declined"));
            }
        }

        /** 49 with a status code; the app's reply, or null when the exchange failed. */
        private String[] status(String code, String what) throws IOException {
            return answer(message("49", code, "49 " + code + " " + what));
        }

        private void terminate(String code, String why) throws IOException {
            answer(message("48", code, "48 terminate " + code + ": " + why));
        }

        // ---- link ----

        /**
         * Sends a message of the reader and returns the app's reply to it (ACKed): the reply's data
         * split at FS. Null when the app answered with a command instead (kept for the main loop).
         */
        private byte[] message(String id, String data, String line) throws IOException {
            seq = seq == '9' ? '0' : (char) (seq + 1);
            byte[] f = frame(id, seq, data);
            print(line);
            if (!send(f)) {
                return null;
            }
            byte[] r = receive();
            if (r == null) {
                throw new EOFException();
            }
            if (!id.equals(id(r)) || r[3] != f[3]) {
                print("  the app answered " + id + " with " + id(r) + " (seq " + (char) r[3] + "): transaction ended");
                pending = r;
                return null;
            }
            return r;
        }

        /** Answers a command of the app: its ID and SEQ, then data; waits for the app's ACK. */
        private void reply(byte[] command, String data, String line) throws IOException {
            print(line + " -> " + data.charAt(0));
            send(frame(id(command), (char) command[3], data));
        }

        /**
         * Writes the frame and waits for the app's ACK; a NAK gets it sent again (3 times at most).
         * False when the app sent a frame of its own instead (kept for the main loop).
         */
        private boolean send(byte[] f) throws IOException {
            for (int attempt = 0; ; attempt++) {
                write(f);
                int b = read();
                if (b == ACK) {
                    return true;
                }
                if (b == NAK && attempt < 3) {
                    print("  NAK from the app: sent again");
                    continue;
                }
                if (b == STX) {
                    byte[] other = rest();
                    print("  no ACK: the app sent " + id(other) + " (seq " + (char) other[3] + ")");
                    if (ack(other)) {
                        pending = other;
                    }
                    return false;
                }
                throw new IOException("no ACK from the app: " + (b == NAK ? "NAK " + (attempt + 1) + " times" : "byte " + b));
            }
        }

        /** The app's next frame, ACKed; a frame with a bad LRC is NAKed and read again. Null at the end. */
        private byte[] receive() throws IOException {
            while (true) {
                int b;
                try {
                    b = read();
                } catch (EOFException e) {
                    return null;
                }
                if (b != STX) {
                    print("  byte " + String.format("%02X", b) + " outside a frame ignored");
                    continue;
                }
                byte[] f = rest();
                if (ack(f)) {
                    return f;
                }
            }
        }

        /** ACK for a frame with a good LRC, NAK otherwise; true when it was good. */
        private boolean ack(byte[] f) throws IOException {
            if (f.length >= 6 && Frame.checkLRC(f)) {
                write(new byte[]{ACK});
                return true;
            }
            byte[] good = f.clone();
            Frame.updateLRC(good);
            print("  frame " + (f.length >= 6 ? id(f) : "") + " with a bad LRC (" + String.format("%02X", f[f.length - 1])
                    + " != " + String.format("%02X", good[good.length - 1]) + "): NAK");
            write(new byte[]{NAK});
            return false;
        }

        /** A frame after its STX: up to ETX and the LRC. */
        private byte[] rest() throws IOException {
            ByteArrayOutputStream f = new ByteArrayOutputStream();
            f.write(STX);
            int b;
            do {
                b = read();
                f.write(b);
            } while (b != ETX);
            f.write(read());
            return f.toByteArray();
        }

        private int read() throws IOException {
            int b = in.read();
            if (b < 0) {
                throw new EOFException();
            }
            return b;
        }

        private byte[] readFully(int n) throws IOException {
            byte[] b = new byte[n];
            for (int off = 0; off < n; ) {
                int r = in.read(b, off, n - off);
                if (r < 0) {
                    throw new EOFException();
                }
                off += r;
            }
            return b;
        }

        private void write(byte[] b) throws IOException {
            out.write(b);
            out.flush();
        }
    }

    /** The reader starts again: it reads the downloaded .cfg files. */
    private void restart() {
        synchronized (this) {
            files.putAll(downloaded);
            downloaded.clear();
            aids.clear();
            currencies.clear();
            byte[] iccapp = files.get("iccapp.cfg");
            if (iccapp != null) {
                aids.addAll(sections(iccapp, "#APP_([0-9A-F]+);"));
            }
            byte[] currency = files.get("currency.cfg");
            if (currency != null) {
                currencies.addAll(sections(currency, "#(\\d+);"));
            }
            byte[] security = files.get("security.cfg");
            if (security != null) {
                Matcher m = Pattern.compile("TML_SecurityMode=(.)").matcher(new String(security, StandardCharsets.US_ASCII));
                if (m.find()) {
                    secureMode = m.group(1).charAt(0);
                }
            }
            print("restarting with " + files.keySet() + ": " + aids.size() + " applications, " + currencies.size()
                    + " currencies, " + sections(files.get("cakeys.cfg"), "#CAK_([0-9A-F]+_[0-9A-F]+);").size() + " CA keys, secure mode " + secureMode);
        }
    }

    private static List<String> sections(byte[] file, String pattern) {
        List<String> found = new ArrayList<>();
        if (file != null) {
            Matcher m = Pattern.compile(pattern).matcher(new String(file, StandardCharsets.US_ASCII));
            while (m.find()) {
                found.add(m.group(1));
            }
        }
        return found;
    }

    /** Tags of a hex tag list ("5A575F34..."). */
    private static List<String> tagList(String hex) {
        List<String> tags = new ArrayList<>();
        int i = 0;
        while (i + 2 <= hex.length()) {
            int n = (Integer.parseInt(hex.substring(i, i + 2), 16) & 0x1F) == 0x1F ? 4 : 2;
            tags.add(hex.substring(i, Math.min(i + n, hex.length())).toUpperCase());
            i += n;
        }
        return tags;
    }

    private static String[] answer(byte[] reply) {
        return reply == null ? null : data(reply).split(String.valueOf(FS), -1);
    }

    static byte[] frame(String id, char seq, String data) {
        return Frame.wrap((id + seq + data).getBytes(StandardCharsets.ISO_8859_1));
    }

    private static String id(byte[] f) {
        return f.length >= 3 ? new String(Frame.getIdentifyer(f), StandardCharsets.ISO_8859_1) : "";
    }

    private static String data(byte[] f) {
        return new String(Frame.parse(f), StandardCharsets.ISO_8859_1);
    }

    private static String setting(String key, String def) {
        return System.getProperty(key, def);
    }

    // ---- what it keeps ----

    /** The .cfg files the reader runs with (applied at its last restart), by name. */
    public synchronized Map<String, byte[]> getFiles() {
        return new LinkedHashMap<>(files);
    }

    /** The lines printed so far, without the prefix. */
    public synchronized List<String> getLog() {
        return new ArrayList<>(log);
    }

    private synchronized void print(String line) {
        log.add(line);
        System.out.println("[spm2] " + line);
    }
}
