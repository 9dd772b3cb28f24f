/*
 * Maps the EMVCapkConfigList XML element onto the EMVCapkConfigItem strings written directly
 * inside it.
 */
package by.teltavik.gandlyarok.net.api.model;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "EMVCapkConfigList")
public class EMVCapkConfigList {

	@ElementList(entry="EMVCapkConfigItem", inline=true, required=false)
    protected List<String> emvCapkConfigItem;

    /**
     * Creates the list lazily and returns the live list, so it is never null and callers add
     * entries to it directly.
     */
    public List<String> getEMVCapkConfigItem() {
        if (emvCapkConfigItem == null) {
            emvCapkConfigItem = new ArrayList<String>();
        }
        return this.emvCapkConfigItem;
    }

}
