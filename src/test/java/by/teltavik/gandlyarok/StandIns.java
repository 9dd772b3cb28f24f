package by.teltavik.gandlyarok;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import by.teltavik.gandlyarok.di.Injector;

import java.io.PrintStream;
import java.util.LinkedHashSet;
import java.util.Set;

import org.robolectric.RuntimeEnvironment;

import stubs.keystore.AndroidKeyStoreStandIn;
import stubs.mca.McaServer;
import stubs.vi218.Vi218StandIn;

/** Starts what the phone and the outside world would give the app: the stand-ins in stubs/. */
public final class StandIns {
    /** The Bluetooth address of the stand-in Vi218 reader. */
    public static final String VI218 = "00:15:83:21:80:01";

    /** The stand-in Vi218 reader of this run (it keeps its config and firmware across connections). */
    public static Vi218StandIn vi218;
    private StandIns() {
    }

    /** Sets up the stand-ins for a fresh app and returns the phone that runs it. */
    public static Phone start(PrintStream out) {
        // a new process: no screen component survives from an earlier run in this JVM
        Injector injector = Injector.getInstance();
        injector.clearStartComponent();
        injector.clearPinComponent();
        injector.clearProfileComponent();
        injector.clearCertificateRenewalComponent();
        injector.clearHomeComponent();
        AndroidKeyStoreStandIn.install();
        McaServer.start();
        vi218 = new Vi218StandIn();
        Application app = RuntimeEnvironment.getApplication();
        // the user has answered the app's permission requests before
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        // the stand-in readers, paired with the phone
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        Set<BluetoothDevice> paired = new LinkedHashSet<>();
        paired.add(reader(VI218, "Vi218 stand-in", vi218::serve));
        shadowOf(adapter).setBondedDevices(paired);
        return new Phone(out);
    }

    private static BluetoothDevice reader(String address, String name, ReaderShadow.Reader reader) {
        ReaderShadow.place(address, reader);
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        return device;
    }
}
