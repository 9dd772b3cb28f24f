/*
 * Lets the user pick a Bluetooth device and returns its name and address to the calling activity
 * as the activity result. onCreateView fills one list with bonded devices and registers a receiver
 * for discovery events. The Scan button clears the second list and starts discovery, and each
 * device found is added there once. When discovery finishes, Scan is re-enabled and the host's
 * progress indicator is hidden. Tapping an item in either list cancels discovery, sets RESULT_OK
 * with the address and name extras, and finishes the activity; onDestroyView cancels discovery and
 * unregisters the receiver.
 */
package by.teltavik.gandlyarok.fragments;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import by.teltavik.gandlyarok.INetAction;
import by.teltavik.gandlyarok.R;
import by.teltavik.gandlyarok.model.Device;
import by.teltavik.gandlyarok.ui.DevicesAdapter;
import by.teltavik.gandlyarok.ui.DividerItem;
import by.teltavik.gandlyarok.ui.EmptyRecyclerView;
import by.teltavik.transfer.bluetooth.BluetoothController;
import by.teltavik.utils.L;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class SelectDeviceFragment extends Fragment {

    /**
     * Set in onCreateView only when a context is available; otherwise it stays null.
     */
    private BluetoothAdapter btAdapter;

    private DevicesAdapter pairedAdapter;
    private DevicesAdapter newAdapter;

    private Button scan;

    /**
     * Shared by both lists, so bonded and newly found devices return their result the same way.
     */
    private DevicesAdapter.OnItemClickListener deviceClickListener = new DevicesAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            L.d("devices, item click by pos = " + position);
            // Discovery is stopped because a choice has been made and no further results are
            // needed.
            if (btAdapter.isDiscovering()) {
                btAdapter.cancelDiscovery();
            }
            // Name and address are read from the row's text views, so the result matches what is
            // displayed.
            TextView nameView = (TextView) view.findViewById(R.id.name);
            TextView addressView = (TextView) view.findViewById(R.id.address);
            String name = nameView.getText().toString();
            String address = addressView.getText().toString();
            L.i("select device, name = " + name + ", address = " + address);
            Intent intent = new Intent();
            intent.putExtra(BluetoothController.EXTRA_DEVICE_ADDRESS, address);
            intent.putExtra(BluetoothController.EXTRA_DEVICE_NAME, name);
            Activity activity = getActivity();
            if ((activity != null)) {
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            } else {
                L.e("Activity is null");
                L.e(L.trace());
            }
        }

        @Override
        public void onItemLongClick(View view, int position) {
            L.d("devices, item long click by pos = " + position);
        }
    };

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            L.d("bt: " + action);

            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                String name = device.getName();
                // Devices reported without a name get the placeholder string.
                Device d = new Device((name != null) ? name : getString(R.string.select_name_unknown),
                        device.getAddress());
                // The same device can be reported repeatedly during one scan; entries the adapter
                // already contains are skipped.
                if (!newAdapter.isContains(d)) {
                    newAdapter.addItem(d);
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                Activity a = getActivity();
                if (a != null) {
                    ((INetAction) a).showProgress(false);
                    scan.setEnabled(true);
                } else {
                    L.e("Activity is null");
                    L.e(L.trace());
                }
            }
        }
    };

    public static SelectDeviceFragment newInstance() {
        SelectDeviceFragment f = new SelectDeviceFragment();
        return f;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only checks the type; callers cast getActivity() each time they need the interface.
        if (!(context instanceof INetAction)) {
            throw new RuntimeException(context.toString()
                    + " must implement" + INetAction.class.getSimpleName());
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.f_select_device, container, false);

        scan = (Button) v.findViewById(R.id.button_scan);
        scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doDiscovery();
                // Stays disabled until ACTION_DISCOVERY_FINISHED re-enables it.
                v.setEnabled(false);
            }
        });

        EmptyRecyclerView prv = (EmptyRecyclerView) v.findViewById(R.id.paired_devices);
        prv.setHasFixedSize(false);
        LinearLayoutManager plm = new LinearLayoutManager(getContext());
        // Automatic measuring is turned off on this layout manager.
        plm.setAutoMeasureEnabled(false);
        prv.setLayoutManager(plm);
        pairedAdapter = new DevicesAdapter(new ArrayList<Device>(), deviceClickListener);
        prv.setAdapter(pairedAdapter);
        prv.setEmpty(v.findViewById(R.id.empty_paired_devices));
        prv.addItemDecoration(new DividerItem(getActivity()));

            EmptyRecyclerView nrv = (EmptyRecyclerView) v.findViewById(R.id.new_devices);
        nrv.setHasFixedSize(false);
        LinearLayoutManager nlm = new LinearLayoutManager(getContext());
        nlm.setAutoMeasureEnabled(false);
        nrv.setLayoutManager(nlm);
        newAdapter = new DevicesAdapter(new ArrayList<Device>(), deviceClickListener);
        nrv.setAdapter(newAdapter);
        nrv.setEmpty(v.findViewById(R.id.empty_new_devices));
        nrv.addItemDecoration(new DividerItem(getActivity()));;

        Context context = getContext();
        if (context != null) {
            // The same receiver is registered for two filters; the single unregisterReceiver in
            // onDestroyView removes both.
            IntentFilter filter_found = new IntentFilter(BluetoothDevice.ACTION_FOUND);
            context.registerReceiver(receiver, filter_found);

            IntentFilter filter_finish = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            context.registerReceiver(receiver, filter_finish);

            btAdapter = BluetoothAdapter.getDefaultAdapter();
            Set<BluetoothDevice> pairedDevices = btAdapter.getBondedDevices();

            // With no bonded devices the list keeps its empty data and the empty view set above is
            // shown.
            if (pairedDevices.size() > 0) {
                List<Device> devices = new ArrayList(pairedDevices.size());
                for (BluetoothDevice device : pairedDevices) {
                    devices.add(new Device(device.getName(), device.getAddress()));
                }
                pairedAdapter.updateData(devices);
            }
        } else {
            L.e("Context is null");
            L.e(L.trace());
        }

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // btAdapter is null if onCreateView had no context.
        if (btAdapter != null) {
            if (btAdapter.isDiscovering()) {
                btAdapter.cancelDiscovery();
            }
        }

        Context context = getContext();
        if (context != null) {
            context.unregisterReceiver(receiver);
        } else {
            L.e("Context is null");
            L.e(L.trace());
        }
    }

    private void doDiscovery() {
        L.i("bt: doDiscovery()");

        Activity a = getActivity();
        if (a != null) {
            INetAction netAction = (INetAction) a;
            // The message is set before the progress is shown.
            netAction.setProgressMessage(getString(R.string.select_wait_scan));
            netAction.showProgress(true);
        } else {
            L.e("Activity is null");
            L.e(L.trace());
        }

        // A scan already in progress is cancelled so discovery restarts from scratch.
        if (btAdapter.isDiscovering()) {
            btAdapter.cancelDiscovery();
        }
        // Earlier scan results are cleared before the new scan fills the list again.
        newAdapter.updateData(new ArrayList<Device>());
        btAdapter.startDiscovery();
    }
}
