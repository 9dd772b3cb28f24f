package by.teltavik.transfer;

  public interface ITransferListener {

    /**
     * Data may be null if the broadcast carried no byte array extra.
     */
    void onRead(byte[] data);

    void onWrite(byte[] data);

    void onTrace(String message);

    void onEnable(String address);

    /**
     * @param wrongState is true if state is wrong, for example if a call from ground
     */
    void onDisable(boolean wrongState);

    void onFailConnect(String message);

}
