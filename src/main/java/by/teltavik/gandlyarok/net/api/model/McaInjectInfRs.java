/*
 * Binds the McaInjectInfRs XML element, whose single optional child is a MsgInjectHeadRs header.
 * The field is null when that element is absent.
 */
package by.teltavik.gandlyarok.net.api.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "McaInjectInfRs")
public class McaInjectInfRs {

    @Element(name = "MsgInjectHeadRs", required = false)
    protected MsgInjectHeadRs msgInjectHeadRs;

    public MsgInjectHeadRs getMsgInjectHeadRs() {
        return msgInjectHeadRs;
    }

    public void setMsgInjectHeadRs(MsgInjectHeadRs value) {
        this.msgInjectHeadRs = value;
    }
}
