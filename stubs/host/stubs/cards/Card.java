/*
 * Stand-in payment card (no real card): the card a stand-in reader holds, and what CardCodec decodes
 * back from the data the app forwards to the processing server.
 */
package stubs.cards;

public class Card {
    /** Track discretionary data of the stand-in cards. */
    static final String DISCRETIONARY = "0000000000";

    /** Card number, digits only (16 digits: the app shows first 4 + last 4 of a 16-character masked PAN). */
    public final String pan;
    /** Expiry date YYMM. */
    public final String expiry;
    /** Cardholder name as on track 1 ("SURNAME/FIRST"). */
    public final String name;
    /** Service code, 3 digits; a first digit 2 or 6 means the card has a chip. */
    public final String serviceCode;
    /** EMV application identifier (hex); null when the data carries none (swipe). */
    public final String aid;
    /** EMV application label; null when the data carries none (swipe). */
    public final String label;

    public Card(String pan, String expiry, String name, String serviceCode, String aid, String label) {
        this.pan = pan;
        this.expiry = expiry;
        this.name = name;
        this.serviceCode = serviceCode;
        this.aid = aid;
        this.label = label;
    }

    /** Chip card with contactless interface: BIN 427831, service code 201, Visa AID. */
    public static Card chip() {
        return new Card("4278310000000018", "3012", "STANDIN/CHIP CARD", "201", "A0000000031010", "VISA");
    }

    /** Magnetic stripe only card: BIN 531574, service code 101. */
    public static Card stripe() {
        return new Card("5315740000000026", "3012", "STANDIN/STRIPE CARD", "101", "A0000000041010", "MASTERCARD");
    }

    /** The same card under another number (null or empty: unchanged). */
    public Card withPan(String otherPan) {
        if (otherPan == null || otherPan.isEmpty()) {
            return this;
        }
        return new Card(otherPan, expiry, name, serviceCode, aid, label);
    }

    /** First six digits. */
    public String bin() {
        return pan.substring(0, 6);
    }

    /** First six and last four digits, the rest '*': what the reader shows the app. */
    public String maskedPan() {
        StringBuilder sb = new StringBuilder(pan.substring(0, 6));
        for (int i = 6; i < pan.length() - 4; i++) {
            sb.append('*');
        }
        return sb.append(pan.substring(pan.length() - 4)).toString();
    }

    /** Track 1 without sentinels: B PAN ^ NAME ^ YYMM SVC discretionary. */
    public String track1() {
        return "B" + pan + "^" + name + "^" + expiry + serviceCode + DISCRETIONARY;
    }

    /** Track 2 without sentinels: PAN = YYMM SVC discretionary. */
    public String track2() {
        return pan + "=" + expiry + serviceCode + DISCRETIONARY;
    }

    @Override
    public String toString() {
        return "Card{pan=" + pan + ", expiry=" + expiry + ", name=" + name + ", serviceCode=" + serviceCode
                + ", aid=" + aid + ", label=" + label + "}";
    }
}
