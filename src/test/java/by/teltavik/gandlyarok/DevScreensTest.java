/*
 * Opens the development screens directly on a phone set up by StandIns.start, without logging in,
 * and checks what each shows or returns. TestActivity and Test2Activity show fixed sample
 * transactions, and Test3Activity plays the animated logo. DeviceListActivity lists the bonded
 * Bluetooth devices and returns the chosen one's address and name as its result.
 */
package by.teltavik.gandlyarok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.ImageView;

import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

import by.teltavik.gandlyarok.screen.Test2Activity;
import by.teltavik.gandlyarok.screen.Test3Activity;
import by.teltavik.gandlyarok.screen.TestActivity;
import by.teltavik.transfer.bluetooth.BluetoothController;
import by.teltavik.transfer.bluetooth.DeviceListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The development screens, opened as the start command's `launch` opens them. */
@RunWith(RobolectricTestRunner.class)
public class DevScreensTest {

    @Test
    public void testActivityShowsTestHistory() {
        Phone phone = StandIns.start(System.out);
        phone.launch(TestActivity.class);
        assertTrue(phone.shows("October 2017"));
        assertTrue(phone.shows("4***********0464"));
        assertTrue(phone.shows("729616604258"));
    }

    @Test
    public void test2ActivityShowsAuthAsChequeAndOkCloses() {
        Phone phone = StandIns.start(System.out);
        phone.launch(Test2Activity.class);
        assertTrue(phone.shows("9***********1547"));
        assertTrue(phone.shows("12.00 BYN"));
        assertTrue(phone.shows("Auth code: 249573"));
        // The screen is kept before the click so its finishing state can still be checked once
        // another activity becomes current.
        Activity screen = phone.activity();
        phone.run("click next");
        assertTrue(screen.isFinishing());
    }

    @Test
    public void test3ActivityRunsLogoAnimation() {
        Phone phone = StandIns.start(System.out);
        phone.launch(Test3Activity.class);
        // test_iv is the logo's ImageView, found by its id name.
        ImageView logo = (ImageView) phone.find("test_iv");
        assertTrue(logo.getDrawable() instanceof AnimatedVectorDrawableCompat);
        // a started animated vector runs from its first drawing, which Robolectric leaves to the caller
        logo.draw(new Canvas(Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888)));
        assertTrue(((AnimatedVectorDrawableCompat) logo.getDrawable()).isRunning());
    }

    @Test
    public void deviceListReturnsChosenPairedAddress() {
        Phone phone = StandIns.start(System.out);
        phone.launch(DeviceListActivity.class);
        // The bonded device that StandIns sets up is listed by name followed by address.
        assertTrue(phone.shows("Vi218 stand-in " + StandIns.VI218));
        Activity screen = phone.activity();
        // paired_devices is the list, and the click picks its only row.
        phone.run("click paired_devices");
        // The result was set on that screen, and it is read back through the screen's shadow.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals(StandIns.VI218, result.getStringExtra(BluetoothController.EXTRA_DEVICE_ADDRESS));
        assertEquals("Vi218 stand-in", result.getStringExtra(BluetoothController.EXTRA_DEVICE_NAME));
    }

    @Test
    public void deviceListPlaceholderChoosesNoDevice() {
        Phone phone = StandIns.start(System.out);
        // An empty set of bonded devices leaves the list with only its placeholder row.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new java.util.HashSet<>());
        phone.launch(DeviceListActivity.class);
        assertTrue(phone.shows("No paired devices"));
        Activity screen = phone.activity();
        phone.run("click paired_devices");
        // Choosing the placeholder sets no result and leaves the screen open.
        assertFalse(screen.isFinishing());
    }
}
