/*
 * Holds one app-wide root Dagger component and lazily caches one subcomponent per screen kind.
 * initializeAppComponent must run first, because every plus method reads appComponent. Each plus
 * method returns its cached instance until the matching clear method sets it to null. The next
 * plus call after that asks the root for a fresh subcomponent.
 */
package by.teltavik.gandlyarok.di;

import android.app.Application;

import by.teltavik.gandlyarok.di.component.AppComponent;
import by.teltavik.gandlyarok.di.component.DaggerAppComponent;
import by.teltavik.gandlyarok.di.component.HomeComponent;
import by.teltavik.gandlyarok.di.component.PinComponent;
import by.teltavik.gandlyarok.di.component.ProfileComponent;
import by.teltavik.gandlyarok.di.component.RegistrationComponent;
import by.teltavik.gandlyarok.di.component.StartComponent;
import by.teltavik.gandlyarok.di.module.AppModule;

public class Injector {

    /**
     * Created eagerly when the class loads; the private constructor stops other code from making a
     * second one.
     */
    private static final Injector injector = new Injector();

    public static Injector getInstance() {
        return injector;
    }

    private Injector() {
    }

    /**
     * Null until initializeAppComponent runs, so calling any plus method before then throws
     * NullPointerException.
     */
    private AppComponent appComponent;

    /**
     * Each cached subcomponent is null until its plus method first runs, and again after its clear
     * method.
     */
    private StartComponent startComponent;
    private PinComponent pinComponent;
    private RegistrationComponent registrationComponent;
    private ProfileComponent profileComponent;
    private HomeComponent homeComponent;

    /**
     * Calling this again replaces the root but leaves already cached subcomponents in place, still
     * tied to the root that created them.
     */
    public void initializeAppComponent(Application application) {
        appComponent = DaggerAppComponent.builder()
                .appModule(new AppModule(application))
                .build();
    }

    /**
     * Every call returns the same StartComponent until clearStartComponent, so objects injected in
     * that window share one set of providers.
     */
    public StartComponent plusStartComponent() {
        if (startComponent == null) {
            startComponent = appComponent.plusStartComponent();
        }
        return startComponent;
    }

    /**
     * Only drops the cache; the next plusStartComponent call builds a new subcomponent from the
     * root.
     */
    public void clearStartComponent() {
        startComponent = null;
    }

    public PinComponent plusPinComponent() {
        if (pinComponent == null) {
            pinComponent = appComponent.plusPinComponent();
        }
        return pinComponent;
    }

    public void clearPinComponent() {
        pinComponent = null;
    }

    public RegistrationComponent plusRegistrationComponent() {
        if (registrationComponent == null) {
            registrationComponent = appComponent.plusRegistrationComponent();
        }
        return registrationComponent;
    }

    /**
     * Clears the cached registration subcomponent, the one plusRegistrationComponent returns.
     */
    public void clearCertificateRenewalComponent() {
        registrationComponent = null;
    }

    public ProfileComponent plusProfileComponent() {
        if (profileComponent == null) {
            profileComponent = appComponent.plusProfileComponent();
        }
        return profileComponent;
    }

    public void clearProfileComponent() {
        profileComponent = null;
    }

    public HomeComponent plusHomeComponent() {
        if (homeComponent == null) {
            homeComponent = appComponent.plusHomeComponent();
        }
        return homeComponent;
    }

    public void clearHomeComponent() {
        homeComponent = null;
    }
}
