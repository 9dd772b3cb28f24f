package by.teltavik.transfer.bluetooth;

/**
 * A transport connection: started with launch, closed with cancel; getFullAddress may carry a
 * protocol prefix that getAddress omits.
 */
public interface IConnectWrapper {

    /**
     * Called on begin
     */
    void launch();

    /**
     * Close connect
     */
    void cancel();


    /**
     *
     * @param data bytes to send
     * @throws Exception on fatal error
     */
    void send(byte[] data) throws Exception;


    /**
     *
     * @return identifier of the device
     */
    String getFullAddress();

    /**
     *
     * @return address without protocol prefix
     */
    String getAddress();
}
