/*
 * Keeps one user's session state and the configuration the server sends for that user's card
 * reader, and the whole object is saved and restored as JSON with Gson. For each of EMV, card
 * ranges and currencies it keeps two things: the newest data received, and the check value of the
 * data last applied. The setters store incoming data only when its check value differs from the
 * current one. When an update is needed, they queue a single unprocessed UpdateConfig event.
 * Callers then read reader-ready bytes through the getters and call updateConfig(), which records
 * the applied checks and closes those events. The DEVICE_TYPE parameter chooses the reader class
 * and the encoding used for the AIDs.
 */
package by.teltavik.gandlyarok.model;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import by.teltavik.gandlyarok.GOKApplication;
import by.teltavik.gandlyarok.model.events.AppEnentType;
import by.teltavik.gandlyarok.model.events.AppEvent;
import by.teltavik.gandlyarok.model.events.AppEventFactoty;
import by.teltavik.gandlyarok.net.api.McaFactory;
import by.teltavik.gandlyarok.net.api.SSLUtils;
import by.teltavik.gandlyarok.net.api.SocketConfig;
import by.teltavik.gandlyarok.net.api.SocketManager;
import by.teltavik.gandlyarok.net.api.SocketService;
import by.teltavik.gandlyarok.net.api.WaitKey;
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
import by.teltavik.gandlyarok.net.api.model.HostAddr;
import by.teltavik.gandlyarok.ui.EditorField;
import by.teltavik.security.DES;
import by.teltavik.spire.spm2.sdk.SPm2Reader;
import by.teltavik.sunyard.vi218.sdk.ConfigController;
import by.teltavik.sunyard.vi218.sdk.Vi218Reader;
import by.teltavik.transfer.ITransferController;
import by.teltavik.transfer.mpos.CardPermission;
import by.teltavik.transfer.mpos.IPOSListener;
import by.teltavik.transfer.mpos.POSReader;
import by.teltavik.utils.B;
import by.teltavik.utils.L;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**Класс представляет юзера, и все свойства которые к нему привязаны.*/
public class User {

    /**
     * Field names are written as-is by Gson in toJson, so renaming a field here changes the stored
     * JSON keys and breaks reading saved users.
     */
    private String Phone;
    private String SourceId;

    private String keyPin;
    private String keyStripe;

    /**
     * Newest EMV data received; emvConfigCheck below is the check of the config last applied by
     * updateConfig, and null there means nothing has been applied yet.
     */
    protected EMVConfigData emvConfig;
    protected EMVConfigCheck emvConfigCheck;

    private byte[] KeyStoreData;

    private Token token;
    private UserInfo userInfo;

    private List<HostAddr> hosts;

    protected WaitKey waitKey;

    protected Map<String, String> params;

    /**
     * cardRangeCheck and currencyListCheck hold the last applied check values; they start at "0"
     * and change only in updateConfig or the test-event method.
     */
    protected CardRangeData cardRangeData = null;
    protected String cardRangeCheck = "0";

    protected CurrencyData currencyData = null;
    protected String currencyListCheck = "0";

    protected String pswKey;
    protected String pinHash;
    /**
     * Kept between 1 and 9999 by incTrnCounter.
     */
    protected long TrnCounter = 1;
    private int attemptsSMSCode = 0;
    private UISettings uiSettings = new UISettings();
    @Deprecated
    private boolean guest;
    @Deprecated
    private boolean sendRequest;
    /**
     * Shared event list; the setters avoid adding a second UpdateConfig while an unprocessed one
     * is still in it.
     */
    protected List<AppEvent> events = new LinkedList<>();
    private boolean userActivated = false;
    private boolean isAviableUpdateFirmware = false;
    /**поднимается, когда идет процесс обновления фирмваре*/
    private boolean updateInProgress = false;

    // reader types from the DEVICE_TYPE parameter
    private static final String R_VI218 = "vi218";
    /**
     * Matched case-insensitively in most places, but getAIDsConfig compares R_VI218_CLESS with
     * equals.
     */
    private static final String R_REUT_VI218 = "Reut";
    private static final String R_VI218_CLESS = "Vi218Cless";
    private static final String R_SPM2 = "spm2";
    private static final String R_REUT_SPM2 = "ReutSPm2";

    @Deprecated
    public void generateTestUpdateConfigEvent(Context context){
        emvConfigCheck = null ;
        cardRangeCheck = "0";
        currencyListCheck = "0";
        if(isNeedUpdateEmvConfig()){
            boolean isEventUpdateConfig = false;
            for(AppEvent event : events){
                if(!event.isProcessed() && event.getType().equals(AppEnentType.UpdateConfig)){
                    isEventUpdateConfig = true;
                    break;
                }
            }
            if(!isEventUpdateConfig) {
                events.add(AppEventFactoty.getInstanceUpdateConfig(context));
            }
        }
    }

    public boolean getFirmwareStatus () {
        return this.isAviableUpdateFirmware;
    }

    public void setFirmwareStatus (boolean firmwareStatus) {
        this.isAviableUpdateFirmware = firmwareStatus;
    }

    public boolean getUpdateProgressStatus () {
        return this.updateInProgress;
    }

    public void setUpdateProgressStatus (boolean updateProgressStatus) {
        this.updateInProgress = updateProgressStatus;
    }

    public Token getToken() {
        return token;
    }

    public void setToken(Token token) {
        this.token = token;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }



    /**
     * Serializes every non-transient field, including keys, the PIN hash and events; toObject
     * reverses this, and fields absent from the JSON keep their initializer values.
     */
    public static String toJson(User user) {
    return new Gson().toJson(user);
}

    public static User toObject(String string) {
    return new Gson().fromJson(string, User.class);
}

    public String getPhone() {
        return Phone;
    }

    public void setPhone(String phone) {
        Phone = phone;
    }

    public String getSourceId() {
        return SourceId;
    }

    public void setSourceId(String sourceId) {
        SourceId = sourceId;
    }

    public byte[] getKeyStoreData() {
        return KeyStoreData;
    }

    public void setKeyStoreData(byte[] keyStoreData) {
        KeyStoreData = keyStoreData;
    }

    public String getKeyPin() {
        return keyPin;
    }

    public void setKeyPin(String keyPin) {
        L.i("pinKey set");
        this.keyPin = keyPin;
    }

    public String getKeyStripe() {
        return keyStripe;
    }

    public void setKeyStripe(String keyStripe) {
        L.i("stripeKey set");
        this.keyStripe = keyStripe;
    }

    public SocketConfig getSocketConfig(String host) {
        // The hosts list is passed through as stored and stays null until setHosts is called.
        return new SocketConfig(host, KeyStoreData, hosts, SocketConfig.initSocketAddress);
    }

    @Deprecated
    public static SocketConfig getInitSocketConfig (){
        return new SocketConfig(SocketConfig.initSocketAddress);
    }

    public void setHosts(List<HostAddr> hosts) {
        this.hosts = hosts;
    }

    /**
     * If no config is held, the incoming one is always taken; otherwise it replaces the current
     * one only when its AID or CAPK check differs. Example: current checks A1/C1 and incoming
     * A1/C2 gives a replacement, then the need check runs against emvConfigCheck. When a config is
     * already held, the incoming config and its check must be non-null.
     */
    public void setEmvConfig(EMVConfigData emvConfig, Context context) {

        boolean isNeedCheckEvent = true;
        if (this.emvConfig == null) {
            // нет curr, можем сразу проверить
        } else {
            //есть curr, проверим перед перехватом.
            if (this.emvConfig.getEMVConfigCheck().getEMVAidCheck()
                    .equals(emvConfig.getEMVConfigCheck().getEMVAidCheck()) &&
                    this.emvConfig.getEMVConfigCheck().getEMVCapkCheck()
                            .equals(emvConfig.getEMVConfigCheck().getEMVCapkCheck())) {
                isNeedCheckEvent = false;
            }
        }

        if (isNeedCheckEvent){
            this.emvConfig = emvConfig;
            // One pending UpdateConfig is enough; a duplicate would make the user handle the same
            // update twice.
            if(isNeedUpdateEmvConfig()){
                boolean isEventUpdateConfig = false;
                for(AppEvent event : events){
                    if(!event.isProcessed() && event.getType().equals(AppEnentType.UpdateConfig)){
                        isEventUpdateConfig = true;
                        break;
                    }
                }
                if(!isEventUpdateConfig) {
                    events.add(AppEventFactoty.getInstanceUpdateConfig(context));
                }
            }
        }
    }

    /**
     * Call this only after the reader has been loaded. It copies the current checks into the
     * applied fields, so the isNeedUpdate methods return false until data with a new check
     * arrives, and it marks every pending UpdateConfig event processed.
     */
    public void updateConfig(){
        if(emvConfig != null) {
            emvConfigCheck = emvConfig.getEMVConfigCheck();
        }
        if(cardRangeData != null) {
            cardRangeCheck = cardRangeData.getCardRangeCheck();
        }
        if(currencyData != null) {
            currencyListCheck = currencyData.getCurrencyListCheck();
        }

        for (AppEvent event : events) {
            if (!event.isProcessed() && event.getType().equals(AppEnentType.UpdateConfig)) {
                event.processed();
            }
        }
    }

    /**
     * Clearing both fields makes the next setEmvConfig accept any config and treat both AIDs and
     * CAPKs as needing a full load.
     */
    public void claerEmvConfig(){
        emvConfigCheck = null;
        emvConfig = null;
    }

    public boolean isNeedUpdateEmvConfig(){
        // Example: with AID check A2 received but A1 applied, isNeedUpdateAIDs is true, so the
        // result is true even if the CAPKs match.
        return  emvConfig != null && (isNeedUpdateAIDs() || isNeedUpdateCAPKs());
    }

    public EMVConfigCheck getEmvConfigCheck() {
        return emvConfig != null ? emvConfig.getEMVConfigCheck() : null ;
    }

    private boolean isNeedUpdateAIDs() {
        // True when nothing has been applied; it reads emvConfig without a null check, so it
        // relies on emvConfig being set.
        return (emvConfigCheck == null || !emvConfigCheck.getEMVAidCheck().equals(emvConfig.getEMVConfigCheck().getEMVAidCheck()));
    }

    private boolean isNeedUpdateCAPKs() {
        return (emvConfigCheck == null || !emvConfigCheck.getEMVCapkCheck().equals(emvConfig.getEMVConfigCheck().getEMVCapkCheck()));
    }

    public String getAIDsCommons() {
        // Reads emvConfig without a null check, so an EMV config must already be set.
        EMVAidConfigList aidConfigList = emvConfig.getEMVAidConfigList();
        return aidConfigList != null ? aidConfigList.getEMVCommonItem() : null ;
    }

    public byte[] getCommonEMV_1_5_6() {
        // Same precondition as getAIDsCommons; a missing AID list passes null to ConfigController.
        EMVAidConfigList aidConfigList = emvConfig.getEMVAidConfigList();
        String common = aidConfigList != null ? aidConfigList.getEMVCommonItem() : null ;
        return ConfigController.prepareCommonEMV_1_5_6(common);
    }

    public List<String> getAIDs() {
        List<String> result = new LinkedList<String>();
        EMVAidConfigList aidConfigList = emvConfig.getEMVAidConfigList();
        if (aidConfigList != null) {
            for (String aid : aidConfigList.getEMVAidConfigItem()) {
                result.add(aid);
            }
        }
        return result;
    }

    /**
     * Collects the common item and the AIDs only while the AIDs differ from the applied check.
     * Otherwise ConfigController receives null and an empty list. The case-sensitive match on
     * R_VI218_CLESS chooses the 1_5_6 encoding.
     */
    public List<byte[]> getAIDsConfig() {
        List<String> list = new LinkedList<> ();
        String common = null;
        if(isNeedUpdateAIDs()) {
            EMVAidConfigList aidConfigList = emvConfig.getEMVAidConfigList();
            if (aidConfigList != null) {
                common = aidConfigList.getEMVCommonItem();
                for (String aid : aidConfigList.getEMVAidConfigItem()) {
                    list.add(aid);
                }
            }
        }
        if (R_VI218_CLESS.equals(getReaderType())) {
            return ConfigController.prepareAIDs_1_5_6(common, list);
        }
        return ConfigController.prepareAIDs(common, list);
    }

    public byte[] getCurrencyCodeConfig() {
        // The common item is read only while the AIDs need an update; otherwise ConfigController
        // gets null.
        String common = null;
        if(isNeedUpdateAIDs()) {
            EMVAidConfigList aidConfigList = emvConfig.getEMVAidConfigList();
            if (aidConfigList != null) {
                common = aidConfigList.getEMVCommonItem();
            }
        }
        return ConfigController.prepareCurrencyCode(common);
    }

    public byte[] getCountryCodeConfig() {
        String common = null;
        if(isNeedUpdateAIDs()) {
            EMVAidConfigList aidConfigList = emvConfig.getEMVAidConfigList();
            if (aidConfigList != null) {
                common = aidConfigList.getEMVCommonItem();
            }
        }
        return ConfigController.prepareCountryCode(common);
    }

    /**
     * Returns an empty list when the CAPK check matches the applied one, and getCAPKsConfigBytes
     * encodes that list.
     */
    public List<String> getCAPKsConfigStrings() {
        List<String> result = new LinkedList<String>();
        if (isNeedUpdateCAPKs()) {
            EMVCapkConfigList capkConfigList = emvConfig.getEMVCapkConfigList();
            if (capkConfigList != null) {
                for (String aid : capkConfigList.getEMVCapkConfigItem()) {
                    result.add(aid);
                }
            }
        }
        return result;
    }

    public List<byte[]> getCAPKsConfigBytes() {
        return ConfigController.prepareCAPKs(getCAPKsConfigStrings());
    }

    public String getCardRangeCheck() {
        // Prefers the check of the newest received data and falls back to the applied value, which
        // starts at "0".
        if (cardRangeData != null) {
            return cardRangeData.getCardRangeCheck();
        }
        return cardRangeCheck;
    }

    public String getCurrencyListCheck() {
        if (currencyData != null) {
            return currencyData.getCurrencyListCheck();
        }
        return currencyListCheck;
    }


    /**
     * Once data is held, a null argument or one with the same check is ignored. Unlike the EMV and
     * currency setters, this method queues no event.
     */
    public void setCardRangeData(CardRangeData cardRangeData, Context context) {
        boolean isNeedCheckEvent = true;
        if (this.cardRangeData == null) {
            // нет curr, можем сразу проверить
        } else {
            //есть curr, проверим перед перехватом.
            if (cardRangeData == null || this.cardRangeData.getCardRangeCheck()
                    .equals(cardRangeData.getCardRangeCheck())) {
                isNeedCheckEvent = false;
            }
        }

        if (isNeedCheckEvent){
            this.cardRangeData = cardRangeData;
        }

    }

    /**
     * Same acceptance rule as setCardRangeData. An UpdateConfig event is queued only when the list
     * differs from the applied check and DEVICE_TYPE equals R_SPM2 ignoring case. R_REUT_SPM2 does
     * not match that test.
     */
    public void setCurrencyData(CurrencyData currencyData, Context context) {
        boolean isNeedCheckEvent = true;
        if (this.currencyData == null) {
            // нет curr, можем сразу проверить
        } else {
            //есть curr, проверим перед перехватом.
            if (currencyData == null || this.currencyData.getCurrencyListCheck()
                    .equals(currencyData.getCurrencyListCheck())) {
                isNeedCheckEvent = false;
            }
        }

        if (isNeedCheckEvent){
            this.currencyData = currencyData;
            if(isNeedUpdateCurrencyData() && R_SPM2.equalsIgnoreCase(getReaderType())){
                boolean isEventUpdateConfig = false;
                for(AppEvent event : events){
                    if(!event.isProcessed() && event.getType().equals(AppEnentType.UpdateConfig)){
                        isEventUpdateConfig = true;
                        break;
                    }
                }
                if(!isEventUpdateConfig) {
                    events.add(AppEventFactoty.getInstanceUpdateConfig(context));
                }
            }
        }
    }

    public boolean isNeedUpdateCurrencyData() {
        // Compares the received check with the applied value, so any non-"0" received check counts
        // as new at first.
        return  currencyData != null &&
                !currencyData.getCurrencyListCheck().equals(currencyListCheck);
    }

    public void setPinHash(String pinHash) {
        this.pinHash = pinHash;
    }

    public String getPinHash() {
        return pinHash;
    }

    public void setPswKey(String pswKey) {
        this.pswKey = pswKey;
    }

    public boolean isHasPsw(Context context) {
        // True only when a password key is stored and GOKApplication returns a PIN.
        return pswKey != null && GOKApplication.getPin(context) != null;
    }

    public String getPsw(Context context) {
        // Derives the key from pswKey through SSLUtils.getPassKey and runs DES.codec in DESede/CBC
        // over the PIN bytes, returning hex. Any exception, including a missing PIN, gives null.
        try {
            byte[] key = SSLUtils.getPassKey(pswKey);
            byte[] pin = GOKApplication.getPin(context).getBytes();
            return B.bytesToHex(DES.codec(false, key, new byte[8], pin, "DESede", "CBC"));
        } catch (Exception e) {
            L.e(e);
        }
        return null;
    }

    public boolean isPinValid(String value) {
        // Hashes the input with McaFactory.getSha256 and compares it with the stored hash;
        // isHasPin runs first, so no stored hash gives false without dereferencing null.
        String pinHashValue = McaFactory.getSha256(value);
        return isHasPin() && pinHash.equals(pinHashValue);
    }

    public boolean isHasPin() {
        return pinHash != null;
    }

    public long getTrnCounter() {
        return TrnCounter;
    }

    @Deprecated
    public void setTrnCounter(long trnCounter) {
        TrnCounter = trnCounter;
    }

    public void incTrnCounter() {
        // Wraps around: 9999 becomes 10000 and is reset to 1, and a negative value from
        // deserialized state is reset the same way.
        TrnCounter++;
        if (TrnCounter < 0 || TrnCounter > 9999) {
            L.e(L.trace() + "\nLimit exeption: TrnCounter = " + TrnCounter);
            TrnCounter = 1;
        }
    }

    /**
     * Replaces any previous map; a null list leaves an empty map, and a parameter that appears
     * twice keeps its last value.
     */
    public void setParams(CfgParamList cfgParamList) {
        params = new HashMap<String, String>();
        if (cfgParamList != null) {
            for (CfgParamRec cfgParamRec : cfgParamList.getCfgParamRec()) {
                params.put(cfgParamRec.getParam(), cfgParamRec.getValue());
            }
        }
    }

    public String getParam(String key) {
        // Null until setParams runs and for any key that is not present.
        return params != null ? params.get(key) : null;
    }

    public String getReaderType() {
        return getParam(ParamNames.DEVICE_TYPE);
    }

    public String getDefaultAmount() {
        return getParam(ParamNames.DEFAULT_AMOUNT);
    }

    public String getMinTrnAmount() {
        return getParam(ParamNames.MIN_TRN_AMOUNT);
    }

    public BigDecimal getMinAmount() {
        // Uses the current currency's exponent, so with no currency data it uses the fallback
        // item's exponent 2.
        return EditorField.toMaxCurrencyUnitsAsBigDecimal(getMinTrnAmount(),
                getCurrency().getCurrencyExponent());
    }

    public String getMaxTrnAmount() {
        return getParam(ParamNames.MAX_TRN_AMOUNT);
    }

    public BigDecimal getMaxAmount() {
        return EditorField.toMaxCurrencyUnitsAsBigDecimal(getMaxTrnAmount(),
                getCurrency().getCurrencyExponent());
    }

    public String getAllowNoPhone() {
        return getParam(ParamNames.ALLOW_NO_PHONE);
    }

    public boolean isPhoneMandatory() {
        String allowNoPhone = getAllowNoPhone();
        // Only a value ending in "0" makes the phone required; for example "0" gives true, and "1"
        // or null give false.
        return allowNoPhone != null && allowNoPhone.endsWith("0");
    }

    public String getEmailEnabled() {
        return getParam(ParamNames.EMAIL_ENABLED);
    }

    public String getDevicePermissions() {
        return getParam(ParamNames.DEVICE_PERMISSIONS);
    }

    @Deprecated
    public String getReaderSN() {
        return getParam(ParamNames.SERIAL_NUMBER);
    }

    public POSReader getReaderInstance(ITransferController transferController, IPOSListener posListener) {
        // Maps DEVICE_TYPE ignoring case to one reader class and returns null for any other value,
        // so callers must handle null.
        POSReader result = null;
        String readerType = getReaderType();
        if (R_VI218.equalsIgnoreCase(readerType) || R_REUT_VI218.equalsIgnoreCase(readerType)
                || R_VI218_CLESS.equalsIgnoreCase(readerType)) {
            result = new Vi218Reader(transferController, posListener);
        } else if (R_SPM2.equalsIgnoreCase(readerType) || R_REUT_SPM2.equalsIgnoreCase(readerType)) {
            result = new SPm2Reader(transferController, posListener);
        } else {
            L.e("Undefined reader type = " + readerType + "\n" + L.trace());
        }
        return result;
    }

    public boolean isAllowBluetoothTerminate() {
        String readerType = getReaderType();
        return R_VI218.equalsIgnoreCase(readerType)
                || R_REUT_VI218.equalsIgnoreCase(readerType)
                || R_VI218_CLESS.equalsIgnoreCase(readerType);
    }

    public boolean isSPm2() {
        String readerType = getReaderType();
        return R_SPM2.equalsIgnoreCase(readerType) || R_REUT_SPM2.equalsIgnoreCase(readerType);
    }

    public WaitKey getWaitKey() {
        return waitKey;
    }

    public void setWaitKey(WaitKey waitKey) {
        this.waitKey = waitKey;
    }

    public boolean incrementAttemptsSMSCode() {
        // Increments before comparing, so the first two calls return true and the third and later
        // calls return false; nothing in this class lowers the counter.
        attemptsSMSCode++;
        return attemptsSMSCode < 3;
    }

    @Deprecated
    public boolean isSendRequest() {
        return sendRequest;
    }

    @Deprecated
    public void setSendRequest(boolean sendRequest) {
        this.sendRequest = sendRequest;
    }

    @Deprecated
    public boolean isGuest() {
        return guest;
    }

    @Deprecated
    public void setGuest(boolean guest) {
        this.guest = guest;
    }

    public UISettings getUiSettings() {
        return uiSettings;
    }

    public boolean isControllAllow() {
        UISettings uiSettings = getUiSettings();
        // Compares the firmware version with one fixed version string, ignoring case; false if
        // there are no settings.
        return uiSettings != null ? "2.30.6CL".equalsIgnoreCase(uiSettings.getFwVersion()) : false;
    }

    public void resetUiSettings() {
        // Replaces the settings with whatever reset() returns, so callers that hold the old
        // instance keep stale values.
        uiSettings = uiSettings.reset();
    }

    public List<AppEvent> getEvents() {
        return events;
    }

    public int getCountUnreadEvents() {
        // Counts events not yet read, which is separate from the processed flag used for
        // UpdateConfig.
        int unreadCount = 0;
        for(AppEvent event : events) {
            if(!event.isRead()){
                unreadCount++;
            }
        }
        return unreadCount;
    }

    public CardRangeData getCardRangeData() {
        return cardRangeData;
    }

    public List<CardPermission> getCardPermissions() {
        // Turns each card range item into a CardPermission with its range number and flags; if any
        // level is missing, it returns an empty list.
        List<CardPermission> cardPermissionList = new LinkedList<>();
        CardRangeData cardRangeData = getCardRangeData();
        if (cardRangeData != null) {
            CardRangeList cardRangeList = cardRangeData.getCardRangeList();
            if (cardRangeList != null) {
                List<CardRangeItem> cardRangeItems = cardRangeList.getCardRangeItem();
                if (cardRangeItems != null) {
                    for (CardRangeItem rangeItem : cardRangeItems) {
                        cardPermissionList.add(new CardPermission(rangeItem.getRangeNumber(),
                                rangeItem.getTranFlags()));
                    }
                }
            }
        }
        return cardPermissionList;
    }

    @Deprecated
    public CurrencyItem getCurrencyByCode(String currencyCode) {
        // A null or unknown code falls back to getCurrency instead of returning null.
        if (currencyCode != null) {
            for (CurrencyItem currencyItem : getCurrencyLists()) {
                if (currencyCode.equals(currencyItem.getCurrencyCode())) {
                    return currencyItem;
                }
            }
        }
        L.w("Currency code " + currencyCode + "not found, used default from settings");
        return getCurrency();
    }

    public CurrencyItem getCurrency() {
        if (currencyData != null) {
            CurrencyList currencyList = currencyData.getCurrencyList();
            if (currencyList != null) {
                List<CurrencyItem> currencyItems = currencyList.getCurrencyItem();
                if (currencyItems != null) {
                    // First looks for the user's chosen id, then for the list's base id. Example:
                    // chosen id absent and base id 5 present returns item 5.
                    int idx[] = {uiSettings.getCurrencyId(), currencyList.getCurrencyBaseId()};
                    for (int id : idx) {
                        for (CurrencyItem currency : currencyItems) {
                            if (currency.getCurrencyId() == id) {
                                return currency;
                            }
                        }
                    }
                }
            }
        }
        L.e("Not found current currency, " + L.trace());
        //—по умолчанию
        CurrencyItem nativeItem = new CurrencyItem();
        nativeItem.setCurrencyId(933);
        nativeItem.setCurrencyCode("BYN");
        nativeItem.setCurrencyExponent(2);
        nativeItem.setCurrencyName("Белорусский рубль (BYN)");
        return nativeItem;
    }

    public List<CurrencyItem> getCurrencyLists() {
        if (currencyData != null) {
            CurrencyList currencyList = currencyData.getCurrencyList();
            if (currencyList != null) {
                List<CurrencyItem> currencyItems = currencyList.getCurrencyItem();
                // Never returns an empty list: with no items it returns one element from
                // getCurrency, which is then the fallback item.
                if (currencyItems != null && currencyItems.size() > 0) {
                    return currencyItems;
                }
            }
        }
        L.e("Not found current currency list, " + L.trace());
        List<CurrencyItem> list = new ArrayList<>();
        list.add(getCurrency());
        return list;
    }

    public List<by.teltavik.spire.spm2.sdk.api.config.CurrencyItem> getCurrencies() {
        // Copies each item into the reader SDK's own CurrencyItem type with the same id, code,
        // exponent and name.
        List<by.teltavik.spire.spm2.sdk.api.config.CurrencyItem> list = new LinkedList<>();
        for (CurrencyItem item : getCurrencyLists()) {
            list.add(new by.teltavik.spire.spm2.sdk.api.config.CurrencyItem(item.getCurrencyId(), item.getCurrencyCode(),
                    item.getCurrencyExponent(), item.getCurrencyName()));
        }
        return list;
    }

    public int findCurrentCurrencyIndex(CurrencyItem currency) {
        // Returns 0 when nothing matches, which looks the same as a match on the first item.
        List<CurrencyItem> list = getCurrencyLists();
        for (int i = 0; i < list.size(); i++) {
            if (currency.getCurrencyId() == list.get(i).getCurrencyId()) {
                return i;
            }
        }
        return 0;
    }

    public static boolean updateLanguage(Resources resources, User user, Context context) {
        // Works on a copy of the configuration. Indexes 1 to 3 select ru, be and en, and any other
        // index or a null user selects the system default. It applies the result to both Resources
        // and returns true only when the language changed.
        Configuration config = new Configuration(resources.getConfiguration());
        String oldLang = config.locale.getLanguage();
        int languageIndex = user != null ? user.getUiSettings().getLanguageIndex() : 0;
        switch (languageIndex) {
            case 1:
                config.locale = new Locale("ru");
                break;
            case 2:
                config.locale = new Locale("be");
                break;
            case 3:
                config.locale = new Locale("en");
                break;
            default:
                config.locale = Locale.getDefault(); // system language
                break;
        }
        resources.updateConfiguration(config, null);
        context.getResources().updateConfiguration(config, null);
        return !config.locale.getLanguage().equalsIgnoreCase(oldLang);
    }


    public void toLogEmvConfig() {
        // Serializes the config with SocketManager's serializer; if that throws, data stays null
        // and is still passed to logXML.
        if (emvConfig != null) {
            L.d("emv config:");
            ByteArrayOutputStream responseContent = new ByteArrayOutputStream();
            byte data[] = null;
            try {
                SocketManager.getSerializer().write(emvConfig, responseContent);
                data = responseContent.toByteArray();
                responseContent.close();
            } catch (IOException e) {
                L.e(e);
            } catch (Exception e) {
                L.e(e);
            }
            SocketService.logXML(data);
        } else {
            L.d("emv config is empty");
        }
    }

    public boolean isUserActivated() {
        return userActivated;
    }

    public void setUserActivated(boolean userActivated) {
        this.userActivated = userActivated;
    }

    public boolean isTaxi() {
        return false;
    }
}
