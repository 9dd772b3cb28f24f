/*
 * Holds the CfgParamRec entries Simple XML reads from a CfgParamList element and hands them out
 * through a getter that never returns null.
 */
package by.teltavik.gandlyarok.net.api.model;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "CfgParamList")
public class CfgParamList {

    /**
     * CfgParamRec entries appear inline, directly inside CfgParamList.
     */
    @ElementList(entry = "CfgParamRec", inline = true, required = false)
    protected List<CfgParamRec> cfgParamRec;

    public List<CfgParamRec> getCfgParamRec() {
        // With no CfgParamRec read, an empty list is created and kept, so later additions stay in
        // the object.
        if (cfgParamRec == null) {
            cfgParamRec = new ArrayList<CfgParamRec>();
        }
        return this.cfgParamRec;
    }

}
