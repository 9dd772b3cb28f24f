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
import stubs.spm2.SPm2StandIn;
import stubs.vi218.Vi218StandIn;

/** Starts what the phone and the outside world would give the app: the stand-ins in stubs/. */
public final class StandIns {
    /** The Bluetooth address of the stand-in Vi218 reader. */
    public static final String VI218 = "00:15:83:21:80:01";

    /** The stand-in Vi218 reader of this run (it keeps its config and firmware across connections). */
    public static Vi218StandIn vi218;

    /** The Bluetooth address of the stand-in SPm2 reader, paired too. */
    public static final String SPM2 = "00:15:83:02:30:01";
    /** The stand-in SPm2 reader of this run (it keeps its loaded .cfg files across connections). */
    public static SPm2StandIn spm2;

    /** The Bluetooth address of a second stand-in Vi218 reader: not paired, a scan finds it. */
    public static final String VI218_NEARBY = "00:15:83:21:80:02";
    public static Vi218StandIn vi218Nearby;
    /** The unpaired devices in reach: what the phone's radio reports when the app scans. */
    public static final java.util.List<BluetoothDevice> nearby = new java.util.ArrayList<>();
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
        // spinners report a selection as Android does: once it changes, not on every setSelection
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        McaServer.start();
        vi218 = new Vi218StandIn();
        spm2 = new SPm2StandIn();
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
        paired.add(reader(SPM2, "SPm2 stand-in", spm2::serve));
        shadowOf(adapter).setBondedDevices(paired);
        if (Boolean.getBoolean("phone.fingerprint")) {
            // a fingerprint sensor with one finger enrolled, behind a secure screen lock
            shadowOf(app.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_FINGERPRINT, true);
            org.robolectric.shadows.ShadowFingerprintManager sensor = org.robolectric.shadow.api.Shadow.extract(
                    app.getSystemService(android.hardware.fingerprint.FingerprintManager.class));
            sensor.setIsHardwareDetected(true);
            sensor.setDefaultFingerprints(1);
            shadowOf(app.getSystemService(android.app.KeyguardManager.class)).setIsKeyguardSecure(true);
        }
        // and one in reach, not paired
        vi218Nearby = new Vi218StandIn();
        nearby.clear();
        nearby.add(reader(VI218_NEARBY, "Vi218 stand-in 2", vi218Nearby::serve));
        shadowOf(nearby.get(0)).setBondState(BluetoothDevice.BOND_NONE);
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
