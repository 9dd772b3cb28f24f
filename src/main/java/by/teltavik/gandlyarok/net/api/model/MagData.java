/*
 * Maps the MagData XML element onto three optional track strings, MagTrack1 through MagTrack3.
 * They are stored exactly as read, and each is null when its element is absent.
 */
package by.teltavik.gandlyarok.net.api.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "MagData")
public class MagData {

	@Element(name="MagTrack1", required=false)
    protected String magTrack1;

	@Element(name="MagTrack2", required=false)
    protected String magTrack2;

	@Element(name="MagTrack3", required=false)
    protected String magTrack3;

    public String getMagTrack1() {
        return magTrack1;
    }

    public void setMagTrack1(String value) {
        this.magTrack1 = value;
    }

    public String getMagTrack2() {
        return magTrack2;
    }

    public void setMagTrack2(String value) {
        this.magTrack2 = value;
    }

    public String getMagTrack3() {
        return magTrack3;
    }

    public void setMagTrack3(String value) {
        this.magTrack3 = value;
    }

}
