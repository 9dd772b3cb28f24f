package by.teltavik.gandlyarok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;

import by.teltavik.gandlyarok.model.UserManager;
import by.teltavik.gandlyarok.screen.home.NewHomeActivity;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.cards.Tlv;
import stubs.mca.McaServer;
import stubs.mca.Terminal;
import stubs.mca.Trn;

/**
 * Card payments through the Vi218 stand-in reader, each from the app's start: reader selection,
 * payment, refund and reversal, signature, cancel after a chip failure, the reader's config,
 * firmware and recovery script updates.
 */
@RunWith(RobolectricTestRunner.class)
public class Vi218PaymentTest {

    /** A reader session runs ~0.3-1 s per frame, and the first one loads the reader's config. */
    private static final int READER_SECONDS = 240;

    /**
     * Set by login, and every helper uses it, so each test must call login first.
     */
    private Phone phone;
    /**
     * The server terminal whose contract matches the one login registered; it stays null if none
     * matches, and trns() would then throw a NullPointerException.
     */
    private Terminal terminal;

    /**
     * System properties are process-wide, so without this a setting such as vi218.card=swipe would
     * carry into the tests that follow.
     */
    @After
    public void clearSettings() {
        for (String key : new String[]{"mca.maxAmount", "mca.confirmType", "mca.currency", "mca.country",
                "vi218.card", "vi218.refuseApproval"}) {
            System.clearProperty(key);
        }
    }

    /** A new phone through PIN, profile and SMS code to the home screen of a new terminal. */
    private void login(String contract) {
        phone = StandIns.start(System.out);
        phone.launch((Class<NewHomeActivity>) null);
        HomeTest.register(phone, contract);
        assertTrue(phone.waitFor(() -> phone.activity() instanceof NewHomeActivity, 20));
        // Every terminal is scanned, and if several carry the contract the last one wins; each
        // test uses its own contract number so that it finds its own terminal.
        for (Terminal t : McaServer.start().terminals()) {
            if (t.contract.equals(contract)) {
                terminal = t;
            }
        }
    }

    /** The pay button and the form; the reader is chosen next (or taken from the settings). */
    private void payForm(String amount) {
        phone.run("click payment");
        phone.run("type amount " + amount);
        phone.run("type phone 375291112233");
        phone.run("type purpose Coffee");
        phone.run("click next");
    }

    /**
     * Polls for up to READER_SECONDS until "Response code", shown on the cheque, appears; it
     * returns false on timeout, and callers assert the result.
     */
    private boolean waitForCheque() {
        return phone.waitFor(() -> phone.shows("Response code"), READER_SECONDS);
    }

    private List<Trn> trns() {
        return McaServer.start().transactions(terminal.sourceId);
    }

    private Trn last() {
        // The newest transaction; on an empty list get(-1) throws IndexOutOfBoundsException, so
        // call it only after the server has recorded at least one.
        List<Trn> trns = trns();
        return trns.get(trns.size() - 1);
    }

    private static String posAddress() {
        // The reader address stored for the selected user; it is null once the settings have
        // forgotten the reader.
        return UserManager.load(RuntimeEnvironment.getApplication()).getSelectedUser().getUiSettings().getPOSAddress();
    }

    @Test
    public void scannedReaderIsUsedAndStoredUntilTheSettingsForgetIt() {
        login("50010");
        payForm("12.34");
        phone.run("click button_scan");
        assertTrue(phone.shows(StandIns.VI218_NEARBY));
        // the found reader's row follows the paired ones
        phone.run("click name#" + (BluetoothAdapter.getDefaultAdapter().getBondedDevices().size() + 1));
        assertTrue(waitForCheque());
        assertEquals(StandIns.VI218_NEARBY, posAddress());
        // Five AIDs means the first session loaded the reader's config into the scanned reader.
        assertEquals(5, StandIns.vi218Nearby.getAids().size());
        phone.run("click next");
        phone.run("menu action_settings");
        assertTrue(phone.shows(StandIns.VI218_NEARBY));
        phone.run("click forgot");
        phone.run("click ok");
        assertNull(posAddress());
        assertTrue(phone.shows("No reader selected"));
    }

    @Test
    public void chipPaymentApprovedShowsChequeAndHistory() {
        login("50020");
        payForm("12.34");
        phone.run("click name");
        assertTrue(waitForCheque());
        Trn trn = last();
        // The server keeps the amount without a decimal point: 12.34 is recorded as "1234".
        assertEquals("1234", trn.amt);
        assertEquals("yes", trn.confirmed);
        assertTrue(phone.shows("12.34 BYN"));
        // The cheque shows the first 4 and last 4 digits, while the history further down shows the
        // server's first 6 and last 4.
        assertTrue(phone.shows("4***********0018"));
        assertTrue(phone.shows("Auth code: " + trn.authCode));
        assertTrue(phone.shows(trn.refNum));
        assertTrue(phone.shows("Одобрено"));
        phone.run("click next");
        // the payment at once, then the server's history with its masked PAN
        assertTrue(phone.waitFor(() -> phone.activity() instanceof NewHomeActivity && phone.shows("Coffee")
                && phone.shows("427831******0018"), 20));
    }

    @Test
    public void amountsOutsideTheLimitsAreRefused() {
        login("50030");
        phone.run("click payment");
        phone.run("type amount 0.05");
        phone.run("type phone 12345");
        phone.run("click next");
        assertTrue(phone.shows("The amount must be at least 0.10 BYN"));
        assertTrue(phone.shows("Invalid phone number"));
        phone.run("type amount 1000.01");
        phone.run("type phone 375291112233");
        phone.run("click next");
        assertTrue(phone.shows("The amount must not exceed 1000.00 BYN"));
        // Neither rejected form reached the server: no transaction was recorded.
        assertEquals(0, trns().size());
        // the server's maximum is lower than the app was told: the server declines
        System.setProperty("mca.maxAmount", "1000");
        phone.run("type amount 12.34");
        phone.run("click next");
        phone.run("click name");
        assertTrue(phone.waitFor(() -> phone.shows("больше допустимой"), READER_SECONDS));
        assertEquals("123", last().status);
    }

    @Test
    public void swipedCardWithPinAndContactlessCardApproved() {
        System.setProperty("vi218.card", "swipe");
        login("50040");
        payForm("12.34");
        phone.run("click name");
        assertTrue(waitForCheque());
        assertTrue(phone.shows("5***********0026"));
        assertTrue(phone.shows("Verified by PIN"));
        assertEquals("531574******0026", last().pan);
        phone.run("click next");
        StandIns.vi218.setCard("contactless");
        payForm("23.45");
        // No reader is chosen this time: the reader picked for the first payment was stored, so
        // the form leads straight to the cheque.
        assertTrue(waitForCheque());
        assertEquals("2345", last().amt);
        assertEquals("yes", last().confirmed);
        assertTrue(phone.shows("4***********0018"));
    }

    @Test
    public void refundFromHistoryAndReversalBySwipe() {
        login("50050");
        phone.run("menu action_settings");
        // This settings switch is turned on before the payment; the refund steps below depend on
        // it.
        phone.run("click switch_return");
        phone.run("back");
        payForm("12.34");
        phone.run("click name");
        assertTrue(waitForCheque());
        Trn purchase = last();
        phone.run("click next");
        phone.run("click refund");
        phone.run("type amount 5.00");
        phone.run("type purpose Refund");
        phone.run("click next");
        assertTrue(waitForCheque());
        assertEquals("Return", last().type);
        assertEquals("0", last().status);
        phone.run("click next");
        // the server's history (its masked PANs), newest first: the refund, then the purchase
        assertTrue(phone.waitFor(() -> phone.activity() instanceof NewHomeActivity
                && phone.texts().stream().filter(line -> line.contains("427831******0018")).count() == 2, 20));
        // Rows are newest first, so pan#2 is the purchase, not the refund.
        phone.run("swipe pan#2");
        phone.run("click ok");
        assertTrue(phone.waitFor(() -> phone.has("sign"), READER_SECONDS));
        phone.run("swipe sign");
        phone.run("click next");
        assertTrue(waitForCheque());
        Trn reversal = last();
        assertEquals("Reversal", reversal.type);
        assertEquals(purchase.srvTrnNum, reversal.revTrnNum);
        // purchase was fetched before the reversal but is checked after it, so this assertion
        // expects the server to have updated that same Trn object to status 400.
        assertEquals("400", purchase.status);
        assertEquals("sign", reversal.confirmed);
    }

    @Test
    public void customerSignatureIsRequiredAndSent() {
        System.setProperty("mca.confirmType", "CustConfirm");
        login("50060");
        payForm("12.34");
        phone.run("click name");
        // The signature pad appears before the cheque because mca.confirmType asks for the
        // customer's confirmation.
        assertTrue(phone.waitFor(() -> phone.has("sign"), READER_SECONDS));
        // an empty pad offers no confirm button
        assertTrue(!phone.has("next"));
        // The server already holds the transaction, but it stays unconfirmed until the signature
        // is sent.
        assertNull(last().confirmed);
        phone.run("swipe sign");
        phone.run("click next");
        assertTrue(waitForCheque());
        assertEquals("sign", last().confirmed);
    }

    @Test
    public void cardRefusingTheApprovalIsCancelledWithItsField55() throws Exception {
        ByteArrayOutputStream seen = new ByteArrayOutputStream();
        PrintStream console = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                console.write(b);
                seen.write(b);
            }
        }, true, StandardCharsets.UTF_8.name()));
        try {
            System.setProperty("vi218.refuseApproval", "true");
            login("50070");
            payForm("12.34");
            phone.run("click name");
            assertTrue(waitForCheque());
            assertTrue(phone.shows("The card declined the transaction"));
        } finally {
            // Restored in finally even when an assertion fails; otherwise later tests would keep
            // writing into this buffer.
            System.setOut(console);
        }
        // Index 0 is the purchase, the first transaction of this new terminal; last() is the
        // reversal that followed it.
        Trn purchase = trns().get(0);
        assertEquals("400", purchase.status);
        assertEquals("Reversal", last().type);
        String log = new String(seen.toByteArray(), StandardCharsets.UTF_8);
        assertTrue(log.contains("card refuses the approval"));
        // The cancel must carry the chip data in field 55, which is expected to start with tag
        // 9F02, the amount.
        assertTrue(log.contains("cancel " + purchase.srvTrnId + ": CustomerCancel, chip data 9F02"));
    }

    @Test
    public void readerConfigLoadedFromEventsAndAgainWhenTheServerChangesIt() {
        login("50080");
        phone.run("menu action_events");
        phone.run("click title");
        phone.run("click ok");
        phone.run("click name");
        assertTrue(phone.waitFor(() -> phone.activity() instanceof NewHomeActivity, READER_SECONDS));
        assertEquals(5, StandIns.vi218.getAids().size());
        assertEquals(3, StandIns.vi218.getCapks().size());
        // ISO 4217 numeric code 933 (BYN) as two BCD bytes.
        assertEquals("0933", Tlv.hex(StandIns.vi218.getCurrencyCode()));
        // the server's EMV data change: the next login brings a new event
        System.setProperty("mca.currency", "USD");
        // The currency changes to USD, and 840 is both its ISO 4217 code and the United States'
        // ISO 3166 code, hence the two checks of "0840" below.
        System.setProperty("mca.country", "840");
        relogin();
        phone.run("menu action_events");
        // the first event is done; the second is new
        phone.run("click title#2");
        phone.run("click ok");
        assertTrue(phone.waitFor(() -> phone.activity() instanceof NewHomeActivity, READER_SECONDS));
        assertEquals("0840", Tlv.hex(StandIns.vi218.getCurrencyCode()));
        assertEquals("0840", Tlv.hex(StandIns.vi218.getCountryCode()));
    }

    /** Logout, the app opened again, the PIN: a new McaConfigRq. */
    private void relogin() {
        // Logs out; relogin's own doc names this as the logout step.
        phone.run("menu item_7");
        // After the launch only the PIN is asked, because the user already exists.
        phone.launch((Class<NewHomeActivity>) null);
        phone.run("type pin 1234");
        phone.run("click next");
        assertTrue(phone.waitFor(() -> phone.activity() instanceof NewHomeActivity, 20));
    }

    @Test
    public void firmwareFromSettingsLoadedIntoTheReader() {
        login("50090");
        // a reader session tells the app the reader's firmware; the next login reports it
        phone.run("menu action_events");
        phone.run("click title");
        phone.run("click ok");
        phone.run("click name");
        assertTrue(phone.waitFor(() -> phone.activity() instanceof NewHomeActivity, READER_SECONDS));
        relogin();
        phone.run("menu action_settings");
        phone.run("click updateFirmware");
        phone.run("click ok");
        assertTrue(phone.waitFor(() -> phone.shows("The firmware update is complete"), READER_SECONDS));
        // The firmware version reported at relogin decides which image the settings load; after
        // the update the reader reports the new version.
        assertEquals("Vi218_1.5.7", StandIns.vi218.getVersion());
        byte[] image = StandIns.vi218.getFirmware();
        // The image is 8192 bytes and begins with an ASCII header naming the version.
        assertEquals(8192, image.length);
        assertTrue(new String(image, StandardCharsets.US_ASCII).startsWith("VI218 FIRMWARE Vi218_1.5.7"));
    }

    @Test
    public void recoveryScriptFromSettingsRunsOnTheReader() {
        login("50100");
        phone.run("menu action_settings");
        phone.run("click updateMPOS");
        phone.run("click ok");
        phone.run("click name");
        assertTrue(phone.waitFor(() -> phone.shows("The reader update is complete"), READER_SECONDS));
        // The server's script state is polled for up to 10 s rather than read once after the
        // on-screen message.
        assertTrue(phone.waitFor(() -> "Completed".equals(terminal.scriptState), 10));
        assertEquals(5, StandIns.vi218.getAids().size());
        // The reader's display shows SUCCESS on its line at index 3 once the recovery script has
        // run.
        assertEquals("SUCCESS", StandIns.vi218.getDisplay()[3]);
        assertNotNull(StandIns.vi218.getCommonConfig());
    }
}
