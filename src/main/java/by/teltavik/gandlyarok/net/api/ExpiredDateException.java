/*
 * Checked exception that SSLUtils throws when a certificate's validity has run out.
 */
package by.teltavik.gandlyarok.net.api;

public class ExpiredDateException extends Exception {
    public ExpiredDateException(String error) {
        super(error);
    }
}
