/*
 * Maps the McaActiveRq XML element onto a request header, a ContractId string and a MsgReason
 * string. Every element is optional, so each getter can return null, including the header.
 */
package by.teltavik.gandlyarok.net.api.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * This class is not among the request types the MCA envelope holds directly, so it is read or
 * written on its own as a root element.
 */
@Root(name = "McaActiveRq")
public class McaActiveRq {

	@Element(name="MsgHeadRq", required=false)
    protected MsgHeadRq msgHeadRq;

	@Element(name="ContractId", required=false)
    protected String contractId;

	@Element(name="MsgReason", required=false)
    protected String msgReason;

    public MsgHeadRq getMsgHeadRq() {
        return msgHeadRq;
    }

    public void setMsgHeadRq(MsgHeadRq value) {
        this.msgHeadRq = value;
    }

    public String getContractId() {
        return contractId;
    }

    public void setContractId(String value) {
        this.contractId = value;
    }

    public String getMsgReason() {
        return msgReason;
    }

    public void setMsgReason(String value) {
        this.msgReason = value;
    }

}
