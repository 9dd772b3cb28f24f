package by.teltavik.utils.service;

/**
 * Hands a payload too large for an Intent extra from a service to a receiver in the same process:
 * the sender stores it here and flags the intent, the receiver reads it back.
 */
public class ServiceBigDataHelper {
    private static final ServiceBigDataHelper instance = new ServiceBigDataHelper();

    private byte[] data;

    private ServiceBigDataHelper() {
    }

    public static ServiceBigDataHelper getInstance() {
        return instance;
    }

    public synchronized void setData(byte[] data) {
        this.data = data;
    }

    public synchronized byte[] getData() {
        return data;
    }
}
