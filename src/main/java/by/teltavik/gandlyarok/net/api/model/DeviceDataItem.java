/*
 * Maps one DeviceDataItem XML element onto an optional id and value, both declared as Object
 * rather than a fixed type.
 */
package by.teltavik.gandlyarok.net.api.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "DeviceDataItem")

public class DeviceDataItem {

	@Element(name="ItemId", required=false)
    protected Object itemId;

	@Element(name="ItemValue", required=false)
    protected Object itemValue;

    /**
     * The field is typed Object, so callers must check the runtime type before using it; it is
     * null when ItemId is absent.
     */
    public Object getItemId() {
        return itemId;
    }

    public void setItemId(Object value) {
        this.itemId = value;
    }

    public Object getItemValue() {
        return itemValue;
    }

    public void setItemValue(Object value) {
        this.itemValue = value;
    }

}
