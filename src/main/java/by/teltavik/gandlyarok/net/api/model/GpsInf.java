package by.teltavik.gandlyarok.net.api.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Maps the GpsInf XML element onto a single optional GpsData string, which is null when absent.
 */
@Root(name = "GpsInf")
public class GpsInf {

	@Element(name="GpsData", required=false)
    protected String gpsData;

    public String getGpsData() {
        return gpsData;
    }

    public void setGpsData(String value) {
        this.gpsData = value;
    }

}
