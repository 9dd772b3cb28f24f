package by.teltavik.transfer;

/**
 * A separate transfer service instance; its broadcast actions are prefixed with its own class
 * name, so it does not interfere with {@link TransferService}.
 */
public class TransferServiceSecond extends TransferService {

}
