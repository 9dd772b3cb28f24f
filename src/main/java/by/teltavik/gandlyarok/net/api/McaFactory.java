/*
 * Builds the MCA message trees that the app sends to the server. Each public generator creates a
 * new MCA and puts one request into one of three wrappers: McaSvcRq for service requests, McaTrnRq
 * for transaction requests or McaInfRq for information requests. It then attaches a header and
 * passes the request name and rqId to logMCARq. Headers come from a small chain:
 * generateBaseMsgHeadRq fills client time, app, system and tracking info, and the public overloads
 * add the rqId and, when needed, reader info whose firmware is read from shared preferences. Every
 * authorization variant starts from generateBaseMcaAuthRq and then adds its card type, chip,
 * stripe and PIN parts. The class keeps only static constants; toRevesalMcaAuthRq changes the MCA
 * it is given, while the other builders return new objects.
 */
package by.teltavik.gandlyarok.net.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import by.teltavik.gandlyarok.net.api.model.AppInf;
import by.teltavik.gandlyarok.net.api.model.CardData;
import by.teltavik.gandlyarok.net.api.model.ChipCardData;
import by.teltavik.gandlyarok.net.api.model.CurAmt;
import by.teltavik.gandlyarok.net.api.model.EMVConfigCheck;
import by.teltavik.gandlyarok.net.api.model.ExecScriptInfo;
import by.teltavik.gandlyarok.net.api.model.HistTrnRec;
import by.teltavik.gandlyarok.net.api.model.MCA;
import by.teltavik.gandlyarok.net.api.model.MagCardData;
import by.teltavik.gandlyarok.net.api.model.MagData;
import by.teltavik.gandlyarok.net.api.model.McaActiveRq;
import by.teltavik.gandlyarok.net.api.model.McaAuthRq;
import by.teltavik.gandlyarok.net.api.model.McaCancelRq;
import by.teltavik.gandlyarok.net.api.model.McaClientSignRq;
import by.teltavik.gandlyarok.net.api.model.McaConfigRq;
import by.teltavik.gandlyarok.net.api.model.McaConfirmRq;
import by.teltavik.gandlyarok.net.api.model.McaCustMsgRq;
import by.teltavik.gandlyarok.net.api.model.McaFileTransferRq;
import by.teltavik.gandlyarok.net.api.model.McaHistRq;
import by.teltavik.gandlyarok.net.api.model.McaInfRq;
import by.teltavik.gandlyarok.net.api.model.McaInjectDevRq;
import by.teltavik.gandlyarok.net.api.model.McaInjectInfRq;
import by.teltavik.gandlyarok.net.api.model.McaPrcTrnRq;
import by.teltavik.gandlyarok.net.api.model.McaRegisterRq;
import by.teltavik.gandlyarok.net.api.model.McaSvcRq;
import by.teltavik.gandlyarok.net.api.model.McaTrnRq;
import by.teltavik.gandlyarok.net.api.model.MsgHeadRq;
import by.teltavik.gandlyarok.net.api.model.MsgInjectHeadRq;
import by.teltavik.gandlyarok.net.api.model.PINData;
import by.teltavik.gandlyarok.net.api.model.PaymentData;
import by.teltavik.gandlyarok.net.api.model.ReaderInf;
import by.teltavik.gandlyarok.net.api.model.SecCardData;
import by.teltavik.gandlyarok.net.api.model.SysInf;
import by.teltavik.gandlyarok.net.api.model.TrackInf;
import by.teltavik.gandlyarok.net.api.model.TrnInf;
import by.teltavik.utils.B;
import by.teltavik.utils.L;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Фабрика для создания структур сообщений для отправки на сервер
 *
 */
public abstract class McaFactory {

    /**
     * Fixed script name put into every ExecScriptInfo built by generateMcaConfigScriptRq; callers
     * supply the state, dataset and details but cannot change this name.
     */
    private static final String SCRIPT_NAME = "Recovery";
    /**
     * Returned by getOSName and copied into every SysInf, so the reported OS name is this literal
     * whatever the device says.
     */
    private static final String osName = "ANDROID";
    /**
     * Expiry that generatePanMcaAuthRq writes when the caller passes a null or empty expiry, so
     * that path never sends an empty expiry.
     */
    private static final String FAKE_EXPIRY = "0000";

    /**
     * @return модель телефона
     */
    public static String getPhoneModel() {
        // Read fresh on each call; generateSysInf puts it in the phone-model field of every
        // header.
        return Build.MODEL;
    }

    /**
     * @return imei аппарата
     */
    @SuppressLint("MissingPermission")
    public static String getPhoneIMEI(Context context) {
        // Stays null if the service lookup or getDeviceId throws, for example a SecurityException
        // when the phone-state permission is missing or on recent Android versions that refuse the
        // call. The catch logs the exception and the method falls through to the placeholder
        // instead of failing.
        String imei = null;
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getDeviceId can also return null, for example on a device without telephony. That
            // case and the exception case end in the same placeholder below.
            imei = telephonyManager.getDeviceId();
        } catch (Exception e) {
            L.e(e);
        }
        // Callers never get null. A missing identifier becomes the literal "IMEI is not
        // available", which is then sent in SysInf in place of an absent field.
        return imei == null ? "IMEI is not available" : imei;
    }

    /**
     * @return прошивка телефона
     */
    public static String getPhoneFirmware() {
        StringBuffer buffer;

        // Joins Build.DISPLAY, Build.HARDWARE and Build.BOARD with single spaces, skipping any
        // empty part, and then upper-cases the whole string. Example: DISPLAY "abc.12", HARDWARE
        // "qcom" and BOARD "" give "ABC.12 QCOM".
        buffer = new StringBuffer(Build.DISPLAY);
        String hardwareInfo = Build.HARDWARE;
        if (hardwareInfo.length() > 0) {
            // A separator is added only when the buffer already holds text, so an empty DISPLAY
            // gives no leading space and an empty HARDWARE gives no double space.
            if (buffer.length() > 0) {
                buffer.append(" ");
            }
            buffer.append(hardwareInfo);
        }
        String boardInfo = Build.BOARD;
        if (boardInfo.length() > 0) {
            if (buffer.length() > 0) {
                buffer.append(" ");
            }
            buffer.append(boardInfo);
        }
        // toUpperCase() with no argument uses the default locale of the device.
        return buffer.toString().toUpperCase();
    }

    /**
     * @return operating system version
     */
    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * @return неповторяющийся идентификор, в виде 2bb33e4b-1836-4880-977e-37265016821c
     */
    public static String generateRqId() {
        // Random type-4 UUID in its 36-character hyphenated form. Every header built by the
        // three-argument generateMsgHeadRq, and therefore by every overload that calls it, gets a
        // new one, as does every header from generateMsgInjectHeadRq.
        return UUID.randomUUID().toString();
    }

    /**
     * для получения SHA-256 хеша полученного из строки
     *
     * @param input строка
     * @return sha-256 значение хеша
     */
    public static String getSha256(String input) {

        try {
            // SHA-256 is a standard algorithm of the Java security providers, so the catch and the
            // null return only run if the provider lacks it; callers must still allow for null.
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.reset();
            // getBytes() uses the platform default charset, which is UTF-8 on Android. A null
            // input throws NullPointerException here, and the catch does not handle it.
            byte[] buffer = input.getBytes();
            md.update(buffer);
            byte[] digest = md.digest();

            // The 32-byte digest is given to B.bytesToHex, and whatever that returns is the
            // method's result.
            return B.bytesToHex(digest);
        } catch (NoSuchAlgorithmException e) {
            L.e(e);
        }
        return null;
    }

    /**
     * @param context context приложения
     * @return сохранённая прошивка устройства vi218
     */
    @Nullable
    public static String getStoredDevFirmware(Context context) {
        // A null context yields null. Both firmware values live in the preferences file
        // "by.teltavik.gandlyarok" opened with MODE_PRIVATE, and they stay null
        // until something stores them.
        if (context == null) return null;
        return context.getSharedPreferences("by.teltavik.gandlyarok", Context.MODE_PRIVATE)
                .getString("vi218FirmwareVersion", null);
    }

    /**
     * Same lookup as getStoredDevFirmware but for the key with the "Full" suffix. Only the
     * generateMcaConfigRq overload that takes a reader type uses it; every other request with
     * reader info uses the short value.
     */
    @Nullable
    public static String getStoredDevFirmwareFull(Context context) {
        if (context == null) return null;
        return context.getSharedPreferences("by.teltavik.gandlyarok", Context.MODE_PRIVATE)
                .getString("vi218FirmwareVersionFull", null);
    }

    /**
     * Stores reader type, serial and firmware exactly as given, nulls included; this is how inject
     * headers end up with a null firmware.
     */
    public static ReaderInf generateReaderInf(String readerType, String readerSerial, String firmware) {
        ReaderInf readerInf = new ReaderInf();
        readerInf.setType(readerType);
        readerInf.setSerialNum(readerSerial);
        readerInf.setFirmware(firmware);
        return readerInf;
    }

    /**
     * Name and version come from the BuildConfig generated for the build, and the organisation is
     * a fixed literal; every header gets its own new AppInf from here.
     */
    public static AppInf generateAppInf() {
        AppInf appInf = new AppInf();
        appInf.setName(BuildConfig.apiName);
        appInf.setOrg("Sample Vendor");
        appInf.setVer(BuildConfig.VERSION_NAME);
        return appInf;
    }

    /**
     * The context is used only for the IMEI. With a null context, as from generateMsgInjectHeadRq,
     * the IMEI field is left unset, while model, firmware, OS name and OS version are always
     * filled.
     */
    public static SysInf generateSysInf(Context context) {
        SysInf sysInf = new SysInf();
        sysInf.setPhoneModel(McaFactory.getPhoneModel());
        sysInf.setPhoneFirmware(McaFactory.getPhoneFirmware());
        sysInf.setOSName(McaFactory.getOSName());
        sysInf.setOSVer(McaFactory.getOSVersion());
        if (context != null) sysInf.setPhoneIMEI(McaFactory.getPhoneIMEI(context));
        return sysInf;
    }

    /**
     * Both values are stored unchanged. Several callers pass an msisdn into sourceID and a code
     * into msisdn, so what these fields hold depends on the call site.
     */
    @NonNull
    public static TrackInf generateTrackInf(String sourceID, String msisdn) {
        TrackInf trackInf = new TrackInf();
        trackInf.setSourceId(sourceID);
        trackInf.setPhoneNum(msisdn);
        return trackInf;
    }

    //<editor-fold desc="Сообщения для генерации служебных запросов">

    public static MsgInjectHeadRq generateMsgInjectHeadRq(String readerType, String readerSerial, String firmware) {
        // Inject headers differ from MsgHeadRq in four ways: they use the fixed source id
        // "INJ00001", carry no TrackInf, always carry reader info, and build SysInf without a
        // context, so no IMEI is sent. The rqId and the client time, formatted by
        // SocketManager.DF, are taken at the moment of the call.
        MsgInjectHeadRq msgInjectHeadRq;
        msgInjectHeadRq = new MsgInjectHeadRq();
        msgInjectHeadRq.setRqId(McaFactory.generateRqId());
        msgInjectHeadRq.setClientDt(SocketManager.DF.format(new Date()));
        msgInjectHeadRq.setSourceId("INJ00001");
        msgInjectHeadRq.setReaderInf(generateReaderInf(readerType, readerSerial, firmware));
        msgInjectHeadRq.setAppInf(generateAppInf());
        msgInjectHeadRq.setSysInf(generateSysInf(null));
        return msgInjectHeadRq;
    }

    /**
     * Overload for repeats: the caller's rqId replaces a generated one, so a resent request can
     * carry the id of the earlier one.
     */
    public static MsgHeadRq generateMsgHeadRq(Context context, String sourceID, String msisdn, String rqId) {
        MsgHeadRq msgHeadRq = generateBaseMsgHeadRq(context, sourceID, msisdn);
        msgHeadRq.setRqId(rqId);
        return msgHeadRq;
    }

    /**
     * Normal path: the same base header with a new rqId from generateRqId.
     */
    public static MsgHeadRq generateMsgHeadRq(Context context, String sourceID, String msisdn) {

        MsgHeadRq msgHeadRq = generateBaseMsgHeadRq(context, sourceID, msisdn);
        msgHeadRq.setRqId(generateRqId());
        return msgHeadRq;
    }

    /**
     * Fills everything except rqId and reader info. The rqId is left to the calling overload, so a
     * header returned straight from here would have no id. The client time comes from new Date()
     * formatted by SocketManager.DF.
     */
    private static MsgHeadRq generateBaseMsgHeadRq(Context context, String sourceID, String msisdn) {
        MsgHeadRq msgHeadRq;
        msgHeadRq = new MsgHeadRq();
        msgHeadRq.setClientDt(SocketManager.DF.format(new Date()));
        msgHeadRq.setAppInf(generateAppInf());
        msgHeadRq.setSysInf(generateSysInf(context));
        TrackInf trackInf = generateTrackInf(sourceID, msisdn);
        msgHeadRq.setTrackInf(trackInf);
        return msgHeadRq;
    }

    /**
     * Adds reader info to a header that already has a new rqId; the firmware comes from
     * getStoredDevFirmware. With a null context, both the IMEI and the firmware are null.
     * Authorization, purchase processing and config-script requests use this overload.
     */
    public static MsgHeadRq generateMsgHeadRq(Context context, String readerType, String readerSerial, String sourceID, String msisdn) {
        MsgHeadRq msgHeadRq = generateMsgHeadRq(context, sourceID, msisdn);
        msgHeadRq.setReaderInf(generateReaderInf(readerType, readerSerial, getStoredDevFirmware(context)));
        return msgHeadRq;
    }

    //</editor-fold>

    //<editor-fold desc="Создание служебных запросов">

    public static MCA generateMcaActiveRq(Context context, String msisdn, String code) {
        // The activation request goes inside McaSvcRq. Its header has the fixed tracking source id
        // "INACTIVE" with code in the phone-number slot, and msisdn is sent as the contract id.
        MCA mca = new MCA();
        McaSvcRq mcaSvcRq = new McaSvcRq();

        McaActiveRq mcaActiveRq = new McaActiveRq();
        MsgHeadRq msgHeadRq = generateMsgHeadRq(context, "INACTIVE", code);
        mcaActiveRq.setMsgHeadRq(msgHeadRq);
        mcaActiveRq.setContractId(msisdn);

        mcaSvcRq.setMcaActiveRq(mcaActiveRq);
        mca.setMcaSvcRq(mcaSvcRq);

        // Logs the rqId that was just generated for this header, so the log line names the exact
        // request sent.
        logMCARq("generateMcaActiveRq", mcaActiveRq.getMsgHeadRq().getRqId());

        return mca;
    }

    /**
     * Формирует сообщение для повторной отправки смс
     *
     * @param context       context приложения
     * @param rqId          идентификатор запроса
     * @param resendSmsFlag true, чтобы указать причину "ResendSms"
     * @return структура запроса
     */
    public static MCA generateMcaResendSmsRq(Context context, String msisdn, String code, String rqId, boolean resendSmsFlag) {
        MCA mca;
        McaSvcRq mcaSvcRq;

        // Same structure as generateMcaActiveRq, but the header carries the caller's rqId rather
        // than a new one. When resendSmsFlag is false, no msgReason is set.
        mca = new MCA();
        mcaSvcRq = new McaSvcRq();

        McaActiveRq mcaActiveRq = new McaActiveRq();
        MsgHeadRq msgHeadRq = generateMsgHeadRq(context, "INACTIVE", code, rqId);
        mcaActiveRq.setMsgHeadRq(msgHeadRq);
        mcaActiveRq.setContractId(msisdn);
        if (resendSmsFlag) mcaActiveRq.setMsgReason("ResendSms");

        mcaSvcRq.setMcaActiveRq(mcaActiveRq);
        mca.setMcaSvcRq(mcaSvcRq);

        logMCARq("generateMcaResendSmsRq", mcaActiveRq.getMsgHeadRq().getRqId());

        return mca;
    }

    public static MCA generateMcaRegisterRq(Context context, String msisdn, String code, String confirmCode, String password) {
        MCA mca;
        McaSvcRq mcaSvcRq;

        // msisdn fills the tracking source id and code fills its phone number, following the
        // parameter order of generateMsgHeadRq(context, sourceID, msisdn). confirmCode and the
        // password are stored exactly as passed.
        mca = new MCA();
        mcaSvcRq = new McaSvcRq();

        McaRegisterRq mcaRegisterRq = new McaRegisterRq();
        MsgHeadRq msgHeadRq = generateMsgHeadRq(context, msisdn, code);
        mcaRegisterRq.setMsgHeadRq(msgHeadRq);
        mcaRegisterRq.setConfirmCode(confirmCode);
        mcaRegisterRq.setClientPsw(password);
        // todo: получить PublicKeyData
        mcaRegisterRq.setPublicKeyData("PUBLIC_KEY".getBytes());

        mcaSvcRq.setMcaRegisterRq(mcaRegisterRq);
        mca.setMcaSvcRq(mcaSvcRq);

        logMCARq("generateMcaRegisterRq", mcaRegisterRq.getMsgHeadRq().getRqId());

        return mca;
    }


    /**
     * Forwards to the full overload with onScreenCheck set to "0", and that value ends up as the
     * card-range check.
     */
    @Deprecated
    public static MCA generateMcaConfigRq(Context context, String msisdn, String code, String pswHash, EMVConfigCheck emvConfigCheck, String currencyListCheck) {
        return generateMcaConfigRq(context, msisdn, code, pswHash, emvConfigCheck, "0", currencyListCheck);
    }

    public static MCA generateMcaConfigRq(Context context, String msisdn, String code, String pswHash, EMVConfigCheck emvConfigCheck, String onScreenCheck, String currencyListCheck) {
        MCA mca;
        McaSvcRq mcaSvcRq;

        // Configuration request without reader info. onScreenCheck is stored in the card-range
        // check field, since McaConfigRq has no field of its own for it. Null arguments are stored
        // as null.
        mca = new MCA();
        mcaSvcRq = new McaSvcRq();

        McaConfigRq mcaConfigRq = new McaConfigRq();
        MsgHeadRq msgHeadRq = generateMsgHeadRq(context, msisdn, code);
        mcaConfigRq.setMsgHeadRq(msgHeadRq);
        mcaConfigRq.setPswHash(pswHash);
        mcaConfigRq.setEMVConfigCheck(emvConfigCheck);
        mcaConfigRq.setCardRangeCheck(onScreenCheck);

        mcaConfigRq.setCurrencyListCheck(currencyListCheck);

        mcaSvcRq.setMcaConfigRq(mcaConfigRq);
        mca.setMcaSvcRq(mcaSvcRq);

        logMCARq("generateMcaConfigRq", mcaConfigRq.getMsgHeadRq().getRqId());

        return mca;
    }


    public static MCA generateMcaConfigRq(Context context, String readerType, String readerSerial, String msisdn, String code, String pswHash, EMVConfigCheck emvConfigCheck, String onscreenCheck, String currencyListCheck) {
        MCA mca;
        McaSvcRq mcaSvcRq;

        // Differs from the overload above only by attaching reader info. That reader info uses the
        // stored full firmware string, not the short one that every other request with a reader
        // sends.
        mca = new MCA();
        mcaSvcRq = new McaSvcRq();

        McaConfigRq mcaConfigRq = new McaConfigRq();
        MsgHeadRq msgHeadRq = generateMsgHeadRq(context, msisdn, code);
        msgHeadRq.setReaderInf(generateReaderInf(readerType, readerSerial, getStoredDevFirmwareFull(context)));
        mcaConfigRq.setMsgHeadRq(msgHeadRq);
        mcaConfigRq.setPswHash(pswHash);
        mcaConfigRq.setEMVConfigCheck(emvConfigCheck);
        mcaConfigRq.setCardRangeCheck(onscreenCheck);

        mcaConfigRq.setCurrencyListCheck(currencyListCheck);

        mcaSvcRq.setMcaConfigRq(mcaConfigRq);
        mca.setMcaSvcRq(mcaSvcRq);

        logMCARq("generateMcaConfigRq", mcaConfigRq.getMsgHeadRq().getRqId());

        return mca;
    }


    /**
     * Файловая трансмиссия
     */
    public static MCA generateMcaFileTransferRq(Context context, String readerType, String readerSerial, String msisdn, String code) {
        MCA mca;
        McaSvcRq mcaSvcRq;

        // The file-transfer reason is always "GetApp". The reader info carries the short stored
        // firmware and, like the header, is built on every call.
        mca = new MCA();
        mcaSvcRq = new McaSvcRq();

        McaFileTransferRq mcaFileTransferRq = new McaFileTransferRq();
        MsgHeadRq msgHeadRq = generateMsgHeadRq(context, msisdn, code);
        msgHeadRq.setReaderInf(generateReaderInf(readerType, readerSerial, getStoredDevFirmware(context)));
        mcaFileTransferRq.setMsgHeadRq(msgHeadRq);
        mcaFileTransferRq.setFileTransferReason("GetApp");

        mcaSvcRq.setMcaFileTransferRq(mcaFileTransferRq);
        mca.setMcaSvcRq(mcaSvcRq);

        logMCARq("generateMcaConfigRq", mcaFileTransferRq.getMsgHeadRq().getRqId());

        return mca;
    }

    public static MCA generateMcaConfigScriptRq(Context context, String readerType, String readerSerial, String msisdn, String code,
                                                String configReason, String execState, String scriptDataset, String execDetails) {
        MCA mca;
        McaSvcRq mcaSvcRq;

        // Reports the outcome of a script run inside a configuration request. configReason goes on
        // the request itself, and state, dataset and details go into ExecScriptInfo under the
        // fixed script name. The header comes from the five-argument generateMsgHeadRq, so the
        // reader info uses the short firmware. The password hash and the EMV, card-range and
        // currency checks are left unset.
        mca = new MCA();
        mcaSvcRq = new McaSvcRq();

        McaConfigRq mcaConfigRq = new McaConfigRq();
        MsgHeadRq msgHeadRq = generateMsgHeadRq(context, readerType, readerSerial, msisdn, code);
        mcaConfigRq.setMsgHeadRq(msgHeadRq);
        mcaConfigRq.setConfigReason(configReason);
        ExecScriptInfo execScriptInfo = new ExecScriptInfo();
        execScriptInfo.setScriptName(SCRIPT_NAME);
        execScriptInfo.setExecState(execState);
        execScriptInfo.setScriptDataset(scriptDataset);
        execScriptInfo.setExecDetails(execDetails);
        mcaConfigRq.setExecScriptInfo(execScriptInfo);

        mcaSvcRq.setMcaConfigRq(mcaConfigRq);
        mca.setMcaSvcRq(mcaSvcRq);

        logMCARq("generateMcaConfigRq", mcaConfigRq.getMsgHeadRq().getRqId());

        return mca;
    }


    //</editor-fold>

    //<editor-fold desc="Создание основных запросов">

    public static MCA generateIC3DesMcaAuthRq(Context context, String readerType, String readerSerial, String msisdn, String code,
                                              String amt, String curCode, String purpose, String phoneNumMask, String counter, String s3Desdouble, String extendedCardData, boolean contactless) {
        // The base gives a Purchase authorization with header, reader info and amount; this
        // variant adds a card type of "Cless" when contactless is true and "Chip" otherwise.
        MCA mca = generateBaseMcaAuthRq(context, readerType, readerSerial, msisdn, code, amt, curCode, purpose, phoneNumMask, counter);
        McaAuthRq mcaAuthRq = mca.getMcaTrnRq().getMcaAuthRq();
        //тип карты
        mcaAuthRq.setCardType(contactless ? "Cless" : "Chip");
        // Appends to the list returned by getChipCardData, so this relies on a fresh McaAuthRq
        // already holding a list; the base builder never sets one.
        List<ChipCardData> chipCardDataList = mcaAuthRq.getChipCardData();

        //первый блок данных чипа
        ChipCardData s3Desdouble1 = new ChipCardData();
        // Two entries, both typed "3Des", are appended in a fixed order: s3Desdouble first, then
        // extendedCardData. Swapping them changes the order in which the receiver gets the blocks.
        s3Desdouble1.setChipDataType("3Des");
        s3Desdouble1.setChipData(s3Desdouble);
        chipCardDataList.add(s3Desdouble1);

        //второй блок данных чипа
        ChipCardData s3Desdouble2 = new ChipCardData();
        s3Desdouble2.setChipDataType("3Des");
        s3Desdouble2.setChipData(extendedCardData);
        chipCardDataList.add(s3Desdouble2);

        logMCARq("generateMcaAuthRq", mcaAuthRq.getMsgHeadRq().getRqId());

        return mca;
    }

    public static MCA generateICPlainWitchStripeMcaAuthRq(Context context, String readerType, String readerSerial, String msisdn,
                                                          String code, String amt, String curCode, String purpose, String phoneNumMask, String counter,
                                                          String iCcData, String pinBlockData, String cardExpiry, byte[] encodedCardData, boolean contactless, boolean clessFull) {
        MCA mca = generateBaseMcaAuthRq(context, readerType, readerSerial, msisdn, code, amt, curCode, purpose, phoneNumMask, counter);
        McaAuthRq mcaAuthRq = mca.getMcaTrnRq().getMcaAuthRq();

        // Card type choice: contactless false gives "Chip" whatever clessFull is; contactless true
        // with clessFull true gives "Cless"; contactless true with clessFull false gives
        // "ClessMsd".
        mcaAuthRq.setCardType(contactless ? (clessFull ? "Cless" : "ClessMsd") : "Chip");


        // Plain chip data is added for "Chip" and "Cless" only. A "ClessMsd" request carries just
        // the encoded card data set below.
        if (!contactless || clessFull) {
            List<ChipCardData> chipCardDataList = mcaAuthRq.getChipCardData();
            ChipCardData chipCardData = new ChipCardData();
            chipCardData.setChipDataType("Plain");
            chipCardData.setChipData(iCcData);
            chipCardDataList.add(chipCardData);
        }

        MagCardData magCardData = new MagCardData();
        // The encoded card data is always wrapped in a 3DES SecCardData on this path, whatever the
        // card type.
        magCardData.setSecType("3DES");

        SecCardData secCardData = new SecCardData();
        secCardData.setEncodedCardData(encodedCardData);
        secCardData.setCardNumMask(cardExpiry);
        magCardData.setSecCardData(secCardData);

        mcaAuthRq.setMagCardData(magCardData);

        // The PIN section is added only when a PIN block was supplied; a null pinBlockData leaves
        // PINData unset. The format is always "PIN3DesISO0".
        if (pinBlockData != null) {
            PINData pinData = new PINData();
            pinData.setPINBlockData(pinBlockData);
            pinData.setPINFormat("PIN3DesISO0");
            mcaAuthRq.setPINData(pinData);
        }
        logMCARq("generateMcaAuthRq", mcaAuthRq.getMsgHeadRq().getRqId());

        return mca;
    }


    public static MCA generateStripeMcaAuthRq(Context context, String readerType, String readerSerial, String msisdn, String code, String amt, String curCode, String purpose, String phoneNumMask,
                                              String counter, byte[] encodedCardData, String cardExpiry, String pinBlockData, boolean likeOpen, boolean likeStripe) {

        MCA mca = generateBaseMcaAuthRq(context, readerType, readerSerial, msisdn, code, amt, curCode, purpose, phoneNumMask, counter);
        McaAuthRq mcaAuthRq = mca.getMcaTrnRq().getMcaAuthRq();
        // likeStripe true gives card type "Fallback"; false gives "Stripe".
        mcaAuthRq.setCardType(likeStripe ? "Fallback" : "Stripe");

        MagCardData magCardData = new MagCardData();

        // Open mode turns the bytes into track-2 text with the default charset and sets no
        // SecCardData; otherwise the bytes go unchanged into a 3DES SecCardData. A null
        // encodedCardData throws in open mode, because new String(null) fails.
        if (likeOpen) {
            magCardData.setSecType("Open");
            MagData magData = new MagData();
            magData.setMagTrack2(new String(encodedCardData));
            magCardData.setMagData(magData);
        } else {
            magCardData.setSecType("3DES");

            SecCardData secCardData = new SecCardData();
            secCardData.setEncodedCardData(encodedCardData);
            secCardData.setCardNumMask(cardExpiry);
            magCardData.setSecCardData(secCardData);
        }
        mcaAuthRq.setMagCardData(magCardData);

        // Same PIN rule as the chip path: added only for a non-null block, always in format
        // "PIN3DesISO0".
        if (pinBlockData != null) {
            PINData pinData = new PINData();
            pinData.setPINBlockData(pinBlockData);
            pinData.setPINFormat("PIN3DesISO0");
            mcaAuthRq.setPINData(pinData);
        }

        logMCARq("generateMcaAuthRq", mcaAuthRq.getMsgHeadRq().getRqId());

        return mca;
    }

    @Deprecated
    public static MCA generateTestStripeMcaAuthRq(Context context, String readerType, String readerSerial, String msisdn, String code, String amt, String curCode, String purpose, String phoneNumMask,
                                                  String counter, byte[] encodedCardData, String cardExpiry, String pinBlockData, boolean likeOpen, boolean likeStripe) {

        // Hands a warning text plus L.trace() to L.e on every call. The card number, expiry and
        // PIN block are fixed literals. encodedCardData, cardExpiry, pinBlockData, likeOpen and
        // likeStripe are never read, no card type is set and logMCARq is not called.
        String s = "WARNING: TEST CODE IS USING!\n";
        L.e(s + L.trace());
        MCA mca = generateBaseMcaAuthRq(context, readerType, readerSerial, msisdn, code, amt, curCode, purpose, phoneNumMask, counter);
        McaAuthRq mcaAuthRq = mca.getMcaTrnRq().getMcaAuthRq();
        MagCardData magCardData = new MagCardData();
        magCardData.setSecType("Open");

        CardData cardData = new CardData();
        cardData.setCardNum("5555450186654658");
        cardData.setExpDate("2003");
        magCardData.setCardData(cardData);
        mcaAuthRq.setMagCardData(magCardData);

        PINData pinData = new PINData();
        pinData.setPINBlockData("DB8448B7AB720FD7");
        pinData.setPINFormat("PIN3DesISO0");
        mcaAuthRq.setPINData(pinData);

        return mca;
    }

    public static MCA generateVoucherMcaAuthRq(Context context, String readerType, String readerSerial, String msisdn, String code,
                                               String amt, String curCode, String purpose, String phoneNumMask, String counter) {
        // A voucher authorization carries only the base purchase fields plus card type "Voucher";
        // there is no card, chip or PIN data.
        MCA mca = McaFactory.generateBaseMcaAuthRq(context, readerType, readerSerial, msisdn, code, amt, curCode, purpose, phoneNumMask, counter);

        McaAuthRq mcaAuthRq = mca.getMcaTrnRq().getMcaAuthRq();
        //тип карты
        mcaAuthRq.setCardType("Voucher");

        logMCARq("generateMcaAuthRq", mcaAuthRq.getMsgHeadRq().getRqId());

        return mca;
    }

    public static MCA generateTestPanMcaAuthRq(Context context, String readerType, String readerSerial, String msisdn,
                                               String code, String amt, String curCode, String purpose, String phoneNumMask,
                                               String counter, String cardNum, String cardExpiry) {
        MCA mca = generateBaseMcaAuthRq(context, readerType, readerSerial, msisdn, code, amt, curCode, purpose, phoneNumMask, counter);
        // cardNum chooses between two fixed test cards. A value ending in "4443" sets altTestCard
        // and picks the first literal of each ternary below; any other value picks the second. A
        // null cardNum throws here.
        boolean altTestCard = cardNum.endsWith("4443");

        McaAuthRq mcaAuthRq = mca.getMcaTrnRq().getMcaAuthRq();
        MagCardData magCardData = new MagCardData();
        magCardData.setSecType("Open");

        CardData cardData = new CardData();
        cardData.setCardNum(altTestCard ? "5555450186654658" : "5555450138824961");
        // The expiry is a fixed literal and cardExpiry is never read. No card type is set and
        // logMCARq is not called for this request.
        cardData.setExpDate("2003");
        magCardData.setCardData(cardData);
        mcaAuthRq.setMagCardData(magCardData);

        PINData pinData = new PINData();
        pinData.setPINBlockData(altTestCard ? "1C6315CEEC22790B" : "73A74E467E073469");
        pinData.setPINFormat("PIN3DesISO0");
        mcaAuthRq.setPINData(pinData);

        return mca;
    }

    public static MCA generatePanMcaAuthRq(Context context, String readerType, String readerSerial, String msisdn,
                                           String code, String amt, String curCode, String purpose, String phoneNumMask,
                                           String counter, String cardNum, String cardExpiry) {
        MCA mca = generateBaseMcaAuthRq(context, readerType, readerSerial, msisdn, code, amt, curCode, purpose, phoneNumMask, counter);

        McaAuthRq mcaAuthRq = mca.getMcaTrnRq().getMcaAuthRq();
        MagCardData magCardData = new MagCardData();
        // Manually entered card sent in open form; the card number is stored as given, with no
        // length or format check.
        magCardData.setSecType("Open");

        CardData cardData = new CardData();
        cardData.setCardNum(cardNum);
        // Example: null or "" becomes "0000". A string of spaces has a length above zero, so it
        // passes through unchanged.
        if (cardExpiry == null || cardExpiry.length() <= 0) {
            cardExpiry = FAKE_EXPIRY;
        }
        cardData.setExpDate(cardExpiry);
        magCardData.setCardData(cardData);
        mcaAuthRq.setMagCardData(magCardData);

        logMCARq("generateMcaAuthRq", mcaAuthRq.getMsgHeadRq().getRqId());

        return mca;
    }


    /**
     * Common core of every authorization. The header comes from the five-argument
     * generateMsgHeadRq, so it has a new rqId and reader info with the short firmware. msgReason
     * is "Original" and the type is "Purchase". Counter, purpose, phone mask, amount and currency
     * are stored as the given strings, with no parsing or checks. Callers fetch the request back
     * through mca.getMcaTrnRq().getMcaAuthRq() and add the card parts.
     */
    @NonNull
    private static MCA generateBaseMcaAuthRq(Context context, String readerType, String readerSerial, String msisdn, String code,
                                             String amt, String curCode, String purpose, String phoneNumMask, String counter) {
        MCA mca = new MCA();
        McaTrnRq mcaTrnRq = new McaTrnRq();
        McaAuthRq mcaAuthRq = new McaAuthRq();
        MsgHeadRq msgHeadRq = generateMsgHeadRq(context, readerType, readerSerial, msisdn, code);
        mcaAuthRq.setMsgHeadRq(msgHeadRq);
        mcaAuthRq.setMsgReason("Original"); //always for new transactions

        TrnInf trnInf = new TrnInf();
        trnInf.setTrnType("Purchase");
        trnInf.setTrnCounter(counter);
        trnInf.setPurpose(purpose);
        trnInf.setClientPhone(phoneNumMask);

        CurAmt curAmt = new CurAmt();
        curAmt.setAmt(amt);
        curAmt.setCurCode(curCode);
        trnInf.setCurAmt(curAmt);

        mcaAuthRq.setTrnInf(trnInf);
        mcaTrnRq.setMcaAuthRq(mcaAuthRq);

        mca.setMcaTrnRq(mcaTrnRq);
        return mca;
    }

    public static MCA toRevesalMcaAuthRq(MCA mca, HistTrnRec trn) {
        // Rewrites an already built authorization in place and returns the same object. Header,
        // rqId, counter, card type, card data and msgReason "Original" are kept, while purpose and
        // client phone are cleared. The amount comes from the history record and the reversed
        // transaction number from its server transaction number. Throws NullPointerException if
        // mca holds no McaAuthRq with TrnInf, or if trn lacks TrnInf or TrnSrvInf.
        TrnInf trnInf = mca.getMcaTrnRq().getMcaAuthRq().getTrnInf();
        trnInf.setTrnType("Reversal");
        trnInf.setPurpose(null);
        trnInf.setClientPhone(null);
        trnInf.setCurAmt(trn.getTrnInf().getCurAmt());
        trnInf.setRevTrnNum(trn.getTrnSrvInf().getSrvTrnNum());
        return mca;
    }

    public static MCA generateMcaCancelRq(Context context, String msisdn, String code, String readerType, String readerSerial, String originalRqId) {
        // Forwards with no chip data, so the cancel request has no ChipCardData.
        return generateMcaCancelRq(context, msisdn, code, readerType, readerSerial, originalRqId, null);
    }

    public static MCA generateMcaCancelRq(Context context, String msisdn, String code, String readerType, String readerSerial, String originalRqId, String iCcData) {
        MCA mca;
        McaTrnRq mcaTrnRq;

        mca = new MCA();
        mcaTrnRq = new McaTrnRq();

        // The cancelled request is identified only by originalRqId; this request gets its own new
        // rqId. The reason is always "CustomerCancel". When iCcData is present, it is sent as a
        // single "Plain" ChipCardData object, not as a list.
        McaCancelRq mcaCancelRq = new McaCancelRq();
        MsgHeadRq msgHeadRq = generateMsgHeadRq(context, msisdn, code);
        msgHeadRq.setReaderInf(generateReaderInf(readerType, readerSerial, getStoredDevFirmware(context)));
        mcaCancelRq.setMsgHeadRq(msgHeadRq);
        mcaCancelRq.setOrigRqId(originalRqId);
        mcaCancelRq.setCancelReason("CustomerCancel");
        if (iCcData != null) {
            ChipCardData chipData = new ChipCardData();
            chipData.setChipDataType("Plain");
            chipData.setChipData(iCcData);
            mcaCancelRq.setChipCardData(chipData);
        }

        mcaTrnRq.setMcaCancelRq(mcaCancelRq);

        mca.setMcaTrnRq(mcaTrnRq);

        logMCARq("generateMcaCancelRq", mcaCancelRq.getMsgHeadRq().getRqId());

        return mca;
    }

    public static MCA generateMcaConfirmRq(Context context, String msisdn, String code, String readerType, String readerSerial, String originalRqId) {
        // Uses "00000" as the confirm code.
        return generateMcaConfirmRq(context, msisdn, code, readerType, readerSerial, originalRqId, "00000");
    }

    public static MCA generateMcaConfirmRq(Context context, String msisdn, String code, String readerType,
                                           String readerSerial, String originalRqId, String confirmCode) {
        // Forwards with null payment data.
        return generateMcaConfirmRq(context, msisdn, code, readerType, readerSerial, originalRqId, confirmCode, null);
    }

    public static MCA generateMcaConfirmRq(Context context, String msisdn, String code, String readerType,
                                           String readerSerial, String originalRqId, String confirmCode, PaymentData paymentData) {
        MCA mca;
        McaTrnRq mcaTrnRq;

        mca = new MCA();
        mcaTrnRq = new McaTrnRq();

        // Refers to the earlier request through origRqId while carrying its own new rqId.
        // confirmCode and paymentData are stored as passed, so null payment data stays null.
        McaConfirmRq mcaConfirmRq = new McaConfirmRq();
        MsgHeadRq msgHeadRq = generateMsgHeadRq(context, msisdn, code);
        msgHeadRq.setReaderInf(generateReaderInf(readerType, readerSerial, getStoredDevFirmware(context)));
        mcaConfirmRq.setMsgHeadRq(msgHeadRq);
        mcaConfirmRq.setOrigRqId(originalRqId);
        mcaConfirmRq.setConfirmCode(confirmCode);
        mcaConfirmRq.setPaymentData(paymentData);

        mcaTrnRq.setMcaConfirmRq(mcaConfirmRq);

        mca.setMcaTrnRq(mcaTrnRq);

        logMCARq("generateMcaConfirmRq", mcaConfirmRq.getMsgHeadRq().getRqId());

        return mca;
    }

    public static MCA generateMcaClientSignRq(Context context, String msisdn, String code, String readerType, String readerSerial, String originalRqId) {
        MCA mca;
        McaTrnRq mcaTrnRq;

        mca = new MCA();
        mcaTrnRq = new McaTrnRq();

        // Carries only the header with reader info and the original request id; no signature
        // content is set here.
        McaClientSignRq mcaClientSignRq = new McaClientSignRq();
        MsgHeadRq msgHeadRq = generateMsgHeadRq(context, msisdn, code);
        msgHeadRq.setReaderInf(generateReaderInf(readerType, readerSerial, getStoredDevFirmware(context)));
        mcaClientSignRq.setMsgHeadRq(msgHeadRq);
        mcaClientSignRq.setOrigRqId(originalRqId);

        mcaTrnRq.setMcaClientSignRq(mcaClientSignRq);

        mca.setMcaTrnRq(mcaTrnRq);

        logMCARq("generateMcaClientSignRq", mcaClientSignRq.getMsgHeadRq().getRqId());

        return mca;
    }

    public static MCA generateMcaHistRq(Context context, String msisdn, String code) {
        // Null dates mean neither history bound is set.
        return generateMcaHistRq(context, msisdn, code, null, null);
    }

    public static MCA generateMcaHistRq(Context context, String msisdn, String code, String startHistDate, String endHistDate) {
        MCA mca;
        McaInfRq mcaInfRq;

        mca = new MCA();
        mcaInfRq = new McaInfRq();

        // History request wrapped in McaInfRq, with no reader info. Dates are stored as the given
        // strings, with no parsing or range check.
        McaHistRq mcaHistRq = new McaHistRq();
        MsgHeadRq msgHeadRq = generateMsgHeadRq(context, msisdn, code);
        mcaHistRq.setMsgHeadRq(msgHeadRq);
        mcaHistRq.setStartHistDate(startHistDate);
        mcaHistRq.setEndHistDate(endHistDate);

        mcaInfRq.setMcaHistRq(mcaHistRq);

        mca.setMcaInfRq(mcaInfRq);

        logMCARq("generateMcaHistRq", mcaHistRq.getMsgHeadRq().getRqId());

        return mca;
    }


    /**
     * Формирует запрос с пользовательским сообщением
     */
    public static MCA generateMcaCustMsgRq(Context context, String msisdn, String code, String customMessage) {
        MCA mca;
        McaInfRq mcaInfRq;

        mca = new MCA();
        mcaInfRq = new McaInfRq();

        // The custom message text is stored as given. The header has no reader info.
        McaCustMsgRq mcaCustMsgRq = new McaCustMsgRq();
        MsgHeadRq msgHeadRq = generateMsgHeadRq(context, msisdn, code);
        mcaCustMsgRq.setMsgHeadRq(msgHeadRq);
        mcaCustMsgRq.setCustMsgText(customMessage);

        mcaInfRq.setMcaCustMsgRq(mcaCustMsgRq);

        mca.setMcaInfRq(mcaInfRq);

        logMCARq("generateMcaCustMsgRq", mcaCustMsgRq.getMsgHeadRq().getRqId());

        return mca;
    }


    public static MCA generateMcaInjectDevMasterPlain(String readerType, String readerSerial) {
        // Builds the generic inject request (EMK transfer, 3DESTriple key) and then overwrites two
        // fields. The result has purpose "Master", key type "3DESDouble", transfer type "Plain"
        // and check type "KCV".
        MCA mca = generateMcaInjectDev(readerType, readerSerial, "Master");
        mca.getMcaSvcRq().getMcaInjectDevRq().setKeyTransferType("Plain");
        mca.getMcaSvcRq().getMcaInjectDevRq().setKeyType("3DESDouble");
        return mca;
    }

    public static MCA generateMcaInjectDevMaster(String readerType, String readerSerial) {
        // Master key with the defaults: 3DESTriple key type, EMK transfer and KCV check.
        return generateMcaInjectDev(readerType, readerSerial, "Master");
    }

    public static MCA generateMcaInjectDevStripe(String readerType, String readerSerial) {
        return generateMcaInjectDev(readerType, readerSerial, "Stripe");
    }

    public static MCA generateMcaInjectDevPIN(String readerType, String readerSerial) {
        return generateMcaInjectDev(readerType, readerSerial, "PIN");
    }

    public static MCA generateMcaInjectDevPIN16byte(String readerType, String readerSerial) {
        // PIN key with "3DESDouble" in place of the default "3DESTriple".
        return generateMcaInjectDev(readerType, readerSerial, "PIN", "3DESDouble");
    }


    public static MCA generateMcaInjectDev(String readerType, String readerSerial, String keyPurpose) {
        // Default key type is "3DESTriple".
        return generateMcaInjectDev(readerType, readerSerial, keyPurpose, "3DESTriple");
    }

    public static MCA generateMcaInjectDev(String readerType, String readerSerial, String keyPurpose, String keyType) {
        MCA mca;
        McaSvcRq mcaSvcRq;

        mca = new MCA();
        mcaSvcRq = new McaSvcRq();

        McaInjectDevRq mcaInjectDevRq = new McaInjectDevRq();
        // Inject requests take no context, so the header has a null firmware and no IMEI. The
        // check type is always "KCV" and the transfer type is "EMK" unless the caller overwrites
        // them afterwards, as generateMcaInjectDevMasterPlain does.
        MsgInjectHeadRq msgInjectHeadRq = generateMsgInjectHeadRq(readerType, readerSerial, null);
        mcaInjectDevRq.setMsgInjectHeadRq(msgInjectHeadRq);
        mcaInjectDevRq.setKeyType(keyType);
        mcaInjectDevRq.setKeyPurpose(keyPurpose);
        mcaInjectDevRq.setKeyCheckType("KCV");
        mcaInjectDevRq.setKeyTransferType("EMK");
        mcaSvcRq.setMcaInjectDevRq(mcaInjectDevRq);
        mca.setMcaSvcRq(mcaSvcRq);

        // Passes the literal "not define" as the id, so this log line shows that text rather than
        // the header's rqId.
        logMCARq("generateMcaInjectDev", "not define");

        return mca;
    }

    public static MCA generateMcaInjectInf(String readerType, String readerSerial, String injectRqId) {
        MCA mca;
        McaSvcRq mcaSvcRq;

        mca = new MCA();
        mcaSvcRq = new McaSvcRq();

        McaInjectInfRq mcaInjectInfRq = new McaInjectInfRq();
        MsgInjectHeadRq msgInjectHeadRq = generateMsgInjectHeadRq(readerType, readerSerial, null);
        mcaInjectInfRq.setMsgInjectHeadRq(msgInjectHeadRq);
        // injectRqId links this report to an earlier inject request. The status is always
        // "Success"; no other status is built here.
        mcaInjectInfRq.setInjectRqId(injectRqId);
        mcaInjectInfRq.setInjectStatus("Success");

        mcaSvcRq.setMcaInjectInfRq(mcaInjectInfRq);

        mca.setMcaSvcRq(mcaSvcRq);

        logMCARq("generateMcaInjectInf", "not define");

        return mca;
    }

    /**
     * Запрос на выполнение действий для существующей операции через МСА
     * Данные запроса содержатся в секции McaTrnRq
     *
     * @param context        context приложения
     * @param magCardData    данные карты
     * @param pinData        pin
     * @param payeeId        id получателя оплаты
     * @param infAbonentData персональная информация платежа
     * @return сгенерированное сообщение в структуре MCA
     */
    public static MCA generateMcaPrcTrnRq(Context context, String readerType, String readerSerial, String msisdn, String code, String counter, MagCardData magCardData, PINData pinData, String payeeId, String infAbonentData) {
        MCA mca;
        McaTrnRq mcaTrnRq;
        mca = new MCA();
        mcaTrnRq = new McaTrnRq();
        McaPrcTrnRq mcaPrcTrnRq = new McaPrcTrnRq();
        // Bill-inquiry request: the header has reader info with the short firmware, and the TrnInf
        // holds the type "BillInquiry" and the counter but no amount.
        MsgHeadRq msgHeadRq = generateMsgHeadRq(context, readerType, readerSerial, msisdn, code);
        mcaPrcTrnRq.setMsgHeadRq(msgHeadRq);

        TrnInf trnInf = new TrnInf();
        trnInf.setTrnType("BillInquiry");
        trnInf.setTrnCounter(counter);

        // The payee id and personal payment info travel inside PaymentData on TrnInf. magCardData
        // and pinData are attached below exactly as passed, nulls included.
        PaymentData paymentData = new PaymentData();
        paymentData.setPayeeId(payeeId);
        paymentData.setPersonalPaymentInfo(infAbonentData);
        trnInf.setPaymentData(paymentData);

        mcaPrcTrnRq.setTrnInf(trnInf);

        mcaPrcTrnRq.setMagCardData(magCardData);
        mcaPrcTrnRq.setPINData(pinData);

        mcaTrnRq.setMcaPrcTrnRq(mcaPrcTrnRq);
        mca.setMcaTrnRq(mcaTrnRq);

        logMCARq("generateMcaPrcTrnRq", mcaPrcTrnRq.getMsgHeadRq().getRqId());

        return mca;
    }

    //</editor-fold>

    private static void logMCARq(String mcaRqMessageName, String rqId) {
        // Example: name "generateMcaHistRq" with a new id gives "Send generateMcaHistRq, RqId: "
        // followed by that id. The name is whatever the caller passes, so all authorization
        // builders produce the same label.
        String message = String.format("Send %s, RqId: %s", mcaRqMessageName, rqId);
        L.i(message);
    }

    public static String getOSName() {
        // Always the fixed osName constant, whatever the device runs.
        return osName;
    }
}
