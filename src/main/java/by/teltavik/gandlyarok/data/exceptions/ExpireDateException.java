/*
 * Checked exception carrying a message, raised for expired-date socket errors.
 */
package by.teltavik.gandlyarok.data.exceptions;

public class ExpireDateException extends Exception {
    public ExpireDateException(String ex) {
        super(ex);
    }
}
