package by.teltavik.gandlyarok;

import static org.junit.Assert.assertTrue;

import by.teltavik.gandlyarok.screen.SplashActivity;
import by.teltavik.gandlyarok.screen.start.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's start: splash, then the PIN screen; a new PIN leads to the profile. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void newPinLeadsFromSplashToProfile() {
        Phone phone = StandIns.start(System.out);
        phone.launch((Class<SplashActivity>) null);
        // the splash's animation runs on a thread of its own before the start screen
        assertTrue(phone.waitFor(() -> phone.activity() instanceof StartActivity, 10));
        phone.run("type pin 1234");
        phone.run("type pin_confirmation 1234");
        phone.run("click next");
        assertTrue(phone.find("contract").isShown());
        assertTrue(phone.find("phone").isShown());
    }

    @Test
    public void differentConfirmationShowsErrorAndStays() {
        Phone phone = StandIns.start(System.out);
        phone.launch((Class<SplashActivity>) null);
        phone.run("type pin 1234");
        phone.run("type pin_confirmation 4321");
        phone.run("click next");
        assertTrue(phone.shows("Invalid PIN"));
        assertTrue(phone.find("pin_confirmation").isShown());
    }
}
