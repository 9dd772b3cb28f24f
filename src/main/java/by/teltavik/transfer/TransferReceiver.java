/*
 * Receives the broadcasts a transfer service sends and hands them to a connect listener and a
 * transfer listener. Each action name is prefixed with the transmitter class's simple name, so a
 * receiver built for one service class reacts only to that service's broadcasts. register must be
 * called with a context before anything arrives. Connect, error and unrecognised actions go to the
 * connect listener, while read and write payloads go to the transfer listener.
 */
package by.teltavik.transfer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import by.teltavik.utils.L;

public class TransferReceiver extends BroadcastReceiver {


  private IConnectListener connectListener = null;

  private ITransferListener transferListener = null;

  private String transmitterSimpleName = null;

  public TransferReceiver(
      IConnectListener connectListener, ITransferListener transferListener,
      Class transmitterClass) {

    this.connectListener = connectListener;

    this.transferListener = transferListener;

    // transmitterClass must be non-null, since its simple name is read here and becomes the prefix
    // for every action.
    this.transmitterSimpleName = transmitterClass.getSimpleName();

  }

  public static final String TRANSFER_DATA_1="transfer.data.1";

  public static final String TRANSFER_DATA_2="transfer.data.2";

  public static final String TRANSFER_ACTION_ON_CONNECT =
      TransferReceiver.class.getSimpleName() + ".on.connect";

  public static final String TRANSFER_ACTION_ON_READ =
      TransferReceiver.class.getSimpleName() + ".on.read";

  public static final String TRANSFER_ACTION_ON_WRITE =
      TransferReceiver.class.getSimpleName() + ".on.write";

  public static final String TRANSFER_ACTION_ON_ERROR =
      TransferReceiver.class.getSimpleName() + ".on.error";

  public static final int ERROR_TYPE_UNDEFINE = 1;

  public static final int ERROR_TYPE_CONNECT = 2;

  /**
   * Example: a prefix of "TransferService" and an action of "TransferReceiver.on.read" give
   * "TransferService.TransferReceiver.on.read". TransferService.onRead builds exactly this name.
   */
  private String expand(String action){
    return transmitterSimpleName + "." + action;
  }

  public void register(Context context) {

    registerAction(context, expand(TRANSFER_ACTION_ON_CONNECT));

    registerAction(context, expand(TRANSFER_ACTION_ON_READ));

    registerAction(context, expand(TRANSFER_ACTION_ON_WRITE));

    registerAction(context, expand(TRANSFER_ACTION_ON_ERROR));

  }

  private void registerAction(Context context, String action) {
    IntentFilter filter = new IntentFilter(action);
    // From API 33 on, the receiver is registered as not exported, so only broadcasts from inside
    // the app reach it. The service also sets its own package on each broadcast it sends.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      context.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
    } else {
      context.registerReceiver(this, filter);
    }
  }

  @Override
  public void onReceive(Context context, Intent intent) {

    // With no connect listener, every event is dropped, including reads and writes that would only
    // need the transfer listener.
    if (connectListener == null) {

      L.e("connect listener is null");

      return;
    }

    String action = intent.getAction();

    if (expand(TRANSFER_ACTION_ON_CONNECT).equals(action)) {

      String address = intent.getStringExtra(TRANSFER_DATA_1);

      connectListener.onConnect(address);

    } else if (expand(TRANSFER_ACTION_ON_READ).equals(action)) {

      if (transferListener != null) {

        byte[] data = intent.getByteArrayExtra(TRANSFER_DATA_1);

        transferListener.onRead(data);

      } else {

        L.e("transfer listener is null (read)");

      }

    } else if (expand(TRANSFER_ACTION_ON_WRITE).equals(action)) {

      if (transferListener != null) {

        byte[] data = intent.getByteArrayExtra(TRANSFER_DATA_1);

        transferListener.onWrite(data);

      } else {

        L.e("transfer listener is null (write)");

      }

    } else if (expand(TRANSFER_ACTION_ON_ERROR).equals(action)){

      String reason = intent.getStringExtra(TRANSFER_DATA_1);

      // A missing type extra defaults to ERROR_TYPE_UNDEFINE. Every type other than
      // ERROR_TYPE_CONNECT is routed to onError.
      int errorType = intent.getIntExtra(TRANSFER_DATA_2, ERROR_TYPE_UNDEFINE);

      if(errorType != ERROR_TYPE_CONNECT){

        connectListener.onError(reason);

      } else {

        connectListener.onErrorConnect(reason);

      }

    } else {

      // An action that matches none of the four expanded names is reported as a general error
      // rather than ignored.
      connectListener.onError("Unknown transfer command");

    }

  }
}
