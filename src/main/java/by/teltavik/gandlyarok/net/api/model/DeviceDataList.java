package by.teltavik.gandlyarok.net.api.model;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Maps the DeviceDataList XML element onto its DeviceDataItem children, which appear directly
 * inside it with no wrapper element.
 */
@Root(name = "DeviceDataList")

public class DeviceDataList {


	@ElementList(entry="DeviceDataItem", inline=true, required=false)
    protected List<DeviceDataItem> deviceDataItem;

    /**
     * Creates the list lazily and returns the live list, so callers fill it in place and never get
     * null.
     */
    public List<DeviceDataItem> getDeviceDataItem() {
        if (deviceDataItem == null) {
            deviceDataItem = new ArrayList<DeviceDataItem>();
        }
        return this.deviceDataItem;
    }

}
