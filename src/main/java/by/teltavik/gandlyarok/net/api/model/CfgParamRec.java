/*
 * Simple XML fills Param and Value from optional child elements, leaving either null when its
 * element is missing.
 */
package by.teltavik.gandlyarok.net.api.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * One configuration parameter, a name and its value as text.
 */
@Root(name = "CfgParamRec")
public class CfgParamRec {

    @Element(name = "Param", required = false)
    protected String param;

    /**
     * Every value is a string here; callers convert it to numbers or flags as needed.
     */
    @Element(name = "Value", required = false)
    protected String value;

    public String getParam() {
        return param;
    }

    public void setParam(String value) {
        this.param = value;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

}
