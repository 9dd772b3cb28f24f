/*
 * Drives a fresh app through login and card operations on the SPm2 reader that StandIns serves,
 * then checks each outcome three ways: the transactions McaServer recorded, what the screen shows,
 * and the lines in the reader's own log. login marks the contract's device type as spm2 before the
 * phone starts and returns the terminal's SourceId, which last() uses to fetch the newest
 * transaction. pay and updateConfigFromEvents both end in chooseReader, which picks the reader by
 * name only when the app opens its device list. Properties set by a test or by login are cleared
 * after every test by clearSettings.
 */
package by.teltavik.gandlyarok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import by.teltavik.gandlyarok.model.UserManager;
import by.teltavik.gandlyarok.screen.SelectDeviceActivity;
import by.teltavik.gandlyarok.screen.SplashActivity;
import by.teltavik.gandlyarok.screen.home.NewHomeActivity;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.mca.McaServer;
import stubs.mca.Terminal;
import stubs.mca.Trn;

/**
 * Card payments through the SPm2 stand-in reader (DEVICE_TYPE spm2 from the stand-in server's
 * config), each from the app's start. A new terminal's first use of the reader loads the reader's
 * .cfg files first (FileDownload, Restart, reconnect after 18 s).
 */
@RunWith(RobolectricTestRunner.class)
public class SPm2PaymentTest {

    private Phone phone;
    /**
     * Kept so clearSettings can remove the per-contract device type property; if login never ran
     * it is null and that key becomes "mca.deviceType.null".
     */
    private String contract;

    @After
    public void clearSettings() {
        for (String key : new String[]{"spm2.card", "spm2.pan", "spm2.version", "mca.deviceType." + contract}) {
            System.clearProperty(key);
        }
    }

    /** A new phone through PIN, profile and SMS code to the home screen of an SPm2 terminal; its SourceId. */
    private String login(String contract) {
        this.contract = contract;
        // Set before StandIns.start so the setting is already in place when the server is brought
        // up with the phone.
        System.setProperty("mca.deviceType." + contract, "spm2");
        phone = StandIns.start(System.out);
        phone.launch((Class<SplashActivity>) null);
        HomeTest.register(phone, contract);
        assertTrue(phone.waitFor(() -> phone.activity() instanceof NewHomeActivity, 20));
        // The terminal is found by contract number among the server's terminals; if none matches,
        // the AssertionError below fails the test.
        for (Terminal t : McaServer.start().terminals()) {
            if (t.contract.equals(contract)) {
                return t.sourceId;
            }
        }
        throw new AssertionError("no terminal for " + contract);
    }

    /** The pay (or refund) button and the form; the SPm2 reader chosen when the app asks for one. */
    private void pay(String button, String amount, String purpose) {
        phone.run("click " + button);
        phone.run("type amount " + amount);
        phone.run("type phone 375291112233");
        phone.run("type purpose " + purpose);
        phone.run("click next");
        chooseReader();
    }

    private void chooseReader() {
        // If the device list does not appear within 3 s, nothing is chosen and the flow goes on
        // without it.
        if (!phone.waitFor(() -> phone.activity() instanceof SelectDeviceActivity, 3)) {
            return;
        }
        // Unbounded: rows name#1, name#2, … are read until one matches, so the loop ends only on a
        // match or when phone.find fails for a row past the end of the list.
        for (int i = 1; ; i++) {
            // getText returns a CharSequence, so contentEquals compares its characters rather than
            // object identity.
            if ("SPm2 stand-in".contentEquals(((TextView) phone.find("name#" + i)).getText())) {
                phone.run("click name#" + i);
                return;
            }
        }
    }

    /** The reader config update the events offer, until the app is home again. */
    private void updateConfigFromEvents() {
        // Opens the events list, taps the first event's title and confirms the offered update.
        phone.run("menu action_events");
        phone.run("click title");
        phone.run("click ok");
        chooseReader();
        // The long wait covers the file download, the reader's Restart and the reconnect about 18
        // s later.
        assertTrue(phone.waitFor(() -> phone.activity() instanceof NewHomeActivity, 120));
    }

    /**
     * Takes the list's final element as the newest; if the terminal has no transactions, get(-1)
     * throws IndexOutOfBoundsException.
     */
    private static Trn last(String sourceId) {
        List<Trn> trns = McaServer.start().transactions(sourceId);
        return trns.get(trns.size() - 1);
    }

    /**
     * Whole-line match through List.contains, so a line must match exactly, leading spaces
     * included.
     */
    private static boolean logged(String line) {
        return StandIns.spm2.getLog().contains(line);
    }

    @Test
    public void chipCardGoesOnlineWithAskedTagsAndEndsWithCheque() {
        String terminal = login("60011");
        pay("payment", "12.34", "Coffee");
        // Entering 12.34 is expected to reach the server as amt "1234", in minor units.
        assertTrue(phone.waitFor(() -> phone.shows("Auth code"), 120));
        Trn trn = last(terminal);
        assertEquals("1234", trn.amt);
        assertEquals("427831******0018", trn.pan);
        assertEquals("yes", trn.confirmed);
        assertTrue(phone.shows("12.34 BYN"));
        assertTrue(phone.shows(trn.authCode));
        // Matched by prefix only, since the rest of that log line is not pinned by this test.
        assertTrue(StandIns.spm2.getLog().stream().anyMatch(l -> l.startsWith("46 22 tags asked")));
        assertTrue(logged("  <- approved (8A 00) -> card TC"));
        assertTrue(logged("47 complete: approved by the card"));
    }

    @Test
    public void swipedCardPaysAndCardOfBarredRangeIsRefused() {
        // Set before login so the first payment is made with a swiped card.
        System.setProperty("spm2.card", "swipe");
        String terminal = login("60012");
        pay("payment", "20.00", "Tea");
        assertTrue(phone.waitFor(() -> phone.shows("Auth code"), 120));
        Trn trn = last(terminal);
        assertEquals("531574******0026", trn.pan);
        assertEquals("yes", trn.confirmed);
        assertTrue(phone.shows("Verified by PIN"));
        phone.run("click next");
        assertTrue(phone.waitFor(() -> phone.activity() instanceof NewHomeActivity, 20));
        // BIN 627777 is barred from the stripe in the server's card ranges (627777:M)
        System.setProperty("spm2.pan", "6277770000000011");
        pay("payment", "5.00", "Barred");
        // The expected text is read from the app's resources, so it matches whatever language the
        // app is in.
        String refused = RuntimeEnvironment.getApplication().getString(R.string.mpos_card_range_limited);
        assertTrue(phone.waitFor(() -> phone.shows(refused), 60));
        assertTrue(logged("  <- declined"));
        // Still one transaction: the refused card added none.
        assertEquals(1, McaServer.start().transactions(terminal).size());
    }

    @Test
    public void refundThenItsReversalFromHistory() {
        String terminal = login("60013");
        // Turning on the refund switch in settings and going back is what makes a refund button
        // available for pay("refund", …).
        phone.run("menu action_settings");
        phone.run("click switch_return");
        phone.run("back");
        pay("refund", "7.50", "Parcel");
        assertTrue(phone.waitFor(() -> phone.shows("Auth code"), 120));
        Trn refund = last(terminal);
        assertEquals("Return", refund.type);
        assertEquals("yes", refund.confirmed);
        // a refund's card ends with an AAC, which the app takes as done for a refund
        assertTrue(logged("  <- approved (8A 00) -> card AAC"));
        phone.run("click next");
        // the server's history, with its masked PAN
        assertTrue(phone.waitFor(() -> phone.activity() instanceof NewHomeActivity && phone.shows("Parcel")
                && phone.shows("427831******0018"), 20));
        // Swiping the history row's PAN offers a reversal, which is confirmed and then signed.
        phone.run("swipe pan");
        phone.run("click ok");
        assertTrue(phone.waitFor(() -> phone.has("sign"), 60));
        phone.run("swipe sign");
        phone.run("click next");
        assertTrue(phone.waitFor(() -> phone.shows("Reversal"), 20));
        Trn reversal = last(terminal);
        assertEquals("Reversal", reversal.type);
        // The reversal points at the refund through the refund's server transaction number.
        assertEquals(refund.srvTrnNum, reversal.revTrnNum);
        assertEquals("427831******0018", reversal.pan);
        assertEquals("sign", reversal.confirmed);
        assertTrue(logged("56 card details 427831******0018 3012"));
    }

    @Test
    public void configUpdateLoadsCfgFilesThenRestartsAndReconnects() {
        login("60014");
        updateConfigFromEvents();
        Map<String, byte[]> files = StandIns.spm2.getFiles();
        // Comparing against a list checks the order of the file names as well as the names
        // themselves.
        assertEquals(Arrays.asList("cakeys.cfg", "currency.cfg", "iccapp.cfg", "contactless.cfg", "security.cfg"),
                new ArrayList<>(files.keySet()));
        assertTrue(text(files, "cakeys.cfg").contains("#CAK_A000000003_92;"));
        assertTrue(text(files, "currency.cfg").contains("AlphaCode=BYN;"));
        assertTrue(text(files, "iccapp.cfg").contains("#APP_A0000000031010;"));
        assertTrue(text(files, "contactless.cfg").contains("#CTL_KernelConfiguration1;"));
        assertTrue(text(files, "security.cfg").contains("TML_SecurityMode=3;"));
        List<String> log = StandIns.spm2.getLog();
        // The Restart line must exist and not be first; the entry right after it is skipped, and
        // the three after that must be the reconnect followed by Get Information.
        int restart = log.indexOf("14 Restart -> 0");
        assertTrue(restart > 0);
        assertEquals(Arrays.asList("disconnected", "connected", "15 Get Information -> 0"),
                log.subList(restart + 2, restart + 5));
        // Reloading the saved user shows the pending EMV config update flag was cleared once the
        // update finished.
        assertFalse(UserManager.load(RuntimeEnvironment.getApplication()).getSelectedUser().isNeedUpdateEmvConfig());
    }

    @Test
    public void readerInformationStoredAndControlSentToFirmwareThatNeedsIt() {
        // Set before login so the reader reports this firmware version on the second connection.
        System.setProperty("spm2.version", "2.30.6CL");
        login("60015");
        updateConfigFromEvents();
        assertEquals("2.30.6CL", UserManager.load(RuntimeEnvironment.getApplication()).getSelectedUser()
                .getUiSettings().getFwVersion());
        List<String> log = StandIns.spm2.getLog();
        // The last "connected" is the reconnect after Restart; by then the app knows the version
        // and sends Control before Get Information.
        int second = log.lastIndexOf("connected");
        assertEquals(Arrays.asList("16 Control 0,0,1 -> 0", "15 Get Information -> 0"), log.subList(second + 1, second + 3));
        // the first connection knew no version yet: no Control there
        assertFalse(log.subList(0, second).stream().anyMatch(l -> l.startsWith("16 ")));
    }

    private static String text(Map<String, byte[]> files, String name) {
        // Decoded as US-ASCII so the text checks below can search the raw .cfg bytes as plain
        // text.
        return new String(files.get(name), StandardCharsets.US_ASCII);
    }
}
