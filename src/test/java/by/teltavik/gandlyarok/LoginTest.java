/*
 * Robolectric tests that drive the app through a scripted Phone, from the launcher screen to the
 * home screen, and check what both the app and the McaServer singleton recorded. Each test begins
 * with startWithNewPin, which creates the Phone and sets the PIN. The profile, confirmCode and
 * register helpers then carry the flow forward. Results are read back from the selected User,
 * loaded through UserManager, and from the server's Terminal, found by phone number. The
 * mca.certDays and phone.fingerprint system properties shape a test's setup, and clearSettings
 * removes them after each test.
 */
package by.teltavik.gandlyarok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import by.teltavik.gandlyarok.model.User;
import by.teltavik.gandlyarok.model.UserManager;
import by.teltavik.gandlyarok.model.events.AppEnentType;
import by.teltavik.gandlyarok.model.events.AppEvent;
import by.teltavik.gandlyarok.net.api.SocketAddress;
import by.teltavik.gandlyarok.net.api.SocketConfig;
import by.teltavik.gandlyarok.screen.home.NewHomeActivity;
import by.teltavik.gandlyarok.screen.start.StartActivity;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.mca.McaServer;
import stubs.mca.Terminal;

/**
 * Activation, registration and login against the stand-in processing server, from the app's start
 * to the home screen: profile (McaActiveRq), SMS code (McaRegisterRq), login (McaConfigRq) at the
 * first and a later start, certificate renewal and fingerprint unlock. The stand-in server lives
 * for the whole JVM, so each test uses its own contract and phone.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * The PIN is typed twice by startWithNewPin and again at the later start in the login test,
     * where 4321 must differ from it to be rejected.
     */
    private static final String PIN = "1234";

    /**
     * Assigned by startWithNewPin at the start of each test, so every helper below must run after
     * it.
     */
    private Phone phone;

    /**
     * Runs after each test, even a failed one, so a property set by one test does not reach the
     * next test in the same JVM.
     */
    @After
    public void clearSettings() {
        System.clearProperty("mca.certDays");
        System.clearProperty("phone.fingerprint");
    }

    // ---- a. profile ----

    @Test
    public void profileSendsActiveRqAndOpensRegistration() {
        startWithNewPin();
        phone.run("type contract 10001");
        phone.run("type phone 375291000001");
        phone.run("click next");
        // The masked number keeps the first five and last two of the twelve digits: 37529 + *****
        // + 01.
        assertTrue(phone.waitFor(() -> phone.shows("Enter the code sent by SMS to 37529*****01"), 10));
        Terminal terminal = terminal("375291000001");
        assertEquals("10001", terminal.contract);
        assertNotNull(terminal.smsCode);
        // The sourceId the server gave this terminal must match the one the app stored for its
        // user.
        assertEquals(terminal.sourceId, user().getSourceId());
    }

    @Test
    public void invalidContractAndPhoneShowFieldErrorsAndSendNothing() {
        startWithNewPin();
        phone.run("type contract 1");
        phone.run("type phone 37529100");
        phone.run("click next");
        // Nothing is expected to arrive, so a fixed settle replaces waitFor before the field
        // errors are checked.
        phone.settle(1000);
        assertTrue(phone.shows("Invalid contract number"));
        assertTrue(phone.shows("Invalid phone number"));
        assertTrue(phone.find("contract").isShown());
        // terminal returns null when no Terminal carries that number, which shows no request
        // reached the server.
        assertNull(terminal("37529100"));
        assertNull(user().getSourceId());
    }

    // ---- b. activation ----

    @Test
    public void smsCodeStoresKeyStoreAndHostsAfterWrongCodeRetry() {
        startWithNewPin();
        profile("10002", "375291000002");
        phone.run("type edit_text_code 000000");
        phone.run("click button_confirm");
        assertTrue(phone.waitFor(() -> phone.shows("Неверный код из SMS"), 10));
        phone.run("click ok");
        // This time the real code is read from the server, so the retry after the wrong-code
        // dialog succeeds.
        confirmCode("375291000002");
        assertTrue(phone.waitFor(() -> phone.activity() instanceof NewHomeActivity, 15));

        User user = user();
        assertNotNull(user.getKeyStoreData());
        assertTrue(user.isUserActivated());
        // The socket settings are read with the password the user gives for the application
        // context; the first host and port must match the server's reply.
        SocketConfig config = user.getSocketConfig(user.getPsw(RuntimeEnvironment.getApplication()));
        assertTrue(config.isSSL());
        SocketAddress host = config.getAddresses().get(0);
        assertEquals("mca.service.example", host.getHost());
        assertEquals(8508, host.getPort());
    }

    /** The resend button stays disabled for two minutes of the app's Rx clock, then sends a new code. */
    @Test
    public void resendSendsANewCodeOnlyAfterTwoMinutes() {
        TestScheduler clock = new TestScheduler();
        // The computation scheduler is replaced so the resend timer runs on this manual clock; the
        // finally block resets the plugins so later tests get real schedulers even when an
        // assertion fails.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        try {
            startWithNewPin();
            profile("10008", "375291000008");
            Terminal terminal = terminal("375291000008");
            String first = terminal.smsCode;
            // 119 seconds is one short of the two-minute lock, so this click must be ignored.
            clock.advanceTimeBy(119, TimeUnit.SECONDS);
            phone.run("click button_resend");
            assertFalse(phone.find("button_resend").isEnabled());

            // The 120th second ends the lock.
            clock.advanceTimeBy(1, TimeUnit.SECONDS);
            assertTrue(phone.waitFor(() -> phone.find("button_resend").isEnabled(), 5));
            phone.run("click button_resend");
            // The code counts as new once the terminal's code differs from the first one.
            assertTrue(phone.waitFor(() -> !first.equals(terminal.smsCode), 10));
            assertFalse(phone.find("button_resend").isEnabled());
        } finally {
            RxJavaPlugins.reset();
        }
    }

    @Test
    public void thirdWrongSmsCodeUsesUpTheAttemptsAndReactivates() {
        // the PIN is kept for the fingerprint too
        System.setProperty("phone.fingerprint", "true");
        startWithNewPin();
        profile("10003", "375291000003");
        // The first two wrong codes leave attempts, so the used-up message must not show until the
        // third.
        for (int attempt = 1; attempt <= 2; attempt++) {
            wrongCode();
            assertFalse(phone.shows("attempts to enter the SMS code is used up"));
            phone.run("click ok");
        }
        wrongCode();
        assertTrue(phone.shows("attempts to enter the SMS code is used up"));
        phone.run("click ok");
        phone.settle(1000);
        // the user is gone: the app starts over with a new PIN
        assertTrue(phone.waitFor(() -> phone.activity() instanceof StartActivity
                && phone.find("pin_confirmation").isShown(), 10));
        // After the restart the selected user has no sourceId, so the profile step has to run
        // again.
        assertNull(UserManager.load(RuntimeEnvironment.getApplication()).getSelectedUser().getSourceId());
        // the kept PIN was the deleted user's: a finger gives the new user none
        try {
            // The shadow fingerprint manager throws when no authentication is pending; either
            // outcome is accepted, because only the missing PIN below matters.
            phone.run("finger");
        } catch (IllegalStateException noScanRunning) {
            // the sensor is not listening
        }
        assertFalse(user().isHasPin());
    }

    // ---- c. login ----

    @Test
    public void loginStoresConfigAtFirstAndLaterStart() {
        register("10004", "375291000004");
        assertConfigStored(user());

        // a later start: the user logs out (the PIN leaves memory), then opens the app again
        phone.run("menu item_7");
        // A null class launches the manifest's launcher, as when the app is opened again.
        phone.launch((Class<Activity>) null);
        assertTrue(phone.waitFor(() -> phone.activity() instanceof StartActivity, 10));
        // No repeat prompt means the app still holds a PIN and asks for it once.
        assertFalse(phone.shows("Repeat the PIN"));
        phone.run("type pin 4321");
        phone.run("click next");
        assertTrue(phone.shows("Invalid PIN"));
        assertEquals(StartActivity.class, phone.activity().getClass());
        phone.run("type pin " + PIN);
        phone.run("click next");
        assertTrue(phone.waitFor(() -> phone.activity() instanceof NewHomeActivity, 15));
        // the checks matched: the server sent no lists again, and the stored ones stay
        assertConfigStored(user());
        // The hash the server recorded for this terminal equals the user's stored PIN hash.
        assertEquals(user().getPinHash(), terminal("375291000004").pswHash);
    }

    // ---- d. certificate renewal ----

    @Test
    public void shortCertificateBringsRenewalThatIssuesNewCertificate() {
        // With ten days of validity, the app reports 9 days left and stays on StartActivity.
        System.setProperty("mca.certDays", "10");
        // home is false because the renewal prompt keeps the app on StartActivity.
        register("10005", "375291000005", false);
        assertTrue(phone.waitFor(() -> phone.shows("Your certificate expires in 9 days"), 15));
        assertEquals(StartActivity.class, phone.activity().getClass());

        // The property is cleared before renewal so the new certificate gets the server's usual
        // term; the check below needs it to outlast the short one by more than 300 days.
        System.clearProperty("mca.certDays");
        Terminal terminal = terminal("375291000005");
        Date shortLived = terminal.certNotAfter;
        phone.run("click ok");
        // The wait also requires a code on the terminal, so confirmCode reads one that exists.
        assertTrue(phone.waitFor(() -> terminal.smsCode != null && phone.shows("Enter the code sent by SMS"), 10));
        confirmCode("375291000005");
        assertTrue(phone.waitFor(() -> phone.activity() instanceof NewHomeActivity, 15));
        assertTrue(terminal.certNotAfter.getTime() - shortLived.getTime() > TimeUnit.DAYS.toMillis(300));
        // The renewal must be the user's most recent event, and it must be marked processed.
        AppEvent renewal = user().getEvents().get(user().getEvents().size() - 1);
        assertEquals(AppEnentType.CertificateRenewal, renewal.getType());
        assertTrue(renewal.isProcessed());
    }

    @Test
    public void renewalPostponedLeadsHomeWhileDaysRemain() {
        System.setProperty("mca.certDays", "10");
        register("10006", "375291000006", false);
        assertTrue(phone.waitFor(() -> phone.shows("Renew now?"), 15));
        // Cancelling postpones the renewal; with days still left, the app goes on to the home
        // screen.
        phone.run("click cancel");
        assertTrue(phone.waitFor(() -> phone.activity() instanceof NewHomeActivity, 10));
    }

    // ---- e. fingerprint ----

    @Test
    public void fingerprintUnlocksAfterEarlierPinEntry() {
        System.setProperty("phone.fingerprint", "true");
        register("10007", "375291000007");

        phone.run("menu item_7");
        phone.launch((Class<Activity>) null);
        // The earlier PIN entry is what makes the later start offer the fingerprint prompt.
        assertTrue(phone.waitFor(() -> phone.shows("Touch the fingerprint sensor"), 10));
        phone.run("finger");
        assertTrue(phone.waitFor(() -> phone.activity() instanceof NewHomeActivity, 15));
    }

    // ---- the flow ----

    private void startWithNewPin() {
        // Each test gets a fresh Phone that prints its steps to System.out.
        phone = StandIns.start(System.out);
        phone.launch((Class<Activity>) null);
        phone.run("type pin " + PIN);
        phone.run("type pin_confirmation " + PIN);
        phone.run("click next");
    }

    private void profile(String contract, String phoneNumber) {
        phone.run("type contract " + contract);
        phone.run("type phone " + phoneNumber);
        phone.run("click next");
        assertTrue(phone.waitFor(() -> phone.shows("Enter the code sent by SMS"), 10));
    }

    private void confirmCode(String phoneNumber) {
        // McaServer.start() gives the server that holds the codes; the code last sent to that
        // number is typed in.
        phone.run("type edit_text_code " + McaServer.start().smsCode(phoneNumber));
        phone.run("click button_confirm");
    }

    private void wrongCode() {
        phone.run("type edit_text_code 000000");
        phone.run("click button_confirm");
        assertTrue(phone.waitFor(() -> phone.shows("Неверный код из SMS"), 10));
    }

    /** A new user from the app's start to the home screen. */
    private void register(String contract, String phoneNumber) {
        // Waits for the home screen; the certificate tests use the three-argument form to stop
        // earlier.
        register(contract, phoneNumber, true);
    }

    private void register(String contract, String phoneNumber, boolean home) {
        startWithNewPin();
        profile(contract, phoneNumber);
        confirmCode(phoneNumber);
        if (home) {
            assertTrue(phone.waitFor(() -> phone.activity() instanceof NewHomeActivity, 15));
        }
    }

    private static void assertConfigStored(User user) {
        // These values come from the login config reply; checking them twice shows the later login
        // kept them.
        assertEquals("Vi218Cless", user.getReaderType());
        assertNotNull(user.getParam("SELLER_NAME"));
        assertNotNull(user.getEmvConfigCheck());
        assertFalse(user.getAIDs().isEmpty());
        assertNotNull(user.getCardRangeData());
        assertFalse(user.getCurrencyLists().isEmpty());
    }

    private static User user() {
        // The manager is loaded on each call, so every assertion reads the selected user at that
        // moment.
        return UserManager.load(RuntimeEnvironment.getApplication()).getSelectedUser();
    }

    private static Terminal terminal(String phoneNumber) {
        // Returns the first terminal whose phone matches, or null when there is none.
        for (Terminal t : McaServer.start().terminals()) {
            if (t.phone.equals(phoneNumber)) {
                return t;
            }
        }
        return null;
    }
}
