package by.teltavik.gandlyarok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import by.teltavik.gandlyarok.screen.InfoActivity;
import by.teltavik.gandlyarok.screen.home.NewHomeActivity;
import by.teltavik.gandlyarok.screen.start.StartActivity;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.mca.McaServer;

/** The home screen: the history of the terminal, its filter and details, the about screen. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    static final String CONTRACT = "12345";

    /**
     * A new phone logs in as the README example does (new PIN, profile, SMS code) and waits for the
     * home screen's first history (or for a question the login asks first). The stand-in server
     * starts afresh, holding these transactions of the contract (each the attributes of a Trn of
     * its data file) and taking the mca.* settings made before the call.
     */
    static Phone login(String... trns) {
        StringBuilder xml = new StringBuilder("<McaData>\n");
        for (String trn : trns) {
            xml.append("  <Trn contract=\"").append(CONTRACT).append("\" ").append(trn).append("/>\n");
        }
        xml.append("</McaData>\n");
        try {
            File data = File.createTempFile("trns", ".xml");
            data.deleteOnExit();
            Files.write(data.toPath(), xml.toString().getBytes(StandardCharsets.UTF_8));
            System.setProperty("mca.dataFile", data.getPath());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        McaServer.stop();
        Phone phone = StandIns.start(System.out);
        System.clearProperty("mca.dataFile");
        phone.launch((Class<? extends Activity>) null);
        register(phone, CONTRACT);
        // the first history on the home screen, or a question (certificate renewal) before it
        phone.waitFor(() -> phone.activity() instanceof NewHomeActivity && !phone.shows("----.--.--")
                || phone.activity() instanceof StartActivity && ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing(), 20);
        return phone;
    }

    /** The steps of a first start: a new PIN, the profile of this contract, the SMS code the stand-in sent. */
    static void register(Phone phone, String contract) {
        phone.run("type pin 1234");
        phone.run("type pin_confirmation 1234");
        phone.run("click next");
        phone.run("type contract " + contract);
        phone.run("type phone 375291234567");
        phone.run("click next");
        phone.waitFor(() -> phone.sms() != null, 10);
        phone.run("type edit_text_code $sms");
        phone.run("click button_confirm");
    }

    /** The stand-in server of the next test class in this JVM starts without these transactions. */
    static void stopServer() {
        McaServer.stop();
    }

    @After
    public void tearDown() {
        stopServer();
    }

    /** A day of the past at 10:00, as the data file dates a transaction. */
    private static String daysAgo(int days) {
        return new SimpleDateFormat("yyyy-MM-dd'T'10:00:00").format(new Date(System.currentTimeMillis() - days * 86400000L));
    }

    private static String updated(Phone phone) {
        return ((TextView) phone.find("info")).getText().toString();
    }

    @Test
    public void historyShowsTheTerminalsTransactionsOfThePeriodAndRefreshes() {
        Phone phone = login("dt=\"" + daysAgo(5) + "\" amt=\"30000\" pan=\"4***********1111\" purpose=\"last week\"");
        // today: none, the empty view; the dashboard tells when the history came
        assertTrue(phone.find("empty_view").isShown());
        assertTrue(updated(phone).matches("History updated: \\d{4}\\.\\d\\d\\.\\d\\d \\d\\d:\\d\\d:\\d\\d"));

        phone.run("menu action_settings");
        phone.run("select period 2");
        phone.run("back");
        assertTrue(phone.waitFor(() -> phone.shows("last week"), 10));
        assertTrue(phone.shows("300.00"));
        assertFalse(phone.shows("No transactions"));

        String before = updated(phone);
        phone.settle(1100);
        phone.run("menu item_6");
        assertTrue(phone.waitFor(() -> !updated(phone).equals(before), 10));
        assertTrue(phone.shows("last week"));
    }

    @Test
    public void filterNarrowsTheListRejectsMinimumAboveMaximumAndClearRestores() {
        Phone phone = login("amt=\"1250\" pan=\"4***********1111\" purpose=\"coffee\"",
                "amt=\"4990\" pan=\"5***********2222\" purpose=\"books\"");
        assertTrue(phone.shows("coffee"));
        assertTrue(phone.shows("books"));

        phone.run("menu action_filter");
        phone.run("type amount_min 20");
        phone.run("type amount_max 10");
        phone.run("click ok");
        assertTrue(phone.shows("The minimum amount is greater than the maximum"));
        phone.run("type amount_max 100");
        phone.run("click ok");
        assertFalse(phone.shows("Filter by amount"));
        assertTrue(phone.shows("books"));
        assertFalse(phone.shows("coffee"));

        phone.run("menu action_filter");
        phone.run("type amount_min 500");
        phone.run("type amount_max 1000");
        phone.run("click ok");
        assertTrue(phone.find("empty_view").isShown());

        phone.run("menu action_filter");
        phone.run("click clear");
        phone.run("click ok");
        assertTrue(phone.shows("coffee"));
        assertTrue(phone.shows("books"));
    }

    @Test
    public void tapOpensTheChequeDialogOrExpandsTheRowAsSettingsSay() {
        Phone phone = login("amt=\"4990\" pan=\"5***********2222\" purpose=\"books\" authCode=\"123456\"");
        String rrn = McaServer.start().transactions(McaServer.start().terminals().get(0).sourceId).get(0).refNum;

        phone.run("click purpose");
        assertTrue(phone.shows("Auth code: 123456"));
        assertTrue(phone.shows("49.90 BYN"));
        assertTrue(phone.shows("TRM00001"));
        assertEquals(rrn, ((TextView) phone.find("rrn")).getText().toString());
        phone.run("click check_container");
        assertFalse(phone.shows("Auth code"));

        phone.run("menu action_settings");
        phone.run("click switch_item_as_dialog");
        phone.run("back");
        phone.run("click purpose");
        assertFalse(phone.shows("Auth code: 123456"));
        assertTrue(phone.shows("AuthCode : 123456"));
        phone.run("click purpose");
        assertFalse(phone.shows("AuthCode : 123456"));
    }

    @Test
    public void infoOpensTheAboutScreen() {
        Phone phone = login();
        phone.run("menu action_info");
        assertEquals(InfoActivity.class, phone.activity().getClass());
        assertTrue(phone.shows("About"));
        assertTrue(phone.shows("takes card payments on your phone"));
        phone.run("back");
        assertEquals(NewHomeActivity.class, phone.activity().getClass());
    }
}
