/*
 * Holds a configuration reply read from an McaConfigRs element by Simple XML. Apart from the
 * header, it carries configuration parameters, a config order list, any number of host addresses,
 * and data blocks for EMV configuration, card ranges, currencies and script execution. Each single
 * child element is optional and leaves its field null when absent. The host address list differs:
 * its getter never returns null.
 */
package by.teltavik.gandlyarok.net.api.model;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "McaConfigRs")
public class McaConfigRs {

    @Element(name = "MsgHeadRs", required = false)
    protected MsgHeadRs msgHeadRs;
    @Element(name = "CfgParamList", required = false)
    protected CfgParamList cfgParamList;
    @Element(name = "ConfigOrderList", required = false)
    protected ConfigOrderList configOrderList;
    /**
     * Inline list: HostAddr entries appear as repeated elements directly under McaConfigRs, and
     * the list keeps their order from the XML.
     */
    @ElementList(entry = "HostAddr", inline = true, required = false)
    protected List<HostAddr> hostAddr;
    @Element(name = "EMVConfigData", required = false)
    protected EMVConfigData emvConfigData;
    @Element(name = "CardRangeData", required = false)
    protected CardRangeData cardRangeData;
    @Element(name = "CurrencyData", required = false)
    protected CurrencyData currencyData;
    @Element(name = "ExecScriptData", required = false)
    protected ExecScriptData execScriptData;

    public MsgHeadRs getMsgHeadRs() {
        return msgHeadRs;
    }

    public void setMsgHeadRs(MsgHeadRs value) {
        this.msgHeadRs = value;
    }

    public CfgParamList getCfgParamList() {
        return cfgParamList;
    }

    public void setCfgParamList(CfgParamList value) {
        this.cfgParamList = value;
    }

    public ConfigOrderList getConfigOrderList() {
        return configOrderList;
    }

    public void setConfigOrderList(ConfigOrderList value) {
        this.configOrderList = value;
    }

    /**
     * Returns the live list, creating an empty one if none was read or set. There is no setter, so
     * callers add or remove entries through this reference.
     */
    public List<HostAddr> getHostAddr() {
        if (hostAddr == null) {
            hostAddr = new ArrayList<HostAddr>();
        }
        return this.hostAddr;
    }

    /**
     * The field is emvConfigData, but the annotation maps it to the EMVConfigData element, so the
     * XML name follows the annotation rather than the accessor.
     */
    public EMVConfigData getEMVConfigData() {
        return emvConfigData;
    }

    public void setEMVConfigData(EMVConfigData value) {
        this.emvConfigData = value;
    }

    public CardRangeData getCardRangeData() {
        return cardRangeData;
    }

    public void setCardRangeData(CardRangeData value) {
        this.cardRangeData = value;
    }

    public CurrencyData getCurrencyData() {
        return currencyData;
    }

    public void setCurrencyData(CurrencyData value) {
        this.currencyData = value;
    }

    public ExecScriptData getExecScriptData() {
        return execScriptData;
    }

    public void setExecScriptData(ExecScriptData value) {
        this.execScriptData = value;
    }

}
