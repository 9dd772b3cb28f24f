package by.teltavik.gandlyarok.net.api.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Header of a response message, mapped field by field like MsgHeadRq. The root is strict in the
 * same way, so an undeclared element in the response makes reading fail.
 */
@Root(name = "MsgHeadRs")
public class MsgHeadRs {

    /**
     * All elements are optional, so any field here, Status included, is null when the element is
     * left out. Check for null before dereferencing.
     */
    @Element(name = "RqId", required = false)
    protected String rqId;
    @Element(name = "ServerDt", required = false)
    protected String serverDt;
    @Element(name = "Status", required = false)
    protected Status status;
    @Element(name = "ActionData", required = false)
    protected ActionData actionData;
    @Element(name = "TrackInf", required = false)
    protected TrackInf trackInf;

    /**
     * Gets the value of the rqId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getRqId() {
        return rqId;
    }

    /**
     * Sets the value of the rqId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setRqId(String value) {
        this.rqId = value;
    }

    /**
     * Gets the value of the serverDt property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getServerDt() {
        return serverDt;
    }

    /**
     * Sets the value of the serverDt property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setServerDt(String value) {
        this.serverDt = value;
    }

    /**
     * Gets the value of the status property.
     * 
     * @return
     *     possible object is
     *     {@link Status }
     *     
     */
    public Status getStatus() {
        // Null when no Status element came back; the object is never created on demand.
        return status;
    }

    /**
     * Sets the value of the status property.
     * 
     * @param value
     *     allowed object is
     *     {@link Status }
     *     
     */
    public void setStatus(Status value) {
        this.status = value;
    }

    /**
     * Gets the value of the actionData property.
     * 
     * @return
     *     possible object is
     *     {@link ActionData }
     *     
     */
    public ActionData getActionData() {
        return actionData;
    }

    /**
     * Sets the value of the actionData property.
     * 
     * @param value
     *     allowed object is
     *     {@link ActionData }
     *     
     */
    public void setActionData(ActionData value) {
        this.actionData = value;
    }

    /**
     * Gets the value of the trackInf property.
     * 
     * @return
     *     possible object is
     *     {@link TrackInf }
     *     
     */
    public TrackInf getTrackInf() {
        return trackInf;
    }

    /**
     * Sets the value of the trackInf property.
     * 
     * @param value
     *     allowed object is
     *     {@link TrackInf }
     *     
     */
    public void setTrackInf(TrackInf value) {
        this.trackInf = value;
    }

}
