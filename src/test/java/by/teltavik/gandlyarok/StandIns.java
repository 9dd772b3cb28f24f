package by.teltavik.gandlyarok;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import by.teltavik.gandlyarok.di.Injector;

import java.io.PrintStream;

import org.robolectric.RuntimeEnvironment;

import stubs.keystore.AndroidKeyStoreStandIn;
import stubs.mca.McaServer;

/** Starts what the phone and the outside world would give the app: the stand-ins in stubs/. */
public final class StandIns {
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
        Application app = RuntimeEnvironment.getApplication();
        // the user has answered the app's permission requests before
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        return new Phone(out);
    }
}
