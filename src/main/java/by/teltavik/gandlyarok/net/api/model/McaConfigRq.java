/*
 * Models a configuration request that Simple XML maps to an McaConfigRq element. Besides the
 * header, it mixes plain string fields with nested blocks for EMV configuration checks and script
 * execution info. Every field is optional: null fields are not written, and absent elements leave
 * their fields null on read.
 */
package by.teltavik.gandlyarok.net.api.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "McaConfigRq")
public class McaConfigRq {

    @Element(name = "MsgHeadRq", required = false)
    protected MsgHeadRq msgHeadRq;
    /**
     * PswHash is sent as whatever string the caller sets; no hashing happens in this class.
     */
    @Element(name = "PswHash", required = false)
    protected String pswHash;
    @Element(name = "EMVConfigCheck", required = false)
    protected EMVConfigCheck emvConfigCheck;
    @Element(name = "CardRangeCheck", required = false)
    protected String cardRangeCheck;
    @Element(name = "CurrencyListCheck", required = false)
    protected String currencyListCheck;
    @Element(name = "ConfigReason", required = false)
    protected String configReason;
    @Element(name = "ExecScriptInfo", required = false)
    protected ExecScriptInfo execScriptInfo;

    public MsgHeadRq getMsgHeadRq() {
        return msgHeadRq;
    }

    public void setMsgHeadRq(MsgHeadRq value) {
        this.msgHeadRq = value;
    }

    public String getPswHash() {
        return pswHash;
    }

    public void setPswHash(String value) {
        this.pswHash = value;
    }

    /**
     * The accessors keep the upper-case EMV prefix while the field is emvConfigCheck. Simple XML
     * maps the annotated field itself, so renaming these accessors does not change the XML.
     */
    public EMVConfigCheck getEMVConfigCheck() {
        return emvConfigCheck;
    }

    public void setEMVConfigCheck(EMVConfigCheck value) {
        this.emvConfigCheck = value;
    }

    public String getCardRangeCheck() {
        return cardRangeCheck;
    }

    public void setCardRangeCheck(String value) {
        this.cardRangeCheck = value;
    }

    public String getCurrencyListCheck() {
        return currencyListCheck;
    }

    public void setCurrencyListCheck(String value) {
        this.currencyListCheck = value;
    }

    public String getConfigReason() {
        return configReason;
    }

    public void setConfigReason(String value) {
        this.configReason = value;
    }

    public ExecScriptInfo getExecScriptInfo() {
        return execScriptInfo;
    }

    public void setExecScriptInfo(ExecScriptInfo value) {
        this.execScriptInfo = value;
    }

}
