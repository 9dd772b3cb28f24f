package by.teltavik.transfer;

/**
 * Callback for receive some events about connection.
 */
public interface IConnectListener {

  /**
   * The address may be null when a connect was requested without one.
   */
  void onConnect(String address);

  void onError(String message);

  /**
   * React on connection state events like:
   * <i>bt connection has been lost</i>
   * <i>can't create bt socket</i>
   */
  void onErrorConnect(String message);

}
