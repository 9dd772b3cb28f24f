/*
 * Checks the settings screen opened from the home toolbar: each test logs in through HomeTest or
 * EventsTest, changes settings, and verifies the effect on the home screen, on the user saved by
 * UserManager, or on system notifications. tearDown clears the firmware version property and stops
 * the server after every test.
 */
package by.teltavik.gandlyarok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;

import by.teltavik.gandlyarok.model.UserManager;
import by.teltavik.gandlyarok.model.service.AwakeService;
import by.teltavik.gandlyarok.screen.SelectDeviceActivity;
import by.teltavik.gandlyarok.screen.SettingsActivity;
import by.teltavik.gandlyarok.screen.UpdateFirmwareActivity;
import by.teltavik.gandlyarok.screen.UpdateMposActivity;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The settings screen (toolbar): each setting and where it takes effect. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @After
    public void tearDown() {
        // Cleared in case the test logged in through EventsTest.loginWithFirmwareOffer.
        System.clearProperty("mca.firmwareVersion");
        HomeTest.stopServer();
    }

    @Test
    public void settingsTakeEffectAndResetRestoresTheDefaults() {
        Phone phone = HomeTest.login();
        // Refunds start out off, so home shows no refund button.
        assertFalse(shown(phone, "refund"));
        phone.run("menu action_settings");
        assertEquals(SettingsActivity.class, phone.activity().getClass());

        phone.run("click switch_return");
        assertTrue(phone.shows("Refunds are allowed"));
        // Index 1 of the currency list is expected to be the US dollar.
        phone.run("select currency 1");
        assertTrue(phone.shows("Доллар США"));
        // After the language switch the screen's text is in Russian and the refund switch keeps
        // its new state.
        phone.run("select languages 1");
        assertTrue(phone.shows("Настройки"));
        assertTrue(phone.shows("Возвраты разрешены"));

        phone.run("back");
        // Back on home the history reloads, and its message is in the chosen language too.
        assertTrue(phone.shows("История обновлена"));
        assertTrue(shown(phone, "refund"));

        phone.run("menu action_settings");
        assertTrue(phone.shows("Доллар США"));
        // Reset asks for confirmation; afterwards English, no refunds and BYN are back, and home
        // again hides the refund button.
        phone.run("click reset");
        phone.run("click ok");
        assertTrue(phone.shows("Settings"));
        assertTrue(phone.shows("Refunds are not allowed"));
        assertTrue(phone.shows("Белорусский рубль (BYN)"));
        phone.run("back");
        assertTrue(phone.shows("History updated"));
        assertFalse(shown(phone, "refund"));
    }

    /**
     * phone.find throws IllegalArgumentException when the id is not on the current screen; that
     * case counts as not shown.
     */
    private static boolean shown(Phone phone, String id) {
        try {
            return phone.find(id).isShown();
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    @Test
    public void backgroundModeStartsAndStopsTheAwakeServiceAndItsNotification() {
        Phone phone = HomeTest.login();
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        phone.run("menu action_settings");
        phone.run("click background_mode");
        // Exactly one notification, on AwakeService's channel, and the saved settings record
        // background mode as on.
        assertEquals(1, nm.getActiveNotifications().length);
        assertEquals(AwakeService.NOTIFICATION_CHANNEL_ID, nm.getActiveNotifications()[0].getNotification().getChannelId());
        assertTrue(UserManager.load(RuntimeEnvironment.getApplication()).getSelectedUser().getUiSettings().isEnableBackgroundService());

        phone.run("click background_mode");
        // Switching it off again removes the notification.
        assertEquals(0, nm.getActiveNotifications().length);
    }

    /**
     * The payment screen remembered the reader it used; the server offers newer firmware than the
     * reader had (as in EventsTest): the reader's entries are there and act.
     */
    @Test
    public void readerEntriesOpenTheirScreensAndForgetClearsTheReader() {
        Phone phone = EventsTest.loginWithFirmwareOffer();
        Application app = RuntimeEnvironment.getApplication();
        UserManager um = UserManager.load(app);
        // The reader's address is written straight into the saved user, as if a payment had used
        // that reader.
        um.getSelectedUser().getUiSettings().setPOSAddress(StandIns.VI218);
        um.save(app);

        phone.run("menu action_settings");
        assertTrue(phone.shows(StandIns.VI218));
        phone.run("click forgot");
        phone.run("click ok");
        assertTrue(phone.shows("No reader selected"));
        // Reloaded from storage to confirm forget saved a null address, not just changed the
        // screen.
        assertNull(UserManager.load(app).getSelectedUser().getUiSettings().getPOSAddress());

        // each update screen asks the server first, then for a reader
        phone.run("click updateMPOS");
        phone.run("click ok");
        assertTrue(phone.waitFor(() -> phone.activity() instanceof SelectDeviceActivity, 20));
        // The update screen stays on the stack just beneath the device list it opened.
        List<Activity> screens = phone.screens();
        assertEquals(UpdateMposActivity.class, screens.get(screens.size() - 2).getClass());
        assertEquals(SelectDeviceActivity.class, phone.activity().getClass());
        // Leaving the device list also leaves the update screen, so settings is on top again.
        phone.run("back");

        assertEquals(SettingsActivity.class, phone.activity().getClass());
        phone.run("click updateFirmware");
        phone.run("click ok");
        assertTrue(phone.waitFor(() -> phone.activity() instanceof SelectDeviceActivity, 20));
        screens = phone.screens();
        assertEquals(UpdateFirmwareActivity.class, screens.get(screens.size() - 2).getClass());
        assertEquals(SelectDeviceActivity.class, phone.activity().getClass());
    }
}
