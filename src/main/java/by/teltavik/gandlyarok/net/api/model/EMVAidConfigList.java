/*
 * Maps the EMVAidConfigList XML element onto one optional EMVCommonItem string and any number of
 * EMVAidConfigItem strings.
 */
package by.teltavik.gandlyarok.net.api.model;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "EMVAidConfigList")
public class EMVAidConfigList {

	@Element(name="EMVCommonItem", required=false)
	protected String emvCommonItem;

	/**
	 * With inline=true, each EMVAidConfigItem element is a direct child of EMVAidConfigList, and
	 * each one becomes one string in this list.
	 */
	@ElementList(entry="EMVAidConfigItem", inline=true, required=false)
	protected List<String> emvAidConfigItem;

    public String getEMVCommonItem() {
        return emvCommonItem;
    }

    public void setEMVCommonItem(String value) {
        this.emvCommonItem = value;
    }
    /**
     * Returns the live list, creating an empty one on first use, so this getter never returns null
     * and is the only way to add items.
     */
    public List<String> getEMVAidConfigItem() {
        if (emvAidConfigItem == null) {
            emvAidConfigItem = new ArrayList<String>();
        }
        return this.emvAidConfigItem;
    }
}
