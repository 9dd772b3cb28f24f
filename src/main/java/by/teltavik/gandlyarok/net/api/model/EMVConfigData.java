package by.teltavik.gandlyarok.net.api.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Groups three optional children of the EMVConfigData XML element: the AID list, the CAPK list and
 * the check strings. Unlike the list getters inside the child classes, these getters return null
 * when the matching element was absent. Callers therefore test each child for null before reaching
 * into it.
 */
@Root(name = "EMVConfigData")
public class EMVConfigData {

	@Element(name="EMVAidConfigList", required=false)
    protected EMVAidConfigList emvAidConfigList;

	@Element(name="EMVCapkConfigList", required=false)
    protected EMVCapkConfigList emvCapkConfigList;
	
	@Element(name="EMVConfigCheck", required=false)
    protected EMVConfigCheck emvConfigCheck;

    public EMVAidConfigList getEMVAidConfigList() {
        return emvAidConfigList;
    }

    public void setEMVAidConfigList(EMVAidConfigList value) {
        this.emvAidConfigList = value;
    }
    public EMVCapkConfigList getEMVCapkConfigList() {
        return emvCapkConfigList;
    }

    public void setEMVCapkConfigList(EMVCapkConfigList value) {
        this.emvCapkConfigList = value;
    }
    public EMVConfigCheck getEMVConfigCheck() {
        return emvConfigCheck;
    }

    public void setEMVConfigCheck(EMVConfigCheck value) {
        this.emvConfigCheck = value;
    }
}
