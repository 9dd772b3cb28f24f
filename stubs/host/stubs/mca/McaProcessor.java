/*
 * Takes one framed request payload, strips or RSA-decrypts its marker byte, reads the XML and
 * dispatches on whether it carries a service, transaction or information request; it then writes
 * the answer back, RSA-encrypted only for a register request that brought a usable public key.
 * Terminals are kept in a map keyed by source id. An activation request creates a terminal and
 * gives it a six-digit SMS code, which a later register request must echo before a client
 * certificate is issued. Later requests find their terminal through the source id in the header's
 * TrackInf. Authorizations, reversals and cancels append Trn records, which get their server ids
 * from counters that only ever grow, and they mark the transactions they undo as reversed; history
 * requests filter these records by day and total them per currency. process, terminals and
 * transactions are synchronized on the instance, so request handling and McaServer's reads of
 * terminals and transactions do not interleave.
 */
package stubs.mca;

import by.teltavik.gandlyarok.net.api.ByteArrayTransformer;
import by.teltavik.gandlyarok.net.api.model.ActionData;
import by.teltavik.gandlyarok.net.api.model.CardOpenData;
import by.teltavik.gandlyarok.net.api.model.CardRangeData;
import by.teltavik.gandlyarok.net.api.model.ChipCardData;
import by.teltavik.gandlyarok.net.api.model.ConfigOrderList;
import by.teltavik.gandlyarok.net.api.model.CurAmt;
import by.teltavik.gandlyarok.net.api.model.CurrencyData;
import by.teltavik.gandlyarok.net.api.model.EMVConfigCheck;
import by.teltavik.gandlyarok.net.api.model.EMVConfigData;
import by.teltavik.gandlyarok.net.api.model.ExecScriptData;
import by.teltavik.gandlyarok.net.api.model.ExecScriptInfo;
import by.teltavik.gandlyarok.net.api.model.FileItem;
import by.teltavik.gandlyarok.net.api.model.FileList;
import by.teltavik.gandlyarok.net.api.model.Hash;
import by.teltavik.gandlyarok.net.api.model.HistSubTotal;
import by.teltavik.gandlyarok.net.api.model.HistTotals;
import by.teltavik.gandlyarok.net.api.model.HistTrnList;
import by.teltavik.gandlyarok.net.api.model.HistTrnRec;
import by.teltavik.gandlyarok.net.api.model.HostAddr;
import by.teltavik.gandlyarok.net.api.model.MCA;
import by.teltavik.gandlyarok.net.api.model.MagCardData;
import by.teltavik.gandlyarok.net.api.model.McaActiveRq;
import by.teltavik.gandlyarok.net.api.model.McaActiveRs;
import by.teltavik.gandlyarok.net.api.model.McaAuthRq;
import by.teltavik.gandlyarok.net.api.model.McaAuthRs;
import by.teltavik.gandlyarok.net.api.model.McaBatchCloseRs;
import by.teltavik.gandlyarok.net.api.model.McaCancelRq;
import by.teltavik.gandlyarok.net.api.model.McaCancelRs;
import by.teltavik.gandlyarok.net.api.model.McaClientSignRq;
import by.teltavik.gandlyarok.net.api.model.McaClientSignRs;
import by.teltavik.gandlyarok.net.api.model.McaConfigRq;
import by.teltavik.gandlyarok.net.api.model.McaConfigRs;
import by.teltavik.gandlyarok.net.api.model.McaConfirmRq;
import by.teltavik.gandlyarok.net.api.model.McaConfirmRs;
import by.teltavik.gandlyarok.net.api.model.McaCustMsgRq;
import by.teltavik.gandlyarok.net.api.model.McaCustMsgRs;
import by.teltavik.gandlyarok.net.api.model.McaFileTransferRq;
import by.teltavik.gandlyarok.net.api.model.McaFileTransferRs;
import by.teltavik.gandlyarok.net.api.model.McaHistRq;
import by.teltavik.gandlyarok.net.api.model.McaHistRs;
import by.teltavik.gandlyarok.net.api.model.McaInfRq;
import by.teltavik.gandlyarok.net.api.model.McaInfRs;
import by.teltavik.gandlyarok.net.api.model.McaInjectDevRs;
import by.teltavik.gandlyarok.net.api.model.McaInjectInfRs;
import by.teltavik.gandlyarok.net.api.model.McaPrcTrnRs;
import by.teltavik.gandlyarok.net.api.model.McaRegisterRq;
import by.teltavik.gandlyarok.net.api.model.McaRegisterRs;
import by.teltavik.gandlyarok.net.api.model.McaSvcRq;
import by.teltavik.gandlyarok.net.api.model.McaSvcRs;
import by.teltavik.gandlyarok.net.api.model.McaTrnRq;
import by.teltavik.gandlyarok.net.api.model.McaTrnRs;
import by.teltavik.gandlyarok.net.api.model.MsgHeadRq;
import by.teltavik.gandlyarok.net.api.model.MsgHeadRs;
import by.teltavik.gandlyarok.net.api.model.MsgInjectHeadRs;
import by.teltavik.gandlyarok.net.api.model.Status;
import by.teltavik.gandlyarok.net.api.model.TrackInf;
import by.teltavik.gandlyarok.net.api.model.TrnInf;
import by.teltavik.gandlyarok.net.api.model.TrnSrvInf;
import by.teltavik.utils.vi218script.RSACoder;
import by.teltavik.utils.vi218script.TagStore;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.stream.Format;
import org.simpleframework.xml.transform.Matcher;
import org.simpleframework.xml.transform.Transform;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import stubs.cards.CardCodec;
import stubs.cards.Tlv;

import static stubs.mca.McaServer.log;
import static stubs.mca.McaServer.setting;

/**
 * Stand-in processing server's message handling (replaces the real server's MCA processing):
 * reads one request payload and computes its answer from the request and the stand-in's state
 * (terminals, SMS codes, transactions).
 */
final class McaProcessor {

    static final String OK = "0";
    /** The app's codes (StartPresenter): wrong SMS code (counted), contract refused. */
    static final String WRONG_CODE = "10404", BAD_CONTRACT = "10115";
    /** The stand-in's own: unknown terminal or bad request, message not supported, unreadable message. */
    static final String UNKNOWN_TERMINAL = "10100", NOT_SUPPORTED = "10001", BAD_MESSAGE = "10000";
    /** Declines (ISO 8583 action codes; the app turns 123 into issuer code 65, "amount limit"). */
    static final String OVER_LIMIT = "123", BAD_AMOUNT = "110", NOT_PERMITTED = "120", NO_ORIGINAL = "914";
    /** A reversal's approval, and the status of a transaction that was reversed or cancelled. */
    static final String REVERSED = "400";

    private static final Format FORMAT = new Format("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>");
    /** The same Persister as SocketManager's: byte[] through ByteArrayTransformer, strict reading. */
    private final Serializer serializer = new Persister(new Matcher() {
        @Override
        public Transform match(Class type) {
            return type == byte[].class ? new ByteArrayTransformer() : null;
        }
    }, FORMAT);

    private final McaServer server;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Terminal> terminals = new LinkedHashMap<String, Terminal>();
    private final List<Trn> trns = new ArrayList<Trn>();
    final List<String> messages = new ArrayList<String>();
    private long nextSrvTrnId = 200001, nextSrvTrnNum = 1, nextTrace = 100001, nextSerial = 2;

    McaProcessor(McaServer server, List<Trn> loaded) {
        this.server = server;
        for (Trn t : loaded) {
            if (t.dt == null) t.dt = dt(new Date());
            if (t.type == null) t.type = "Purchase";
            if (t.cur == null) t.cur = setting("currency", "BYN");
            if (t.status == null) t.status = OK;
            if (t.statusText == null) t.statusText = OK.equals(t.status) ? "Одобрено" : "Отказ";
            if (t.actionCode == null) t.actionCode = "Reversal".equals(t.type) ? REVERSED : t.status;
            ids(t);
            trns.add(t);
        }
    }

    // ---- state, for McaServer's accessors ----

    synchronized List<Terminal> terminals() {
        return new ArrayList<Terminal>(terminals.values());
    }

    synchronized List<Trn> transactions(Terminal t) {
        List<Trn> list = new ArrayList<Trn>();
        for (Trn trn : trns) {
            if (belongs(trn, t)) list.add(trn);
        }
        return list;
    }

    private static boolean belongs(Trn trn, Terminal t) {
        return t.sourceId.equals(trn.sourceId) || trn.sourceId == null && t.contract.equals(trn.contract);
    }

    // ---- framing ----

    /**
     * One request payload in, one response payload out. A request starts with 0x00 (plain XML),
     * 0x01 (RSA under mca_init) or with the XML itself; the response starts with 0x00, or with 0x01
     * and is RSA under the app's session key when it answers McaRegisterRq.
     */
    synchronized byte[] process(byte[] payload) {
        MCA rs;
        PublicKey sessionKey = null;
        try {
            byte[] xml = payload;
            if (payload.length > 0 && (payload[0] == 0 || payload[0] == 1)) {
                xml = Arrays.copyOfRange(payload, 1, payload.length);
                if (payload[0] == 1) xml = McaCrypto.decryptInit(xml);
            }
            MCA rq = serializer.read(MCA.class, new ByteArrayInputStream(xml));
            McaRegisterRq register = rq.getMcaSvcRq() != null ? rq.getMcaSvcRq().getMcaRegisterRq() : null;
            if (register != null && register.getPublicKeyData() != null) {
                try {
                    sessionKey = McaCrypto.sessionKey(register.getPublicKeyData());
                } catch (Exception e) {
                    log("RegisterRq: no usable session key (" + e + "), answering in plain");
                }
            }
            rs = answer(rq);
        } catch (Exception e) {
            log("unreadable request: " + e);
            rs = new MCA();
            rs.setStatus(status(BAD_MESSAGE, "Неверный формат сообщения"));
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            serializer.write(rs, out);
            byte[] xml = out.toByteArray();
            byte marker = 0;
            if (sessionKey != null) {
                // raw RSA needs each block below the modulus: only ASCII goes in, other
                // characters as XML character references
                StringBuilder ascii = new StringBuilder();
                new String(xml, StandardCharsets.UTF_8).codePoints().forEach(
                        cp -> ascii.append(cp < 0x80 ? String.valueOf((char) cp) : "&#" + cp + ";"));
                xml = McaCrypto.encryptSession(ascii.toString().getBytes(StandardCharsets.US_ASCII), sessionKey);
                marker = 1;
            }
            byte[] r = new byte[xml.length + 1];
            r[0] = marker;
            System.arraycopy(xml, 0, r, 1, xml.length);
            return r;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private MCA answer(MCA rq) throws Exception {
        MCA rs = new MCA();
        McaSvcRq svc = rq.getMcaSvcRq();
        McaTrnRq trn = rq.getMcaTrnRq();
        McaInfRq inf = rq.getMcaInfRq();
        if (svc != null) {
            McaSvcRs s = new McaSvcRs();
            if (svc.getMcaActiveRq() != null) s.setMcaActiveRs(active(svc.getMcaActiveRq()));
            else if (svc.getMcaRegisterRq() != null) s.setMcaRegisterRs(register(svc.getMcaRegisterRq()));
            else if (svc.getMcaConfigRq() != null) s.setMcaConfigRs(config(svc.getMcaConfigRq()));
            else if (svc.getMcaFileTransferRq() != null) s.setMcaFileTransferRs(fileTransfer(svc.getMcaFileTransferRq()));
            else if (svc.getMcaInjectDevRq() != null) s.setMcaInjectDevRs(injectDev());
            else if (svc.getMcaInjectInfRq() != null) s.setMcaInjectInfRs(injectInf());
            rs.setMcaSvcRs(s);
        } else if (trn != null) {
            McaTrnRs t = new McaTrnRs();
            if (trn.getMcaAuthRq() != null) t.setMcaAuthRs(auth(trn.getMcaAuthRq()));
            else if (trn.getMcaConfirmRq() != null) t.setMcaConfirmRs(confirm(trn.getMcaConfirmRq()));
            else if (trn.getMcaClientSignRq() != null) t.setMcaClientSignRs(clientSign(trn.getMcaClientSignRq()));
            else if (trn.getMcaCancelRq() != null) t.setMcaCancelRs(cancel(trn.getMcaCancelRq()));
            else if (trn.getMcaPrcTrnRq() != null) {
                McaPrcTrnRs r = new McaPrcTrnRs();
                r.setMsgHeadRs(head(trn.getMcaPrcTrnRq().getMsgHeadRq(), null, NOT_SUPPORTED, "Операция не поддерживается"));
                t.setMcaPrcTrnRs(r);
            } else if (trn.getMcaBatchCloseRq() != null) {
                McaBatchCloseRs r = new McaBatchCloseRs();
                r.setMsgHeadRs(head(null, null, NOT_SUPPORTED, "Операция не поддерживается"));
                t.setMcaBatchCloseRs(r);
            }
            rs.setMcaTrnRs(t);
        } else if (inf != null) {
            McaInfRs i = new McaInfRs();
            if (inf.getMcaHistRq() != null) i.setMcaHistRs(hist(inf.getMcaHistRq()));
            else if (inf.getMcaCustMsgRq() != null) i.setMcaCustMsgRs(custMsg(inf.getMcaCustMsgRq()));
            rs.setMcaInfRs(i);
        } else {
            rs.setStatus(status(NOT_SUPPORTED, "Сообщение не поддерживается"));
        }
        return rs;
    }

    // ---- service requests ----

    private McaActiveRs active(McaActiveRq rq) {
        McaActiveRs rs = new McaActiveRs();
        MsgHeadRq h = rq.getMsgHeadRq();
        String contract = rq.getContractId() == null ? "" : rq.getContractId().trim();
        String phone = track(h) == null || track(h).getPhoneNum() == null ? "" : track(h).getPhoneNum().replaceAll("\\D", "");
        if (contract.isEmpty()) {
            rs.setMsgHeadRs(head(h, null, BAD_CONTRACT, "Договор не найден"));
        } else if (phone.length() < 11 || phone.length() > 13) {
            rs.setMsgHeadRs(head(h, null, UNKNOWN_TERMINAL, "Неверный номер телефона"));
        } else {
            Terminal t = null;
            for (Terminal x : terminals.values()) {
                if (x.contract.equals(contract) && x.phone.equals(phone)) t = x;
            }
            if (t == null) {
                t = new Terminal(contract, phone, String.format("TRM%05d", terminals.size() + 1));
                terminals.put(t.sourceId, t);
                log("new terminal " + t);
            }
            t.smsCode = String.format("%06d", random.nextInt(1000000));
            System.out.println("[mca] SMS code for +" + phone + " : " + t.smsCode);
            rs.setMsgHeadRs(head(h, t, OK, "Код отправлен в SMS"));
        }
        return rs;
    }

    private McaRegisterRs register(McaRegisterRq rq) throws Exception {
        McaRegisterRs rs = new McaRegisterRs();
        MsgHeadRq h = rq.getMsgHeadRq();
        Terminal t = terminal(h);
        String code = rq.getConfirmCode() == null ? "" : rq.getConfirmCode().trim();
        if (t == null || rq.getClientPsw() == null) {
            rs.setMsgHeadRs(head(h, t, UNKNOWN_TERMINAL, "Терминал не найден"));
        } else if (t.smsCode == null || !t.smsCode.equals(code)) {
            rs.setMsgHeadRs(head(h, t, WRONG_CODE, "Неверный код из SMS"));
            log(t.sourceId + ": wrong SMS code " + code);
        } else {
            int days = Integer.parseInt(setting("certDays", "365"));
            KeyPair kp = McaCrypto.newKeyPair();
            X509Certificate cert = McaCrypto.issue(t.sourceId, kp.getPublic(), nextSerial++, days);
            rs.setKeyStoreData(McaCrypto.keyStoreData(cert, kp.getPrivate(), McaCrypto.caCert(), rq.getClientPsw()));
            rs.getHostAddr().add(host());
            t.smsCode = null;
            t.certNotAfter = cert.getNotAfter();
            log(t.sourceId + " registered, client certificate valid until " + cert.getNotAfter());
            rs.setMsgHeadRs(head(h, t, OK, "Терминал зарегистрирован"));
        }
        return rs;
    }

    private McaConfigRs config(McaConfigRq rq) throws Exception {
        McaConfigRs rs = new McaConfigRs();
        MsgHeadRq h = rq.getMsgHeadRq();
        Terminal t = terminal(h);
        if (t == null) {
            rs.setMsgHeadRs(head(h, null, UNKNOWN_TERMINAL, "Терминал не найден"));
            return rs;
        }
        if (rq.getExecScriptInfo() != null) {
            return script(rq, t);
        }
        t.pswHash = rq.getPswHash();
        if (h.getReaderInf() != null) {
            t.readerType = h.getReaderInf().getType();
            t.readerSerial = h.getReaderInf().getSerialNum();
            t.readerFirmware = h.getReaderInf().getFirmware();
        }
        rs.setCfgParamList(McaData.params(t, server.host, server.tlsPort));
        String firmware = setting("firmwareVersion", "Vi218_1.5.7");
        if (t.readerFirmware != null && McaData.isVi218(McaData.deviceType(t)) && !t.readerFirmware.contains(firmware)) {
            ConfigOrderList order = new ConfigOrderList();
            order.getConfigOrderItem().add("UpdateApp");
            rs.setConfigOrderList(order);
        }
        rs.getHostAddr().add(host());
        // EMVConfigData always goes out (User.setEmvConfig reads its check); the lists only when
        // the app's check differs.
        EMVConfigData emv = McaData.emv();
        EMVConfigCheck check = rq.getEMVConfigCheck();
        if (check != null && emv.getEMVConfigCheck().getEMVAidCheck().equals(check.getEMVAidCheck())
                && emv.getEMVConfigCheck().getEMVCapkCheck().equals(check.getEMVCapkCheck())) {
            emv.setEMVAidConfigList(null);
            emv.setEMVCapkConfigList(null);
        }
        rs.setEMVConfigData(emv);
        CardRangeData ranges = McaData.cardRanges();
        if (!ranges.getCardRangeCheck().equals(rq.getCardRangeCheck())) rs.setCardRangeData(ranges);
        CurrencyData currencies = McaData.currencies();
        if (!currencies.getCurrencyListCheck().equals(rq.getCurrencyListCheck())) rs.setCurrencyData(currencies);
        rs.setMsgHeadRs(head(h, t, OK, null));
        log(t.sourceId + " logged in: config" + (emv.getEMVAidConfigList() != null ? ", EMV" : "")
                + (rs.getCardRangeData() != null ? ", card ranges" : "") + (rs.getCurrencyData() != null ? ", currencies" : "") + " sent");
        return rs;
    }

    /** ExecScriptInfo: Initialized brings the recovery script under the app's RSA key; the other states are noted. */
    private McaConfigRs script(McaConfigRq rq, Terminal t) throws Exception {
        McaConfigRs rs = new McaConfigRs();
        ExecScriptInfo info = rq.getExecScriptInfo();
        t.scriptState = info.getExecState();
        log("script " + info.getScriptName() + " on " + t.sourceId + ": " + info.getExecState()
                + (info.getExecDetails() != null ? " (" + info.getExecDetails() + ")" : ""));
        if ("Initialized".equals(info.getExecState())) {
            if (info.getScriptDataset() == null) {
                rs.setMsgHeadRs(head(rq.getMsgHeadRq(), t, UNKNOWN_TERMINAL, "Нет ключа для скрипта"));
                return rs;
            }
            TagStore tags = new TagStore();
            tags.parseTagList(Base64.getMimeDecoder().decode(info.getScriptDataset()));
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Tlv.unhex(tags.getValue("DF31"))));
            byte[] script = McaData.recoveryScript();
            ExecScriptData data = new ExecScriptData();
            data.setScriptContent(Base64.getEncoder().encodeToString(RSACoder.encode(key, script)));
            rs.setExecScriptData(data);
            log("recovery script for " + t.sourceId + ": " + script.length + " bytes");
        }
        rs.setMsgHeadRs(head(rq.getMsgHeadRq(), t, OK, null));
        return rs;
    }

    private McaFileTransferRs fileTransfer(McaFileTransferRq rq) throws Exception {
        McaFileTransferRs rs = new McaFileTransferRs();
        Terminal t = terminal(rq.getMsgHeadRq());
        if (t == null) {
            rs.setMsgHeadRs(head(rq.getMsgHeadRq(), null, UNKNOWN_TERMINAL, "Терминал не найден"));
            return rs;
        }
        String version = setting("firmwareVersion", "Vi218_1.5.7");
        byte[] zip = McaData.firmwareZip(version, Integer.parseInt(setting("firmwareSize", "8192")));
        String sha = Tlv.hex(MessageDigest.getInstance("SHA-256").digest(zip)).toLowerCase(Locale.ROOT);
        Hash hash = new Hash();
        hash.setHashSpec("SHA-256");
        hash.setHashFormat("Hex");
        hash.setHashDataContent(sha);
        FileItem item = new FileItem();
        item.setContent(Base64.getEncoder().encodeToString(zip));
        item.setHash(hash);
        FileList list = new FileList();
        list.getFileItem().add(item);
        rs.setFileList(list);
        log("firmware " + version + " for " + t.sourceId + ": " + zip.length + " bytes zip, sha-256 " + sha);
        rs.setMsgHeadRs(head(rq.getMsgHeadRq(), t, OK, null));
        return rs;
    }

    private McaInjectDevRs injectDev() {
        McaInjectDevRs rs = new McaInjectDevRs();
        rs.setMsgInjectHeadRs(injectHead());
        return rs;
    }

    private McaInjectInfRs injectInf() {
        McaInjectInfRs rs = new McaInjectInfRs();
        rs.setMsgInjectHeadRs(injectHead());
        return rs;
    }

    private MsgInjectHeadRs injectHead() {
        MsgInjectHeadRs h = new MsgInjectHeadRs();
        h.setServerDt(dt(new Date()));
        h.setStatus(status(NOT_SUPPORTED, "Загрузка ключей не поддерживается"));
        return h;
    }

    // ---- transactions ----

    private McaAuthRs auth(McaAuthRq rq) throws Exception {
        // an authorization takes the issuer a moment, as a real host's does
        Thread.sleep(Long.parseLong(setting("authMillis", "1000")));
        McaAuthRs rs = new McaAuthRs();
        MsgHeadRq h = rq.getMsgHeadRq();
        Terminal t = terminal(h);
        if (t == null || rq.getTrnInf() == null) {
            rs.setMsgHeadRs(head(h, t, UNKNOWN_TERMINAL, "Терминал не найден"));
            return rs;
        }
        TrnInf ti = rq.getTrnInf();
        CurAmt amt = ti.getCurAmt();
        String[] card = card(rq);
        Trn n = new Trn();
        n.contract = t.contract;
        n.sourceId = t.sourceId;
        n.rqId = h.getRqId();
        n.dt = dt(new Date());
        n.type = ti.getTrnType();
        n.amt = amt != null ? amt.getAmt() : null;
        n.cur = amt != null ? amt.getCurCode() : null;
        n.purpose = ti.getPurpose();
        n.counter = ti.getTrnCounter();
        n.pan = card[0] != null ? mask(card[0]) : null;
        ids(n);

        String code = OK, text = "Одобрено", issuer = "00";
        if ("Reversal".equals(n.type)) {
            n.revTrnNum = ti.getRevTrnNum();
            Trn orig = null;
            for (Trn x : transactions(t)) {
                if (x.srvTrnNum != null && x.srvTrnNum.equals(n.revTrnNum)) orig = x;
            }
            if (orig == null || !OK.equals(orig.status) || "Reversal".equals(orig.type)) {
                code = NO_ORIGINAL;
                text = "Отказ: исходная операция не найдена или уже отменена";
                issuer = "05";
            } else {
                if (n.pan == null) n.pan = orig.pan;
                orig.status = REVERSED;
                orig.statusText = "Отменена (операция " + n.srvTrnNum + ")";
            }
        } else {
            BigDecimal a = amount(n.amt);
            BigDecimal max = amount(setting("maxAmount", "100000"));
            BigDecimal min = amount(setting("minAmount", "10"));
            if (a == null || a.signum() <= 0 || a.compareTo(min) < 0) {
                code = BAD_AMOUNT;
                text = "Отказ: неверная сумма";
                issuer = "05";
            } else if (a.compareTo(max) > 0) {
                code = OVER_LIMIT;
                text = "Отказ: сумма больше допустимой (" + max.movePointLeft(2) + " " + n.cur + ")";
                issuer = "65";
            } else if ("Return".equals(n.type) && !"1".equals(setting("returnEnabled", "1"))) {
                code = NOT_PERMITTED;
                text = "Отказ: возврат не разрешён";
                issuer = "05";
            } else if (!"Purchase".equals(n.type) && !"Return".equals(n.type)) {
                code = NOT_PERMITTED;
                text = "Отказ: операция не поддерживается";
                issuer = "05";
            }
        }
        boolean approved = OK.equals(code);
        boolean reversal = "Reversal".equals(n.type);
        String confirmType = setting("confirmType", "None");
        n.actionCode = approved && reversal ? REVERSED : code;
        n.status = approved && reversal ? REVERSED : code;
        n.statusText = text;
        if (approved) n.authCode = String.format("%06d", random.nextInt(1000000));
        trns.add(n);
        log(n.type + " " + n.amt + " " + n.cur + " " + (n.pan != null ? n.pan + " " : "") + "on " + t.sourceId
                + ": " + code + " " + text + " (SrvTrnId " + n.srvTrnId + ", SrvTrnNum " + n.srvTrnNum + ")");

        rs.setMsgHeadRs(head(h, t, code, text));
        rs.setConfirmType(approved ? confirmType : "None");
        rs.setSrvTrnId(n.srvTrnId);
        TrnSrvInf si = srvInf(n);
        boolean chip = !rq.getChipCardData().isEmpty();
        if (chip) si.setChipHostData("8A02" + Tlv.hex(issuer.getBytes(StandardCharsets.US_ASCII)));
        si.setCVMType(rq.getPINData() != null ? "PIN" : "CustConfirm".equals(confirmType) ? "Signature" : "None");
        rs.setTrnSrvInf(si);
        if (n.pan != null) {
            CardOpenData open = new CardOpenData();
            open.setCardMaskNumber(n.pan);
            open.setApplicationLabel(card[1]);
            open.setApplicationId(card[2]);
            rs.setCardOpenData(open);
        }
        rs.setPINType(rq.getPINData() != null ? "PinOnline" : "PinNone");
        return rs;
    }

    private McaConfirmRs confirm(McaConfirmRq rq) {
        McaConfirmRs rs = new McaConfirmRs();
        Trn n = original(rq.getMsgHeadRq(), rq.getOrigRqId());
        if (n == null) {
            rs.setMsgHeadRs(head(rq.getMsgHeadRq(), null, NO_ORIGINAL, "Операция не найдена"));
        } else {
            n.confirmed = rq.getBitmapSign() != null ? "sign" : "yes";
            log("confirmed " + n.srvTrnId + (rq.getBitmapSign() != null ? " with a signature of "
                    + rq.getBitmapSign().length + " bytes" : ""));
            rs.setMsgHeadRs(head(rq.getMsgHeadRq(), terminal(rq.getMsgHeadRq()), OK, "Операция подтверждена"));
            rs.setTrnSrvInf(srvInf(n));
        }
        return rs;
    }

    private McaClientSignRs clientSign(McaClientSignRq rq) {
        McaClientSignRs rs = new McaClientSignRs();
        Trn n = original(rq.getMsgHeadRq(), rq.getOrigRqId());
        if (n == null) {
            rs.setMsgHeadRs(head(rq.getMsgHeadRq(), null, NO_ORIGINAL, "Операция не найдена"));
        } else {
            n.confirmed = rq.getBitmapSign() != null ? "sign" : "yes";
            log("client signature for " + n.srvTrnId + (rq.getBitmapSign() != null ? ": "
                    + rq.getBitmapSign().length + " bytes" : ": none"));
            rs.setMsgHeadRs(head(rq.getMsgHeadRq(), terminal(rq.getMsgHeadRq()), OK, "Подпись принята"));
        }
        return rs;
    }

    /** Cancels an authorization: the original is marked cancelled and a reversal record is added. */
    private McaCancelRs cancel(McaCancelRq rq) {
        McaCancelRs rs = new McaCancelRs();
        Trn orig = original(rq.getMsgHeadRq(), rq.getOrigRqId());
        if (orig == null) {
            rs.setMsgHeadRs(head(rq.getMsgHeadRq(), null, NO_ORIGINAL, "Операция не найдена"));
            return rs;
        }
        Trn n = new Trn();
        n.contract = orig.contract;
        n.sourceId = orig.sourceId;
        n.rqId = rq.getMsgHeadRq() != null ? rq.getMsgHeadRq().getRqId() : null;
        n.dt = dt(new Date());
        n.type = "Reversal";
        n.amt = orig.amt;
        n.cur = orig.cur;
        n.pan = orig.pan;
        n.counter = orig.counter;
        n.revTrnNum = orig.srvTrnNum;
        ids(n);
        n.actionCode = REVERSED;
        n.status = REVERSED;
        n.statusText = "Отмена: " + rq.getCancelReason();
        if (OK.equals(orig.status)) {
            orig.status = REVERSED;
            orig.statusText = "Отменена (" + rq.getCancelReason() + ")";
            trns.add(n);
        }
        ChipCardData chip = rq.getChipCardData();
        log("cancel " + orig.srvTrnId + ": " + rq.getCancelReason()
                + (chip != null ? ", chip data " + chip.getChipData() : ""));
        rs.setMsgHeadRs(head(rq.getMsgHeadRq(), terminal(rq.getMsgHeadRq()), OK, "Операция отменена"));
        return rs;
    }

    /** The authorization an OrigRqId names: its SrvTrnId (as the app sends it) or its request's RqId. */
    private Trn original(MsgHeadRq h, String origRqId) {
        Terminal t = terminal(h);
        if (t == null || origRqId == null) return null;
        for (Trn x : transactions(t)) {
            if (origRqId.equals(x.srvTrnId) || origRqId.equals(x.rqId)) return x;
        }
        return null;
    }

    // ---- information requests ----

    private McaHistRs hist(McaHistRq rq) {
        McaHistRs rs = new McaHistRs();
        Terminal t = terminal(rq.getMsgHeadRq());
        if (t == null) {
            rs.setMsgHeadRs(head(rq.getMsgHeadRq(), null, UNKNOWN_TERMINAL, "Терминал не найден"));
            return rs;
        }
        String from = rq.getStartHistDate(), to = rq.getEndHistDate();
        List<Trn> list = new ArrayList<Trn>();
        for (Trn x : transactions(t)) {
            String day = x.dt.substring(0, 10);
            if ((from == null || day.compareTo(from) >= 0) && (to == null || day.compareTo(to) <= 0)) list.add(x);
        }
        Collections.sort(list, (a, b) -> b.dt.compareTo(a.dt));
        HistTrnList hl = new HistTrnList();
        Map<String, HistTotals> totals = new LinkedHashMap<String, HistTotals>();
        for (Trn x : list) {
            hl.getHistTrnRec().add(rec(x));
            total(totals, x);
        }
        rs.setHistTrnList(hl);
        rs.getHistTotals().addAll(totals.values());
        rs.setMsgHeadRs(head(rq.getMsgHeadRq(), t, OK, null));
        return rs;
    }

    private HistTrnRec rec(Trn x) {
        HistTrnRec r = new HistTrnRec();
        r.setTrnDt(x.dt);
        r.setTrnMaskPan(x.pan);
        TrnInf ti = new TrnInf();
        ti.setTrnType(x.type);
        ti.setTrnCounter(x.counter);
        ti.setPurpose(x.purpose);
        CurAmt a = new CurAmt();
        a.setAmt(x.amt);
        a.setCurCode(x.cur);
        ti.setCurAmt(a);
        ti.setRevTrnNum(x.revTrnNum);
        r.setTrnInf(ti);
        r.setTrnSrvInf(srvInf(x));
        r.setTrnStatus(status(x.status, x.statusText));
        return r;
    }

    /** Per currency: approved purchases less approved returns, with a subtotal per type. */
    private static void total(Map<String, HistTotals> totals, Trn x) {
        HistTotals tot = totals.get(x.cur);
        if (tot == null) {
            tot = new HistTotals();
            tot.setCurCode(x.cur);
            tot.setTotalAmt("0");
            tot.setTotalCount("0");
            tot.setBatchOpenDt(x.dt);
            tot.setBatchState("Open");
            totals.put(x.cur, tot);
        }
        if (x.dt.compareTo(tot.getBatchOpenDt()) < 0) tot.setBatchOpenDt(x.dt);
        boolean counted = OK.equals(x.status) || REVERSED.equals(x.status) && "Reversal".equals(x.type);
        if (!counted) return;
        BigDecimal a = amount(x.amt);
        if (a == null) return;
        HistSubTotal sub = null;
        for (HistSubTotal s : tot.getHistSubTotals()) {
            if (s.getTrnType().equals(x.type)) sub = s;
        }
        if (sub == null) {
            sub = new HistSubTotal();
            sub.setTrnType(x.type);
            sub.setTrnAmt("0");
            sub.setTrnCount("0");
            tot.getHistSubTotals().add(sub);
        }
        sub.setTrnAmt(new BigDecimal(sub.getTrnAmt()).add(a).toPlainString());
        sub.setTrnCount(String.valueOf(Integer.parseInt(sub.getTrnCount()) + 1));
        if ("Purchase".equals(x.type) || "Return".equals(x.type)) {
            BigDecimal signed = "Return".equals(x.type) ? a.negate() : a;
            tot.setTotalAmt(new BigDecimal(tot.getTotalAmt()).add(signed).toPlainString());
            tot.setTotalCount(String.valueOf(Integer.parseInt(tot.getTotalCount()) + 1));
        }
    }

    private McaCustMsgRs custMsg(McaCustMsgRq rq) {
        McaCustMsgRs rs = new McaCustMsgRs();
        Terminal t = terminal(rq.getMsgHeadRq());
        String from = t != null ? t.sourceId : "?";
        messages.add(from + ": " + rq.getCustMsgText());
        System.out.println("[mca] message from " + from + ": " + rq.getCustMsgText());
        rs.setMsgHeadRs(head(rq.getMsgHeadRq(), t, OK, "Сообщение принято"));
        return rs;
    }

    // ---- helpers ----

    private Terminal terminal(MsgHeadRq h) {
        TrackInf ti = track(h);
        return ti != null && ti.getSourceId() != null ? terminals.get(ti.getSourceId()) : null;
    }

    private static TrackInf track(MsgHeadRq h) {
        return h != null ? h.getTrackInf() : null;
    }

    /** Fills the server ids a transaction lacks: SrvTrnId, SrvTrnNum, trace number, RRN. */
    private void ids(Trn n) {
        if (n.srvTrnId == null) n.srvTrnId = String.valueOf(nextSrvTrnId++);
        if (n.srvTrnNum == null) n.srvTrnNum = String.valueOf(nextSrvTrnNum++);
        if (n.traceId == null) n.traceId = String.valueOf(nextTrace++);
        if (n.refNum == null) {
            // RRN: last digit of the year, day of the year, hour, six digits of the trace number
            Calendar c = Calendar.getInstance();
            String trace = "000000" + n.traceId.replaceAll("\\D", "");
            n.refNum = String.format("%d%03d%02d", c.get(Calendar.YEAR) % 10, c.get(Calendar.DAY_OF_YEAR),
                    c.get(Calendar.HOUR_OF_DAY)) + trace.substring(trace.length() - 6);
        }
    }

    private static TrnSrvInf srvInf(Trn n) {
        TrnSrvInf si = new TrnSrvInf();
        si.setSrvTrnNum(n.srvTrnNum);
        si.setRefNum(n.refNum);
        si.setAuthCode(n.authCode);
        si.setSrvTraceId(n.traceId);
        si.setActionCode(n.actionCode);
        return si;
    }

    private MsgHeadRs head(MsgHeadRq rq, Terminal t, String code, String text) {
        MsgHeadRs h = new MsgHeadRs();
        h.setRqId(rq != null ? rq.getRqId() : null);
        h.setServerDt(dt(new Date()));
        h.setStatus(status(code, text));
        h.setActionData(new ActionData());
        TrackInf in = track(rq);
        TrackInf out = new TrackInf();
        out.setSourceId(t != null ? t.sourceId : in != null ? in.getSourceId() : null);
        out.setPhoneNum(t != null ? t.phone : in != null ? in.getPhoneNum() : null);
        h.setTrackInf(out);
        return h;
    }

    private static Status status(String code, String text) {
        Status s = new Status();
        s.setStatusCode(code);
        s.setStatusClass(OK.equals(code) || REVERSED.equals(code) ? "INFO" : "ERROR");
        s.setStatusText(text);
        return s;
    }

    private HostAddr host() {
        HostAddr a = new HostAddr();
        a.setHostName(server.host);
        a.setHostPort(server.tlsPort);
        return a;
    }

    static String dt(Date d) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.US).format(d);
    }

    private static BigDecimal amount(String s) {
        try {
            return s == null ? null : new BigDecimal(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static String mask(String pan) {
        if (pan.contains("*") || pan.length() < 11) return pan;
        StringBuilder sb = new StringBuilder(pan.substring(0, 6));
        for (int i = 6; i < pan.length() - 4; i++) sb.append('*');
        return sb.append(pan.substring(pan.length() - 4)).toString();
    }

    /**
     * The card behind a request: {PAN or masked PAN, application label, AID}, each possibly null.
     * From the open card number, track 2, secured stripe data (tracks sealed as stubs.cards.CardCodec
     * has them, else its masked number), or the chip
     * data: "Plain" is BER-TLV in hex; "3Des" is hex of a block sealed as stubs.cards.CardCodec
     * has it (what the stand-in readers send). The PAN
     * is taken from tag 5A or 57, the label from 50, the AID from 4F, 84 or 9F06.
     */
    private static String[] card(McaAuthRq rq) {
        String[] r = new String[3];
        MagCardData mag = rq.getMagCardData();
        if (mag != null) {
            if (mag.getCardData() != null && mag.getCardData().getCardNum() != null) {
                r[0] = mag.getCardData().getCardNum();
            } else if (mag.getMagData() != null && mag.getMagData().getMagTrack2() != null) {
                r[0] = mag.getMagData().getMagTrack2().replaceAll("^[^0-9]*", "").split("[=D]")[0];
            } else if (mag.getSecCardData() != null) {
                r[0] = sealedPan(mag.getSecCardData().getEncodedCardData());
                String mask = mag.getSecCardData().getCardNumMask();
                if (r[0] == null && mask != null && mask.matches(".*\\d.*")) {
                    r[0] = mask;
                }
            }
        }
        for (ChipCardData c : rq.getChipCardData()) {
            if (c.getChipData() == null) continue;
            try {
                byte[] data = Tlv.unhex(c.getChipData().trim());
                if ("3Des".equalsIgnoreCase(c.getChipDataType())) {
                    data = CardCodec.open(data);
                }
                tlv(data, 0, data.length, r);
            } catch (Exception e) {
                log("chip data not readable: " + e);
            }
        }
        return r;
    }

    /**
     * The PAN of EncodedCardData holding a sealed track 2 (CardCodec.sealedTrack2, the SPm2 stand-in's)
     * or a swipe's encrypted tracks (CardCodec.trackData, the Vi218 stand-in's); null for any other.
     */
    private static String sealedPan(byte[] encoded) {
        try {
            return encoded == null ? null : CardCodec.fromSealedTrack2(new String(encoded, StandardCharsets.US_ASCII)).pan;
        } catch (RuntimeException otherEncoding) {
            try {
                return CardCodec.fromEncodedCardData(encoded).pan;
            } catch (RuntimeException neither) {
                return null;
            }
        }
    }

    private static void tlv(byte[] d, int pos, int end, String[] r) {
        while (pos < end) {
            if (d[pos] == 0 || d[pos] == (byte) 0xFF) {
                pos++;
                continue;
            }
            int tag = d[pos] & 0xFF;
            boolean constructed = (tag & 0x20) != 0;
            if ((tag & 0x1F) == 0x1F) {
                do {
                    pos++;
                    tag = (tag << 8) | (d[pos] & 0xFF);
                } while ((d[pos] & 0x80) != 0);
            }
            pos++;
            int len = d[pos++] & 0xFF;
            if (len > 0x80) {
                int n = len & 0x7F;
                len = 0;
                for (int i = 0; i < n; i++) len = (len << 8) | (d[pos++] & 0xFF);
            }
            if (pos + len > end) return;
            byte[] v = Arrays.copyOfRange(d, pos, pos + len);
            if (constructed) {
                tlv(d, pos, pos + len, r);
            } else if (tag == 0x5A && r[0] == null) {
                r[0] = Tlv.hex(v).replaceAll("F+$", "");
            } else if (tag == 0x57 && r[0] == null) {
                r[0] = Tlv.hex(v).split("D")[0];
            } else if (tag == 0x50) {
                r[1] = new String(v, StandardCharsets.US_ASCII).trim();
            } else if ((tag == 0x4F || tag == 0x84 || tag == 0x9F06) && r[2] == null) {
                r[2] = Tlv.hex(v);
            }
            pos += len;
        }
    }
}
