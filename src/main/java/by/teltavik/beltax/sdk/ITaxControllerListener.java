package by.teltavik.beltax.sdk;

/**
 * Callbacks from the running TaxController to its TaxDevice.
 */
public interface ITaxControllerListener {

    /**
     * The exchange is over: the meter's confirmation, or false when the link failed.
     */
    void onResult(boolean approve);

    void onTaxPay(String amount, String cur);

    void onTaxRefund(String amount, String cur);

    void onTaxReversalLast(String amount, String cur);

    void onTaxReversal(String amount, String cur, String checkNumber);

    void onTaxCheckCopy(String checkNumber);
}
