/*
 * Connects to a Bluetooth Low Energy device through GATT and turns its callbacks into
 * TransferService messages for a Handler. The connection starts in the constructor. The callback
 * then discovers services, picks the first one holding the characteristic with
 * BTConnectWrapper.STANDART_UUID, subscribes to its notifications and only then reports
 * MESSAGE_CONNECT. Incoming notifications become MESSAGE_READ; send() writes the same
 * characteristic and the write callback reports MESSAGE_WRITE. The gatt and characteristic fields
 * are shared between callers and the callback, and cancel() closes the GATT client and clears
 * both.
 */
package by.teltavik.transfer.bluetooth;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Handler;

import java.util.UUID;

import by.teltavik.transfer.TransferService;
import by.teltavik.utils.B;
import by.teltavik.utils.L;

@Deprecated
@TargetApi(18)
public class BTLEConnectWrapper extends Thread implements IConnectWrapper {
	BluetoothGatt gatt = null;
	BluetoothGattCharacteristic characteristic = null;
	private final Handler handler;
	
	@SuppressLint("NewApi")
	public BTLEConnectWrapper(final Context context, final String address, final Handler handler) {
		this.handler = handler;
		// Addresses carry BLE_SUFFIX to mark a BLE device; the suffix is cut off here to get the
		// plain hardware address the adapter looks up, and getFullAddress() adds it back.
		String strippedAddress = address.substring(0, address.length() - BluetoothController.BLE_SUFFIX.length());

		L.d("Prepare ble address : " + address + " -> " + strippedAddress);
		
		// autoConnect false asks for a direct connection attempt now rather than waiting for the
		// device to appear; results arrive in gattCallback.
		gatt = BluetoothController.getBluetoothDevice(strippedAddress).connectGatt(context, false, gattCallback);
	}
	/**
	 * Empty because all work happens in the GATT callbacks, so launch() only starts a thread that
	 * ends at once.
	 */
	@Override
	public synchronized void run() {

	}
	@Override
	public void launch() {
		start();
	}
	@Override
	public synchronized String getAddress() {
		return (gatt != null) ? gatt.getDevice().getAddress() : null;
	}
	@Override
	public String getFullAddress() {
		return this.getAddress() + BluetoothController.BLE_SUFFIX;
	}
	@Override
	public synchronized void send(byte[] bytes) throws Exception {
		// Issues one write request; success or failure is reported later by onCharacteristicWrite.
		// Before the characteristic has been found, the frame is only logged.
		if(gatt != null && characteristic != null) {
			characteristic.setValue(bytes);
			gatt.writeCharacteristic(characteristic);
		} else {
			L.e("gatt == null, can't send frame " + B.bytesToHex(bytes));
		}
	}
	@Override
	public synchronized void cancel() {
        // Drops the characteristic and closes the GATT client; afterwards getAddress() returns
        // null and send() only logs.
        if(characteristic != null) {
        	characteristic = null;
        }
        if(gatt != null) {
        	gatt.close();
        	gatt = null;
        }
	}
	
	
	/**
	 * These callbacks run on a Binder thread, not on the handler's thread; posting messages hands
	 * each result over to the handler's thread.
	 */
	private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {

	
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			L.i("onConnectionStateChange, status: " + status + ", newState: " + newState);
			
			switch(newState) {
				case BluetoothGatt.STATE_CONNECTED:
					L.d("STATE_CONNECTED");
					// Characteristics can only be looked up after service discovery, which
					// continues in onServicesDiscovered.
					gatt.discoverServices();
					break;
				case BluetoothGatt.STATE_DISCONNECTED:
					L.w("STATE_DISCONNECTED");
					handler.obtainMessage(TransferService.MESSAGE_ERROR, gatt.getDevice().getAddress() + " disconnected").sendToTarget();
					break;
				default :
					L.w("STATE_OTHER");
					break;
			}
			
		}
		
		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				L.d("onServicesDiscovered success");
				// This first pass only logs every service and characteristic.
				for(BluetoothGattService s : gatt.getServices()) {
					L.w("service: " + s.getUuid().toString());
					for(BluetoothGattCharacteristic c : s.getCharacteristics()) {
						L.i("     characteristic: " + c.getUuid().toString());
					}
				}
				// Takes the first service that has the wanted characteristic; later matches are
				// ignored.
				for(BluetoothGattService s : gatt.getServices()) {
					BluetoothGattCharacteristic c = s.getCharacteristic(BTConnectWrapper.STANDART_UUID);
					if(c != null) {
						characteristic = c;
						// Enabling notifications locally does not make the remote device send
						// them; it must also have its Client Characteristic Configuration
						// descriptor (0x2902) written with the enable value.
						gatt.setCharacteristicNotification(c, true);
						BluetoothGattDescriptor d = c.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
						if(d != null) {
							d.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
							gatt.writeDescriptor(d);
							// Message 2 waits for onDescriptorWrite: a write sent while the
							// descriptor write is pending is refused by the stack.
							return;
						}
						// Without that descriptor there is no write to wait for, so the connection
						// is announced at once.
						handler.obtainMessage(TransferService.MESSAGE_CONNECT, gatt.getDevice().getAddress() + BluetoothController.BLE_SUFFIX).sendToTarget();
						return;
					}
				}
				// Reached only when no service had the characteristic.
				if(characteristic == null) {
					handler.obtainMessage(TransferService.MESSAGE_ERROR, gatt.getDevice().getAddress() + " fail get characteristics").sendToTarget();
				}
				
			} else {
				handler.obtainMessage(TransferService.MESSAGE_ERROR, gatt.getDevice().getAddress() + " fail discovered").sendToTarget();
				L.d("onServicesDiscovered failure");
			}
		}
		

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			
			// Reports the result of a characteristic read request as MESSAGE_READ, or as
			// MESSAGE_ERROR with the device address on a failed status.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				byte[] value = characteristic.getValue();
				L.d("BT read { " + B.bytesToHex(value)+"\n        } BT read");
				handler.obtainMessage(TransferService.MESSAGE_READ, value).sendToTarget();
			} else {
				handler.obtainMessage(TransferService.MESSAGE_ERROR, gatt.getDevice().getAddress() + " fail read").sendToTarget();
			}
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			// Announces the connection once the subscription write completes, whatever its status.
			handler.obtainMessage(TransferService.MESSAGE_CONNECT, gatt.getDevice().getAddress() + BluetoothController.BLE_SUFFIX).sendToTarget();
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			// Notifications from the subscribed characteristic are the receive path: each value
			// becomes one MESSAGE_READ.
			byte[] value = characteristic.getValue();
			L.d("BT read { " + B.bytesToHex(value)+"\n        } BT read");
			handler.obtainMessage(TransferService.MESSAGE_READ, value).sendToTarget();
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			
			// Confirms a write started by send(); on success the written value is posted as
			// MESSAGE_WRITE.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				byte[] value = characteristic.getValue();
				L.d("BT write { " + B.bytesToHex(value)+"\n         } BT write");
				handler.obtainMessage(TransferService.MESSAGE_WRITE, value).sendToTarget();
			} else {
				handler.obtainMessage(TransferService.MESSAGE_ERROR, gatt.getDevice().getAddress() + " fail write").sendToTarget();
			}
		}
	};
}
