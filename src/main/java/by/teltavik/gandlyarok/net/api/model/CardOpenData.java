/*
 * Simple XML fills the three optional elements from the response; a missing one leaves its field
 * null, and the getters return the text as received.
 */
package by.teltavik.gandlyarok.net.api.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Open card details the server returns with an authorization.
 */
@Root(name = "CardOpenData")
public class CardOpenData {

    /**
     * Kept exactly as received; nothing here masks, checks or formats it.
     */
    @Element(name = "CardMaskNumber", required = false)
    protected String cardMaskNumber;

    @Element(name = "ApplicationLabel", required = false)
    protected String applicationLabel;

    /**
     * Application id and label stay separate strings; nothing here links one to the other.
     */
    @Element(name = "ApplicationId", required = false)
    protected String applicationId;

    public String getCardMaskNumber() {
        return cardMaskNumber;
    }

    public void setCardMaskNumber(String value) {
        this.cardMaskNumber = value;
    }

    public String getApplicationLabel() {
        return applicationLabel;
    }

    public void setApplicationLabel(String value) {
        this.applicationLabel = value;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(String value) {
        this.applicationId = value;
    }

}
