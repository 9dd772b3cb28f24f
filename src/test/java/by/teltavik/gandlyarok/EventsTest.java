package by.teltavik.gandlyarok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import by.teltavik.gandlyarok.screen.EventsActivity;
import by.teltavik.gandlyarok.screen.SelectDeviceActivity;
import by.teltavik.gandlyarok.screen.UpdateFirmwareActivity;
import by.teltavik.gandlyarok.screen.home.NewHomeActivity;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The events of the app (toolbar counter): the list and what each event does. */
@RunWith(RobolectricTestRunner.class)
public class EventsTest {

    @After
    public void tearDown() {
        System.clearProperty("mca.certDays");
        System.clearProperty("mca.firmwareVersion");
        HomeTest.stopServer();
    }

    /**
     * The phone met a reader with older firmware before (the payment screen keeps the version it
     * reported) and the server offers newer firmware: the first login learns the terminal's reader,
     * the next, which tells the server that reader, brings the offer. Back on the home screen.
     */
    static Phone loginWithFirmwareOffer() {
        RuntimeEnvironment.getApplication().getSharedPreferences("by.teltavik.gandlyarok", Context.MODE_PRIVATE)
                .edit().putString("vi218FirmwareVersionFull", "Vi218_1.1.0").commit();
        System.setProperty("mca.firmwareVersion", "Vi218_9.9.9");
        Phone phone = HomeTest.login();
        if (phone.shows("Renew now?")) {
            phone.run("click cancel");
        }
        assertTrue(phone.waitFor(() -> phone.activity() instanceof NewHomeActivity, 10));
        phone.run("menu item_7");
        phone.launch((Class<? extends Activity>) null);
        phone.run("type pin 1234");
        phone.run("click next");
        assertTrue(phone.waitFor(() -> phone.shows("Renew now?")
                || phone.activity() instanceof NewHomeActivity && !phone.shows("----.--.--"), 10));
        if (phone.shows("Renew now?")) {
            phone.run("click cancel");
        }
        assertTrue(phone.waitFor(() -> phone.activity() instanceof NewHomeActivity, 10));
        return phone;
    }

    /** A short certificate too: the three kinds of event. */
    @Test
    public void eventsAreListedAndEachActs() {
        System.setProperty("mca.certDays", "10");
        Phone phone = loginWithFirmwareOffer();

        phone.run("menu action_events");
        assertEquals(EventsActivity.class, phone.activity().getClass());
        assertTrue(phone.shows("Reader configuration update"));
        assertTrue(phone.shows("Certificate renewal"));
        assertTrue(phone.shows("Reader firmware update"));

        // certificate: its message
        phone.run("click title#2");
        assertTrue(phone.find("message_text").isShown());
        assertTrue(phone.shows("Your certificate expires in"));
        phone.run("click ok");

        // EMV configuration: asks to update the reader
        phone.run("click title#1");
        assertTrue(phone.find("cancel").isShown());
        assertTrue(phone.shows("Update the reader now?"));
        phone.run("click cancel");
        assertFalse(phone.shows("Cancel"));

        // firmware: asks, then opens the firmware screen
        phone.run("click title#3");
        phone.run("click ok");
        // the firmware screen asks the server for the firmware, then for a reader
        assertTrue(phone.waitFor(() -> phone.activity() instanceof SelectDeviceActivity, 20));
        List<Activity> screens = phone.screens();
        assertEquals(UpdateFirmwareActivity.class, screens.get(screens.size() - 2).getClass());
        assertEquals(SelectDeviceActivity.class, phone.activity().getClass());
    }
}
