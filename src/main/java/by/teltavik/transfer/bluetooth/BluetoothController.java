/*
 * Manages a Bluetooth link for a fragment. It checks that an adapter exists and is switched on,
 * then settles on a device address: the one given, one auto-selected by a paired-name prefix, or
 * one the user picks in a device list activity. Connect, write and terminate work is handed to a
 * service class through TransferService's static starters. A TransferReceiver built in
 * setTransferListener reports back through the IConnectListener callbacks, which forward events to
 * the ITransferListener. setTransferListener must run before start, and the host must pass
 * activity results to transitActivityResult. Most steps lock on the class object, so every
 * instance shares one lock.
 */
package by.teltavik.transfer.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import by.teltavik.transfer.IConnectListener;
import by.teltavik.transfer.ITransferController;
import by.teltavik.transfer.ITransferListener;
import by.teltavik.transfer.TransferReceiver;
import by.teltavik.transfer.TransferService;
import by.teltavik.utils.B;
import by.teltavik.utils.L;
import by.teltavik.utils.S;

import java.lang.reflect.Method;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public class BluetoothController implements ITransferController, IConnectListener {

    /**
     * Request codes for startActivityForResult; transitActivityResult tells the two results apart
     * by these values.
     */
    public static final int REQUEST_CONNECT_DEVICE = 1;
    public static final int REQUEST_ENABLE_BT = 2;
    /**
     * Intent extra keys are built from the canonical class name, e.g.
     * "by.teltavik.transfer.bluetooth.BluetoothController.device.address".
     */
    public static final String EXTRA_DEVICE_ADDRESS = BluetoothController.class.getCanonicalName()+".device.address";
    public static final String EXTRA_DEVICE_NAME = BluetoothController.class.getCanonicalName() + ".device.name";
    /**
     * DeviceListActivity appends this to BLE entries and strips it from the chosen text before it
     * cuts out the address.
     */
    public static final String BLE_SUFFIX = "-BLE";

    /**
     * Stays null until setTransferListener runs, and start dereferences it.
     */
    private TransferReceiver receiver = null;
    private BluetoothAdapter mBluetoothAdapter = null;
    private ITransferListener listener = null;
    /**
     * Pairs register with unregister, so a repeated start does not register twice and a repeated
     * stop does not unregister twice.
     */
    private boolean isReceiverRegistered = false;
    /**
     * Null means no device is known yet. checkAutoSelect may fill it, a device-list result
     * replaces it, onErrorConnect reports it and unpaur unbonds it.
     */
    private String startAddress = null;
    private long connectedTimeOut = -1;

    private Class<?> clsDeviceListActivity = DeviceListActivity.class;
    private Fragment frag;
    private Context cnt;
    /**
     * While true, onErrorConnect traces errors but does not call onFailConnect.
     */
    private AtomicBoolean restartMPOS = new AtomicBoolean(false);
    /**
     * Wall-clock millisecond time before which a connect thread waits. The initial -1 gives a
     * negative delay, so there is no wait.
     */
    private AtomicLong connectPossibleTime =  new AtomicLong(-1);
    private AtomicBoolean errorConnect = new AtomicBoolean(false);
    private String autoSelectDevicePrefix = null;
    /**
     * Service class that receives connect, write and terminate actions. It is TransferService
     * unless the two-argument constructor replaces it.
     */
    private Class service = null;
    
    public void setAutoSelectDevicePrefix(String autoSelectDevicePrefix) {
        this.autoSelectDevicePrefix = autoSelectDevicePrefix;
    }

    public void setClsDeviceListActivity(Class<?> clsDeviceListActivity) {
        // A null argument restores the default activity.
        if(clsDeviceListActivity==null){
            clsDeviceListActivity = DeviceListActivity.class;
        }
        this.clsDeviceListActivity = clsDeviceListActivity;
    }

    public BluetoothController(Fragment frag){
        service = TransferService.class;
        // The fragment must already be attached, since getActivity() is dereferenced here. Only
        // the application context is kept.
        cnt = frag.getActivity().getApplicationContext();
        this.frag = frag;
    }
    
    public BluetoothController(Fragment frag,Class _service){
        this(frag);
        service = _service;
    }

    @Override
    public void setTransferListener(ITransferListener listener) {
        this.listener = listener;
        // A fresh receiver is built on every call, bound to the current listener and service
        // class.
        receiver = new TransferReceiver(this, listener,service);
    }

    @Override
    public void start(String deviceAddress, long connectedTimeOut) {
        // Clears any earlier failure so isCatchConnectionError reflects only this attempt.
        errorConnect.set(false);
        synchronized (BluetoothController.class) {
            startAddress = deviceAddress;
            this.connectedTimeOut = connectedTimeOut;
            if (!isReceiverRegistered) {
                receiver.register(cnt);
                isReceiverRegistered = true;
            }
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            // If the adapter is null, then Bluetooth is not supported
            if (mBluetoothAdapter == null) {
                listener.onTrace("Bluetooth is not available");
                listener.onDisable(false);
                return;
            }
            // If Bluetooth is off, the system enable prompt is shown and the connection continues
            // in transitActivityResult under REQUEST_ENABLE_BT.
            if (!mBluetoothAdapter.isEnabled()) {
                Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                frag.getActivity().startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
            } else {
                // Auto-selection runs first so a paired device matching the prefix can supply the
                // address before connect.
                checkAutoSelect();
                connect(startAddress);
            }
        }
    }

    @Override
    public void stop(){
        synchronized (BluetoothController.class) {
            if (isReceiverRegistered) {
                cnt.unregisterReceiver(receiver);
                isReceiverRegistered = false;
            }
        }
    }

    @Override
    public void send(byte[] data, String tag) {
        synchronized (BluetoothController.class) {
            L.d(tag + " send frame [" + B.bytesToHex(data) + "]");
            // The data is logged as hex under the tag, then written through the service.
            TransferService.startActionWrite(service,cnt, data);
        }
    }

    /**
     * Connects to the device with the given address on a background thread,
     * waiting first for any pending reconnect delay.
     *
     * @param address device address
     */
    public void connect(final String address) {
        synchronized (BluetoothController.class) {
            // The wait runs on a new thread so the caller never sleeps. The outer lock is held
            // only while the thread is started.
            new Thread() {
                @Override
                public void run() {
                    // Example: setReconnectDelay(3000) at time 1000 stores 4000; a connect at 2500
                    // sleeps 1500 ms. If interrupted, the thread logs and connects early.
                    long delay = connectPossibleTime.get() - System.currentTimeMillis();
                    if (delay > 0) {
                        try {
                            L.d("delayed connect start wait: " + delay + "ms");
                            Thread.sleep(delay);
                            L.d("delayed connect finish wait");
                        } catch (InterruptedException e) {
                            L.e(e);
                        }
                    }
                    // The connect action is started under the same class lock used by send and
                    // stop.
                    synchronized (BluetoothController.class) {
                        System.gc();
                        TransferService.startActionConnect(service,cnt, address, connectedTimeOut);
                    }
                }
            }.start();
        }
    }

    @Override
    @Deprecated
    public void setReconnectDelay(long delay) {
        L.d("set connect delay: " + delay + " ms");
        // Stores an absolute deadline rather than the delay, so each connect thread works out its
        // own remaining wait.
        connectPossibleTime.set(System.currentTimeMillis() + delay);
    }

    @Override
    public void disconnect(String traceInfo) { 
        synchronized (BluetoothController.class) {
            // Terminates the service, then reports the trace as a connection error, which reaches
            // onFailConnect unless a restart is in progress.
            disconnect(service,cnt);
            onErrorConnect(traceInfo);
        }
    }


    @Deprecated
	public static void disconnect(Class serv,Context cnt){
		 synchronized (BluetoothController.class) {
	            // Terminate is sent only when S.isRunning(serv, cnt) returns true.
	            if (S.isRunning(serv,cnt)) {
	                TransferService.startActionTerminate(serv,cnt);
	            }
	        }
	}
	

    @Override
    public boolean setRestartMode(boolean value) {
        // Returns the previous value of the restart flag.
        return restartMPOS.getAndSet(value);
    }

    @Override
    public boolean transitActivityResult(int requestCode, int resultCode, Intent data) {
        L.i("onActivityResult: requestCode=" + requestCode + ", resultCode=" + resultCode);
        switch (requestCode) {
            case REQUEST_CONNECT_DEVICE:
                // When DeviceListActivity returns with a device to connect
                startAddress = null;

                if (resultCode == Activity.RESULT_OK) {
                    listener.onTrace("try connect to device");
                    StringBuilder info = new StringBuilder();
                    // Assumes an OK result always carries extras with the address key.
                    Bundle extras = data.getExtras();
                    String address = extras.getString(EXTRA_DEVICE_ADDRESS);
                    info.append("address: ").append(address);
                    listener.onTrace(info.toString());
                    startAddress = address;
                    connect(address);
                    listener.onTrace("wait connecting");
                } else {
                    listener.onTrace("canceled select device");
                    listener.onDisable(true);
                }
                return true;
            case REQUEST_ENABLE_BT:
                // Once the user enables Bluetooth, this follows the same path as start's enabled
                // branch.
                if (resultCode == Activity.RESULT_OK) {
                    checkAutoSelect();
                    connect(startAddress);
                } else {
                    listener.onTrace("BT not enabled");
                }
                return true;
        }
        // Other request codes return false so the caller can handle them itself.
        return false;
    }

    @Override
    public void unpaur() {
        // Does nothing when no start address is known.
        unpairDevice(startAddress);
    }

    @Override
    public boolean isCatchConnectionError(){
        return errorConnect.get();
    }
    
    @Override
    public void onConnect(String currentAddress) {
        listener.onTrace("connected = " + currentAddress);
        // A null address means no device is connected, so the device list is opened.
        if (currentAddress != null) {
            listener.onTrace("ready to work");
            listener.onEnable(currentAddress);
        } else {
            listener.onTrace("selet device");
            selectDevice();
        }
    }

    @Override
    public void onError(String message) {
        onErrorConnect(message);
    }

    @Override
    public void onErrorConnect(String traceInfo) {
        // Set before any listener call, so the flag holds even if the listener calls below throw.
        errorConnect.set(true);
        try {
            listener.onTrace(traceInfo);
            if(!restartMPOS.get()){
                listener.onFailConnect(startAddress);
            }else{
                L.d("Ignore error, mPOS is restarting");
                listener.onTrace("Ignore error, mPOS is restarting");
            }
        } catch (NullPointerException e) {
            L.e(e);
            listener.onTrace("Error: " + e.getStackTrace()[0]);
        }
        
    }
    
    private void selectDevice() {
        L.d("frag = " + frag);
        L.d("frag.getActivity() = " + frag.getActivity());
        // A detached fragment has no activity, so this is reported as a connection error instead
        // of launching the picker.
        if (frag.getActivity() != null) {
            // Launch the device list activity to see devices and do scan
            Intent serverIntent = new Intent(cnt, clsDeviceListActivity);
            frag.getActivity().startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
        } else {
            onError("fragment activity is null");
        }
    }

    public static boolean isPairedByAddress(String address){
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

        Set<BluetoothDevice> pairedDevices = adapter.getBondedDevices();
        if (pairedDevices.size() > 0) {

            // Loop through paired devices
            for (BluetoothDevice device : pairedDevices) {
                // Addresses are compared case-insensitively.
                if (device.getAddress().equalsIgnoreCase(address)) {
                    L.d("bt device is paired");
                    return true;
                }
            }
        }
        L.d("bt device isn't paired");
        return false;
    }

    /**
     * Returns an address only for a unique match. Example: with paired "POS-1" and "POS-2", prefix
     * "POS" gives null; with only "POS-1" it gives that address; with no match it gives null.
     * Devices with a null name are skipped.
     */
    public static String getPairedAddressByNamePrefix(String prefix){
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

        Set<BluetoothDevice> pairedDevices = adapter.getBondedDevices();
        if (pairedDevices.size() > 0) {

            String resultAddress = null;
            // Loop through paired devices
            for (BluetoothDevice device : pairedDevices) {
                String name = device.getName();
                if(name != null && name.startsWith(prefix)) {
                    L.d("found paired device address: " + device.getAddress());
                    if(resultAddress == null) {
                        resultAddress = device.getAddress();
                    }else {
                        L.w("found more then one pared devise with same prefix: " + prefix);
                        // Ambiguity returns at once, without scanning the remaining devices.
                        return null;
                    }
                }
            }
            L.d("not found paired devise with same prefix: " + prefix);
            return resultAddress;
        }
        L.d("bt device isn't paired");
        return null;
    }

    @Deprecated
    public static BluetoothDevice getBluetoothDevice(String address){
        BluetoothAdapter mBluetoothAdapter  = BluetoothAdapter.getDefaultAdapter();
        // Discovery is cancelled before the remote device is looked up.
        mBluetoothAdapter.cancelDiscovery();
        return mBluetoothAdapter.getRemoteDevice(address);
    }


    public static void unpairDevice(String address) {
        L.d("try unpair device address: " + address);
        if(address != null) {
            BluetoothDevice device = getBluetoothDevice(address);
            if (device != null) {
                try {
                    // removeBond is hidden API, so it is called by reflection
                    Method m = device.getClass()
                            .getMethod("removeBond", (Class[]) null);
                    // removeBond is looked up by reflection. Any failure, including a missing
                    // method, is logged and swallowed.
                    m.invoke(device, (Object[]) null);
                } catch (Exception e) {
                    L.e(e);
                }
            }
        }
    }

    private void checkAutoSelect() {
        synchronized (BluetoothController.class) {
            L.d("checkAutoSelect: startAddress = " + startAddress + ",  autoSelectDevicePrefix = " + autoSelectDevicePrefix);
            // Auto-selection happens only when no address is set and the prefix is non-empty. A
            // missing or ambiguous match leaves the address null.
            if (startAddress == null && autoSelectDevicePrefix != null && autoSelectDevicePrefix.length() > 0) {
                L.i("Try to auto select bt-device by prefix: " + autoSelectDevicePrefix);
                startAddress = getPairedAddressByNamePrefix(autoSelectDevicePrefix);
            }
            L.d("result checkAutoSelect: startAddress = " + startAddress);
        }
    }

}
