package by.teltavik.gandlyarok.net.api.model;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Orders of the server to the client, e.g. "UpdateApp".
 */
@Root(name = "ConfigOrderList")
public class ConfigOrderList {

    /**
     * Inline list of plain-text ConfigOrderItem elements, one per order.
     */
    @ElementList(entry = "ConfigOrderItem", inline = true, required = false)
    protected List<String> configOrderItem;

    /**
     * Never returns null; it creates the list on first call and returns it live for callers to
     * fill.
     */
    public List<String> getConfigOrderItem() {
        if (configOrderItem == null) {
            configOrderItem = new ArrayList<String>();
        }
        return this.configOrderItem;
    }

}
