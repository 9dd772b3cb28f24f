package by.teltavik.gandlyarok.net.api.model;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Name and value pairs the server adds for the cheque.
 */
@Root(name = "ChequeCardItems")
public class ChequeCardItems {

    /**
     * Item entries appear inline, directly inside ChequeCardItems.
     */
    @ElementList(entry = "Item", inline = true, required = false)
    protected List<Item> items;

    /**
     * Never returns null; it creates the list on first call and returns it live for callers to
     * fill.
     */
    public List<Item> chequeCardItems() {
        if (items == null) {
            items = new ArrayList<Item>();
        }
        return this.items;
    }

}
