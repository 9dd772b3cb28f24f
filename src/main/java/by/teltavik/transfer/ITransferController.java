/*
 * Declares the operations of a transfer controller: starting a connection to an address with a
 * timeout, sending bytes, disconnecting, stopping, reconnect settings, a listener and forwarding
 * activity results.
 */
package by.teltavik.transfer;

import android.content.Intent;

  public interface ITransferController {

    void start(String address, long connect_time_out);

    void send(byte[] data, String address);

    void disconnect(String address);

    boolean setRestartMode(boolean restart);

    void stop();

    void unpaur();

    void setReconnectDelay(long delay);

    boolean isCatchConnectionError();

    void setTransferListener(ITransferListener transferListener);

    boolean transitActivityResult(int requestCode, int resultCode, Intent data);

}
