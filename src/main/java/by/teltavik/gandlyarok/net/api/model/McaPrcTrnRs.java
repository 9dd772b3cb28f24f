/*
 * Binds the McaPrcTrnRs XML element: an optional MsgHeadRs header and an optional TrnSrvInf child.
 * Either may be null after parsing.
 */
package by.teltavik.gandlyarok.net.api.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "McaPrcTrnRs")
public class McaPrcTrnRs {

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

    /**
     * Returns null when the TrnSrvInf element was not in the parsed XML.
     */
    public TrnSrvInf getTrnSrvInf() {
        return trnSrvInf;
    }

    public void setTrnSrvInf(TrnSrvInf value) {
        this.trnSrvInf = value;
    }
}
