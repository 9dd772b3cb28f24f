/*
 * Lists the confirmation kinds: none, by SMS, or by customer.
 */
package by.teltavik.gandlyarok.net.api;

public enum ConfirmType {
    None,
    SmsConfirm,
    CustConfirm,
}
