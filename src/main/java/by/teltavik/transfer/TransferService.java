/*
 * Runs as an Android started service that owns one connection wrapper and turns command intents
 * into connect, write and terminate operations. The static helpers build those intents, and
 * onStartCommand dispatches them. The wrapper reports back through Handler messages to TSHandler,
 * which rebroadcasts them inside the package for TransferReceiver to decode. The wrapper and the
 * current handler are shared state, guarded by a lock on the runtime class. Each subclass
 * therefore has its own lock and its own broadcast prefix. A connection error tears down the
 * wrapper and stops the service.
 */
package by.teltavik.transfer;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import by.teltavik.transfer.bluetooth.BTConnectWrapperAI;
import by.teltavik.transfer.bluetooth.BTLEConnectWrapper;
import by.teltavik.transfer.bluetooth.BluetoothController;
import by.teltavik.transfer.bluetooth.IConnectWrapper;
import by.teltavik.utils.L;
import by.teltavik.utils.S;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

public class TransferService extends Service {

  /**
   * See Message.what
   *
   * Indicates that process fail
   *
   * Expected obj is String
   */
  public static final int MESSAGE_ERROR = 1;

  /**
   * See Message.what
   *
   * Indicates that connection has been established
   *
   * Expected obj is String, typical value - address
   */
  public static final int MESSAGE_CONNECT = 2;

  /**
   * See Message.what
   *
   * Indicates that some data has been read
   *
   * Expected obj is byte array
   */
  public static final int MESSAGE_READ = 3;

  /**
   * See Message.what
   *
   * Indicates that some data has been write
   *
   * Expected obj is byte array
   */
  public static final int MESSAGE_WRITE = 4;

  /**
   * This is the single active connection, and it is null when there is none. It is replaced or
   * cleared only while holding the getClass() lock.
   */
  private IConnectWrapper connectWrapper = null;

  /**
   * Holds the handler of the latest connection attempt. TSHandler compares itself with it to
   * ignore errors from a wrapper that has been replaced.
   */
  private TSHandler tsHandler = null;

  /**
   * The command actions keep the fixed TransferService name even in subclasses. This works because
   * the helpers send explicit intents to clazz.
   */
  public static final String TRANSFER_ACTION_CONNECT = TransferService.class.getSimpleName() + ".connect";

  public static final String TRANSFER_ACTION_WRITE = TransferService.class.getSimpleName() + ".write";

  public static final String TRANSFER_ACTION_TERMINATE = TransferService.class.getSimpleName() + ".terminate";

  public static final String TRANSFER_ADDRESS = TransferService.class.getSimpleName() + ".address";

  public static final String TRANSFER_CONNECT_TIME_OUT = TransferService.class.getSimpleName() + ".connect.time.out";

  public static final String TRANSFER_DATA = TransferService.class.getSimpleName() + ".data";

  /**
   * Becomes true once the service has asked to stop itself, and nothing shown resets it. While it
   * is set, TSHandler suppresses the error broadcast and the second stop.
   */
  private AtomicBoolean seltStop = new AtomicBoolean(false);



  public static void startActionWrite(Class clazz, Context context, byte[] bytes) {
    Intent intent = new Intent(context, clazz);
    intent.setAction(TRANSFER_ACTION_WRITE);
    intent.putExtra(TRANSFER_DATA, bytes);
    context.startService(intent);
  }

  public static void startActionConnect(Class clazz, Context context, String address, long connetTimeout) {
    Intent intent = new Intent(context, clazz);
    intent.setAction(TRANSFER_ACTION_CONNECT);
    // When the address is left out, connect reads null and either reports the existing connection
    // or broadcasts onConnect(null).
    if (address != null) {
      intent.putExtra(TRANSFER_ADDRESS, address);
    }
    intent.putExtra(TRANSFER_CONNECT_TIME_OUT, connetTimeout);
    context.startService(intent);
  }

  public static void startActionTerminate(Class clazz, Context context) {
    Intent intent = new Intent(context, clazz);
    intent.setAction(TRANSFER_ACTION_TERMINATE);
    context.startService(intent);
  }

  @Override
  public void onCreate() {
    super.onCreate();
    L.d(L.trace());
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {

    if (intent != null) {

      String action = intent.getAction();

      if (TRANSFER_ACTION_CONNECT.equals(action)) {

        connect(intent);

      } else if (TRANSFER_ACTION_WRITE.equals(action)) {

        write(intent);

      } else if (TRANSFER_ACTION_TERMINATE.equals(action)) {

        // The wrapper is cancelled and cleared under the lock, so a write that arrives later
        // reports a missing wrapper.
        synchronized (getClass()) {

          if (connectWrapper != null) {

            connectWrapper.cancel();

            connectWrapper = null;

          }

        }

        selfStop();

      } else {

        onError("Try to send unknown message.");

      }

    } else {

      L.e(L.trace() + "\n" + "intent is null");

    }

    // With START_NOT_STICKY the system does not restart the service with a null intent after
    // killing it. A null intent is only logged.
    return START_NOT_STICKY;

  }

  private void selfStop() {

    S.hardStopSelf(this);

    seltStop.set(true);

  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    L.d(L.trace());
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  private void onError(String reason) {
    onError(reason, TransferReceiver.ERROR_TYPE_UNDEFINE);
  }

  /**
   * Example: in TransferService the action becomes "TransferService.TransferReceiver.on.error".
   * This matches a receiver built with TransferService.class. setPackage limits delivery to this
   * app.
   */
  private void onError(String reason, int errorType) {

    String action =
        getClass().getSimpleName() + "." + TransferReceiver.TRANSFER_ACTION_ON_ERROR;

    Intent intent = new Intent(action);

    intent.setPackage(getPackageName());

    intent.putExtra(TransferReceiver.TRANSFER_DATA_1, reason);

    intent.putExtra(TransferReceiver.TRANSFER_DATA_2, errorType);

    sendBroadcast(intent);
  }

  private void onConnect(String address) {

    String action =
        getClass().getSimpleName() + "." + TransferReceiver.TRANSFER_ACTION_ON_CONNECT;

    Intent intent = new Intent(action);

    intent.setPackage(getPackageName());

    intent.putExtra(TransferReceiver.TRANSFER_DATA_1, address);

    sendBroadcast(intent);

  }

  private void onRead(byte[] data) {

    String action =
        getClass().getSimpleName() + "." + TransferReceiver.TRANSFER_ACTION_ON_READ;

    Intent intent = new Intent(action);

    intent.setPackage(getPackageName());

    intent.putExtra(TransferReceiver.TRANSFER_DATA_1, data);

    sendBroadcast(intent);

  }

  private void onWrite(byte[] data) {

    String action =
        getClass().getSimpleName() + "." + TransferReceiver.TRANSFER_ACTION_ON_WRITE;

    Intent intent = new Intent(action);

    intent.setPackage(getPackageName());

    intent.putExtra(TransferReceiver.TRANSFER_DATA_1, data);

    sendBroadcast(intent);

  }

  private void write(Intent intent) {

    synchronized (getClass()) {

      if (connectWrapper == null) {

        // The connect error type makes the receiver call onErrorConnect instead of onError.
        onError("Process fail: empty bt connection wrapper", TransferReceiver.ERROR_TYPE_CONNECT);

        return;

      }

      byte[] bytes = intent.getByteArrayExtra(TRANSFER_DATA);

      try {

        connectWrapper.send(bytes);

      } catch (Exception e) {

        L.e(e);

        // A failed send is reported with the undefined type, so the receiver calls onError. The
        // wrapper is kept.
        onError(e.getMessage(), TransferReceiver.ERROR_TYPE_UNDEFINE);

      }


    }

  }

  /**
   * If a wrapper exists for a different non-null address, it is cancelled first. If the address
   * matches, or no address is given, the existing address is reported without reconnecting.
   * Example: connected to "X" and asked for "Y", "X" is cancelled and a new wrapper for "Y" is
   * launched.
   */
  private void connect(Intent intent) {

    synchronized (getClass()) {

      String address = intent.getStringExtra(TRANSFER_ADDRESS);

      long timeout = intent.getLongExtra(TRANSFER_CONNECT_TIME_OUT, -1);

      L.i("try to connect address: " + address);

      String currentAddress = null;

      if (connectWrapper != null) {

        currentAddress = connectWrapper.getFullAddress();

        L.i("bt has got connection, currentAddress: " + currentAddress);

        if (address != null && !address.equals(currentAddress)) {

          connectWrapper.cancel();

          connectWrapper = null;

          currentAddress = null;

        }

      }

      if (currentAddress != null) {

        onConnect(currentAddress);

      } else {

        if (address == null) {

          onConnect(null);

        } else {

          // A new handler per attempt lets TSHandler recognise errors that belong to an older
          // wrapper.
          tsHandler = new TSHandler(this);
          // The address suffix selects the wrapper type. Only the non-BLE wrapper receives the
          // timeout.
          if (address.endsWith(BluetoothController.BLE_SUFFIX)) {
            connectWrapper = new BTLEConnectWrapper(getApplicationContext(),
                address, tsHandler);
          } else {
            connectWrapper = new BTConnectWrapperAI(address, timeout, tsHandler);
          }

          connectWrapper.launch();

        }

      }

    }

  }


  /**
   * The default Handler constructor binds to the creating thread's looper. Here that thread calls
   * onStartCommand, which is the main thread. The service is held weakly, and once it is gone
   * every message just clears the queue.
   */
  static class TSHandler extends Handler {

    WeakReference<TransferService> wrts;

    public TSHandler(TransferService transferService) {
      L.d("TSHandler created");
      wrts = new WeakReference<>(transferService);
    }

    @Override
    public void handleMessage(Message msg) {

      TransferService ts = wrts.get();

      if (ts != null) {

        switch (msg.what) {
          case MESSAGE_CONNECT:
            ts.onConnect((String) msg.obj);
            break;

          case MESSAGE_ERROR:
            L.d("TSHandler: MESSAGE_ERROR");

            // The lock keeps this teardown from interleaving with connect, write or terminate.
            synchronized (ts.getClass()) {

              // An error from a connection that has already been replaced must not touch the
              // current one.
              if (ts.tsHandler != this) {
                removeCallbacksAndMessages(null);
                L.d("TSHandler cleaned: replaced connection");
                break;
              }

              if (ts.connectWrapper != null) {

                ts.connectWrapper.cancel();

                ts.connectWrapper = null;

              }

            }

            // After a terminate or an earlier error stop, the error is not broadcast again.
            if (ts.seltStop.get()) {

              L.d("Stop self " + getClass().getSimpleName());

            } else {

              ts.onError((String) msg.obj, TransferReceiver.ERROR_TYPE_CONNECT);

              ts.selfStop();

            }

            // Clears messages already queued from this wrapper, so reads and writes after the
            // error are not rebroadcast.
            removeCallbacksAndMessages(null);

            L.d("TSHandler cleaned: error");
            break;

          case MESSAGE_READ:
            ts.onRead((byte[]) msg.obj);
            break;

          case MESSAGE_WRITE:
            ts.onWrite((byte[]) msg.obj);
            break;

          default:
            // Unknown message ids are only logged and have no effect on the connection.
            L.e("Wrong transfer logic: unknown command, id = " + msg.what);
        }

      } else {
        removeCallbacksAndMessages(null);
        L.d("TSHandler cleaned: null ts");
      }

    }
  }

}
