/*
 * Wraps only the response header of an McaClientSignRs element mapped by Simple XML; it stays null
 * when absent.
 */
package by.teltavik.gandlyarok.net.api.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "McaClientSignRs")
public class McaClientSignRs {

    @Element(name = "MsgHeadRs", required = false)
    protected MsgHeadRs msgHeadRs;

    public MsgHeadRs getMsgHeadRs() {
        return msgHeadRs;
    }

    public void setMsgHeadRs(MsgHeadRs value) {
        this.msgHeadRs = value;
    }

}
