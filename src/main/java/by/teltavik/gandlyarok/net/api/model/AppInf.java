/*
 * Plain holder that Simple XML fills from the optional Name, Org and Ver elements; a missing
 * element leaves its field null, and each getter returns the text unchanged.
 */
package by.teltavik.gandlyarok.net.api.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "AppInf")
public class AppInf {

    @Element(name = "Name", required = false)
    protected String name;

    @Element(name = "Org", required = false)
    protected String org;

    /**
     * The version stays text; nothing here parses it.
     */
    @Element(name = "Ver", required = false)
    protected String ver;

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public String getOrg() {
        return org;
    }

    public void setOrg(String value) {
        this.org = value;
    }

    public String getVer() {
        return ver;
    }

    public void setVer(String value) {
        this.ver = value;
    }

}
