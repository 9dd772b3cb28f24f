package by.teltavik.beltax.sdk;

import by.teltavik.transfer.mpos.IDeviceListener;

/**
 * Requests of the taxi meter as TaxDevice passes them to the app. Amounts are 12 digits in minor
 * units, currencies 3 characters, check numbers 6 characters, all as the meter sent them.
 */
public interface ITaxListener extends IDeviceListener {

    void onTaxPay(String amount, String cur);

    void onTaxRefund(String amount, String cur);

    void onTaxReversalLast(String amount, String cur);

    void onTaxReversal(String amount, String cur, String checkNumber);

    void onTaxCheckCopy(String checkNumber);

    /**
     * The meter's final answer to the app's result; false also when the exchange failed.
     */
    void onTaxConfirm(boolean approve);
}
