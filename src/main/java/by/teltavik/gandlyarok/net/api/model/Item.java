/*
 * Simple XML bean that maps an Item element to two optional string fields; when a child element is
 * absent, its field stays null.
 */
package by.teltavik.gandlyarok.net.api.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * One cheque item, a name and its value.
 */
@Root(name = "Item")
public class Item {

    @Element(name = "Name", required = false)
    protected String name;

    @Element(name = "Value", required = false)
    protected String value;

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

}
