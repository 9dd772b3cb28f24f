package by.teltavik.transfer.bluetooth;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import by.teltavik.utils.L;

import java.util.Set;

/**
 *
 * This Activity lists any paired devices and devices detected in the area
 * after discovery. When a device is chosen by the user, its address and name
 * are sent back to the parent Activity in the result Intent.
 *
 */
public class DeviceListActivity extends Activity {

	/**
	 * Created with the activity, so posted runnables run on its thread; used to end the LE scan
	 * after SCAN_PERIOD.
	 */
	private Handler handler = new Handler();
	private BluetoothAdapter.LeScanCallback leScanCallback = null;

	private BluetoothAdapter btAdapter;

	/**
	 * Length of an LE scan in ms before falling back to classic discovery.
	 */
	private static final long SCAN_PERIOD = 10000; // 10 seconds
	private ArrayAdapter<String> newDevicesArrayAdapter;
	private boolean ble = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		PackageManager packageManager = getPackageManager();
		ble = packageManager
				.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
		L.d("bluetooth le feature: " + ble);
		boolean all = ble;
		// BLE scanning is switched off
		ble = false;
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.device_list);
		// Set result CANCELED in case the user backs out
		setResult(Activity.RESULT_CANCELED);
		// The button hides itself after one click, so a scan starts once per screen.
		Button scanLE = (Button) findViewById(R.id.button_scan);
		scanLE.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				scanLeDevice(true);
				v.setVisibility(View.GONE);
			}
		});

		// Initialize array adapters. One for already paired devices and
		// one for newly discovered devices
		ArrayAdapter<String> pairedDevicesArrayAdapter = new ArrayAdapter<String>(
				this, R.layout.device_name);
		newDevicesArrayAdapter = new ArrayAdapter<String>(this,
				R.layout.device_name);

		// Find and set up the ListView for paired devices
		ListView pairedListView = (ListView) findViewById(R.id.paired_devices);
		pairedListView.setAdapter(pairedDevicesArrayAdapter);
		pairedListView.setOnItemClickListener(mDeviceClickListener);

		// Find and set up the ListView for newly discovered devices
		ListView newDevicesListView = (ListView) findViewById(R.id.new_devices);
		newDevicesListView.setAdapter(newDevicesArrayAdapter);
		newDevicesListView.setOnItemClickListener(mDeviceClickListener);

		// Register for broadcasts when a device is discovered
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		// The same receiver is registered for two actions; the single unregister in onDestroy
		// removes both.
		this.registerReceiver(mReceiver, filter);

		// Register for broadcasts when discovery has finished
		filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		this.registerReceiver(mReceiver, filter);

		// Get the local Bluetooth adapter
		btAdapter = BluetoothAdapter.getDefaultAdapter();

		// Get a set of currently paired devices
		Set<BluetoothDevice> pairedDevices = btAdapter.getBondedDevices();

		// If there are paired devices, add each one to the ArrayAdapter
		if (pairedDevices.size() > 0) {
			findViewById(R.id.title_paired_devices).setVisibility(View.VISIBLE);
			for (BluetoothDevice device : pairedDevices) {
				// Entry format is name, newline, address; the click handler relies on the address
				// being the last 17 characters.
				pairedDevicesArrayAdapter.add(device.getName() + "\n"
						+ device.getAddress());
			}
		} else {
			String noDevices = getResources()
					.getText(R.string.none_paired).toString();
			pairedDevicesArrayAdapter.add(noDevices);
		}

		if (ble) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				leScanCallback = new BluetoothAdapter.LeScanCallback() {

					@Override
					public void onLeScan(final BluetoothDevice device,
                                         int rssi, byte[] scanRecord) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								String info = device.getName() + "\n"
										+ device.getAddress() + BluetoothController.BLE_SUFFIX;
								// Identical text is added only once, because repeated scan
								// callbacks report the same device.
								if (newDevicesArrayAdapter.getPosition(info) < 0)
									newDevicesArrayAdapter.add(info);
								L.i("ble device: " + device.getName() + " " + device.getAddress()
										);
							}
						});

					}
				};
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Make sure we're not doing discovery anymore
		if (btAdapter != null && btAdapter.isDiscovering()) {
			btAdapter.cancelDiscovery();
		}
		// Unregister broadcast listeners
		this.unregisterReceiver(mReceiver);
	}

	@SuppressLint("NewApi")
	private void scanLeDevice(final boolean enable) {
		if (ble && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			if (enable) {
				// Stops scanning after a pre-defined scan period.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
							btAdapter.stopLeScan(leScanCallback);
							L.d("stop BLE scan.");
							doDiscovery();
						}
					}
				}, SCAN_PERIOD);

				btAdapter.startLeScan(leScanCallback);
				L.d("start BLE scan.");
			} else {
				btAdapter.stopLeScan(leScanCallback);
				L.d("stop BLE scan.");
			}
		} else {
			// Without LE scanning, classic discovery is used directly.
			doDiscovery();
		}
	}

	/**
	 * Start device discover with the BluetoothAdapter
	 */
	private void doDiscovery() {
		L.i("bt: doDiscovery()");

		// Indicate scanning in the title
		setProgressBarIndeterminateVisibility(true);
		setTitle(R.string.scanning);

		// Turn on sub-title for new devices
		findViewById(R.id.title_new_devices).setVisibility(View.VISIBLE);

		// If we're already discovering, stop it
		if (btAdapter.isDiscovering()) {
			// A running discovery is cancelled so that a new one starts fresh.
			btAdapter.cancelDiscovery();
		}

		// Request discover from BluetoothAdapter
		btAdapter.startDiscovery();
	}

	// The on-click listener for all devices in the ListViews
	private AdapterView.OnItemClickListener mDeviceClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> av, View v, int arg2, long arg3) {
			String info = ((TextView) v).getText().toString();
			// The placeholder shown when no device is listed chooses nothing
			if (info.equals(getString(R.string.none_paired)) || info.equals(getString(R.string.none_found))) {
				return;
			}

			// Cancel discovery because it's costly and we're about to connect
			if (btAdapter.isDiscovering()) {
				btAdapter.cancelDiscovery();
			}

			// Get the device MAC address, which is the last 17 chars in the
			// View
			L.i(info);


			int bleSuffixSize = 0;
			if(info.endsWith(BluetoothController.BLE_SUFFIX)){
				bleSuffixSize = BluetoothController.BLE_SUFFIX.length();
			}

			// Example: "POS\n00:11:22:33:44:55-BLE" (length 25) gives substring(4) =
			// "00:11:22:33:44:55-BLE", so the suffix stays on the address.
			String address = info.substring(info.length() - 17 - bleSuffixSize);
			String name = info.substring(0, info.length() - 18 - bleSuffixSize);

			// Create the result Intent and include the MAC address
			Intent intent = new Intent();
			intent.putExtra(BluetoothController.EXTRA_DEVICE_ADDRESS, address);
			intent.putExtra(BluetoothController.EXTRA_DEVICE_NAME, name);

			// Set result and finish this Activity
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	};

	// The BroadcastReceiver that listens for discovered devices and
	// changes the title when discovery is finished
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			L.d("bt: " + action);
			// When discovery finds a device
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				// Get the BluetoothDevice object from the Intent
				BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

				// A device with no name is listed as "null" followed by its address.
				String info = device.getName() + "\n" + device.getAddress();

				// Skip devices that are already listed
				if (newDevicesArrayAdapter.getPosition(info) < 0)
					newDevicesArrayAdapter.add(info);
				L.d("    device : " + device.getName() + " "
						+ device.getAddress());
				// When discovery is finished, change the Activity title
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED
					.equals(action)) {
				setProgressBarIndeterminateVisibility(false);
				setTitle(R.string.select_device);
				// The placeholder is added only when discovery found nothing.
				if (newDevicesArrayAdapter.getCount() == 0) {
					String noDevices = getResources()
							.getText(R.string.none_found).toString();
					newDevicesArrayAdapter.add(noDevices);
				}
			}
		}
	};

}
