/*
 * Simple XML holder for one optional ScriptContent element; the Base64 text is stored undecoded,
 * as a plain string, and nothing here checks it.
 */
package by.teltavik.gandlyarok.net.api.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Reader script sent with McaConfigRs; ScriptContent is Base64 text.
 */
@Root(name = "ExecScriptData")
public class ExecScriptData {

    @Element(name = "ScriptContent", required = false)
    protected String scriptContent;

    public String getScriptContent() {
        return scriptContent;
    }

    public void setScriptContent(String value) {
        this.scriptContent = value;
    }

}
