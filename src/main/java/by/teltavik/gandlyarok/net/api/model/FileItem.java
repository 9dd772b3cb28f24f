package by.teltavik.gandlyarok.net.api.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * One file of a file transfer: Base64 content and the hash of the decoded bytes.
 */
@Root(name = "FileItem")
public class FileItem {

    @Element(name = "Content", required = false)
    protected String content;

    @Element(name = "Hash", required = false)
    protected Hash hash;

    public String getContent() {
        return content;
    }

    public void setContent(String value) {
        this.content = value;
    }

    public Hash getHash() {
        return hash;
    }

    public void setHash(Hash value) {
        this.hash = value;
    }

}
