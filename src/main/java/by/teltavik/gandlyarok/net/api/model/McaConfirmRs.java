/*
 * Carries the reply to a confirmation: a response header and server transaction info, each an
 * optional child of an McaConfirmRs element mapped by Simple XML.
 */
package by.teltavik.gandlyarok.net.api.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "McaConfirmRs")
public class McaConfirmRs {

    @Element(name = "MsgHeadRs", required = false)
    protected MsgHeadRs msgHeadRs;
    @Element(name = "TrnSrvInf", required = false)
    protected TrnSrvInf trnSrvInf;

    public MsgHeadRs getMsgHeadRs() {
        return msgHeadRs;
    }

    public void setMsgHeadRs(MsgHeadRs value) {
        this.msgHeadRs = value;
    }

    public TrnSrvInf getTrnSrvInf() {
        return trnSrvInf;
    }

    public void setTrnSrvInf(TrnSrvInf value) {
        this.trnSrvInf = value;
    }

}
