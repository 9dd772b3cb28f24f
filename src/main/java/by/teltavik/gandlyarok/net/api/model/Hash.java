package by.teltavik.gandlyarok.net.api.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Maps the Hash XML element onto three optional strings: HashSpec, HashFormat and HashDataContent.
 * The class stores them exactly as read and neither computes nor checks any hash. Each field is
 * null when its element is missing.
 */
@Root(name = "Hash")

public class Hash {

	@Element(name="HashSpec", required=false)
    protected String hashSpec;

	@Element(name="HashFormat", required=false)
    protected String hashFormat;

	@Element(name="HashDataContent", required=false)
    protected String hashDataContent;

    public String getHashSpec() {
        return hashSpec;
    }

    public void setHashSpec(String value) {
        this.hashSpec = value;
    }

    public String getHashFormat() {
        return hashFormat;
    }

    public void setHashFormat(String value) {
        this.hashFormat = value;
    }

    public String getHashDataContent() {
        return hashDataContent;
    }

    public void setHashDataContent(String value) {
        this.hashDataContent = value;
    }

}
