/*
 * Pay action that holds amount, currency, purpose and phone as strings. It is built directly or
 * parsed from JSON with Gson, and getType returns the PAY key.
 */
package by.teltavik.gandlyarok.model;

import com.google.gson.Gson;

public class PayAction extends TransactionAction {

    private String amount;
    private String currency;
    private String purpose;
    private String phone;

    /**
     * No-arg constructor used by Gson. Members missing from the JSON leave their fields null.
     */
    public PayAction() {
    }

    public PayAction(String amount, String currency, String purpose, String phone) {
        this.amount = amount;
        this.currency = currency;
        this.purpose = purpose;
        this.phone = phone;
    }

    @Override
    public String getType() {
        return TransactionAction.PAY;
    }

    public String getAmount() {
        return amount;
    }

    public String getCurrency() {
        return currency;
    }

    public String getPurpose() {
        return purpose;
    }

    public String getPhone() {
        return phone;
    }

    public static PayAction toObject(String jsonStr) {
        Gson gson = new Gson();
        return gson.fromJson(jsonStr, PayAction.class);
    }
}
