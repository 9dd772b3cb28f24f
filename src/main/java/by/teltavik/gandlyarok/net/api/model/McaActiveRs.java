/*
 * Maps the McaActiveRs XML element onto a single optional MsgHeadRs header, which is null when
 * absent.
 */
package by.teltavik.gandlyarok.net.api.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "McaActiveRs")
public class McaActiveRs {

	@Element(name="MsgHeadRs", required=false)
    protected MsgHeadRs msgHeadRs;

    public MsgHeadRs getMsgHeadRs() {
        return msgHeadRs;
    }

    public void setMsgHeadRs(MsgHeadRs value) {
        this.msgHeadRs = value;
    }

}
