package by.teltavik.gandlyarok.net.api.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Server hints for the client; often sent empty as <ActionData/>, which reads as an instance with a
 * null TipText.
 */
@Root(name = "ActionData")
public class ActionData {

    @Element(name = "TipText", required = false)
    protected String tipText;

    public String getTipText() {
        return tipText;
    }

    public void setTipText(String value) {
        this.tipText = value;
    }

}
