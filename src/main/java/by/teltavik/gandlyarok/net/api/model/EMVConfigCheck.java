/*
 * Maps the EMVConfigCheck XML element onto two optional strings, EMVAidCheck and EMVCapkCheck.
 * Each is null when its element is missing from the input.
 */
package by.teltavik.gandlyarok.net.api.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "EMVConfigCheck")
public class EMVConfigCheck {

	@Element(name="EMVAidCheck", required=false)
    protected String emvAidCheck;

	@Element(name="EMVCapkCheck", required=false)
    protected String emvCapkCheck;

    public String getEMVAidCheck() {
        return emvAidCheck;
    }

    public void setEMVAidCheck(String value) {
        this.emvAidCheck = value;
    }

    public String getEMVCapkCheck() {
        return emvCapkCheck;
    }

    public void setEMVCapkCheck(String value) {
        this.emvCapkCheck = value;
    }

}
