/*
 * Checked exception that carries only a detail message.
 */
package by.teltavik.transfer.mpos.exception;

public class IncorrectAmountException extends Exception{

    public IncorrectAmountException(String detailMessage) {
        super(detailMessage);
    }
}
