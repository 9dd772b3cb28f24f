/*
 * Checked exception that carries neither a message nor a cause.
 */
package by.teltavik.gandlyarok.data.exceptions;

public class FingerprintException extends Exception{
    public FingerprintException() {
        super();
    }
}
