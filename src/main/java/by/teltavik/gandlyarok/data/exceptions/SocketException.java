/*
 * Checked exception whose text is the socket layer's error message.
 */
package by.teltavik.gandlyarok.data.exceptions;

public class SocketException extends Exception {
    public SocketException(String ex) {
        super(ex);
    }
}
