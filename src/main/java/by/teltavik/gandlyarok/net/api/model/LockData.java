package by.teltavik.gandlyarok.net.api.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Maps the LockData XML element onto an optional LockCode and LockText pair of strings. Either one
 * is null when its element is missing.
 */
@Root(name = "LockData")

public class LockData {

	@Element(name="LockCode", required=false)
    protected String lockCode;

	@Element(name="LockText", required=false)
    protected String lockText;

    public String getLockCode() {
        return lockCode;
    }

    public void setLockCode(String value) {
        this.lockCode = value;
    }

    public String getLockText() {
        return lockText;
    }


    public void setLockText(String value) {
        this.lockText = value;
    }

}
