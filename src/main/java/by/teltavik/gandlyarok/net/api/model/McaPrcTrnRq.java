/*
 * Binds the McaPrcTrnRq XML element: a MsgHeadRq header together with MagCardData, PINData and
 * TrnInf children. Each child is optional and maps to a field that is null when missing. Callers
 * build a request by calling the setters they need; any child left null is not written.
 */
package by.teltavik.gandlyarok.net.api.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "McaPrcTrnRq")
public class McaPrcTrnRq {

    @Element(name = "MagCardData", required = false)
    protected MagCardData magCardData;
    @Element(name = "MsgHeadRq", required = false)
    protected MsgHeadRq msgHeadRq;
    /**
     * The Java field is pinData, while the accessors are getPINData and setPINData; the XML name
     * PINData comes from the annotation.
     */
    @Element(name = "PINData", required = false)
    protected PINData pinData;
    @Element(name = "TrnInf", required = false)
    protected TrnInf trnInf;

    public MsgHeadRq getMsgHeadRq() {
        return msgHeadRq;
    }

    public void setMsgHeadRq(MsgHeadRq value) {
        this.msgHeadRq = value;
    }

    public MagCardData getMagCardData() {
        return magCardData;
    }

    public void setMagCardData(MagCardData value) {
        this.magCardData = value;
    }

    /**
     * This and setPINData are the only way to reach pinData from outside the package and its
     * subclasses, because the field is protected.
     */
    public PINData getPINData() {
        return pinData;
    }

    public void setPINData(PINData value) {
        this.pinData = value;
    }

    public TrnInf getTrnInf() {
        return trnInf;
    }

    public void setTrnInf(TrnInf value) {
        this.trnInf = value;
    }
}
