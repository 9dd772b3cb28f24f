package by.teltavik.gandlyarok.net.api;

/**
 * The key a running key injection waits for: the purpose it was requested with (as in
 * McaFactory.generateMcaInjectDev), the RqId of that McaInjectDevRq and, once McaInjectDevRs has
 * come, the key it carried. Kept in User, so Gson stores it with the user.
 */
public class WaitKey {
    private static final String PURPOSE_PIN = "PIN";
    private static final String PURPOSE_STRIPE = "Stripe";

    private String keyPurpose;
    private String devRqId;
    private String key;

    private WaitKey(String keyPurpose) {
        this.keyPurpose = keyPurpose;
    }

    public static WaitKey genWaitStripe() {
        return new WaitKey(PURPOSE_STRIPE);
    }

    public boolean isWaitPin() {
        return PURPOSE_PIN.equals(keyPurpose);
    }

    public boolean isWaitStripe() {
        return PURPOSE_STRIPE.equals(keyPurpose);
    }

    public String getDevRqId() {
        return devRqId;
    }

    public void setDevRqId(String devRqId) {
        this.devRqId = devRqId;
    }

    public String getKey() {
        return key;
    }

    /**
     * The KeyData bytes are the element's text (see ByteArrayTransformer), so they are kept as
     * that text.
     */
    public void setKey(byte[] keyData) {
        this.key = keyData != null ? new String(keyData) : null;
    }
}
