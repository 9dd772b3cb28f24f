/*
 * Checked exception that carries only a detail message.
 */
package by.teltavik.transfer.mpos.exception;

public class IncorrectValueException extends Exception{

    public IncorrectValueException(String detailMessage) {
        super(detailMessage);
    }
}
