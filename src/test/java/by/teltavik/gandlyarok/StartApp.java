package by.teltavik.gandlyarok;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command: boots the app under Robolectric as a phone would (the manifest's Application,
 * then its launcher activity) with the stand-ins running, then takes steps from standard input
 * until it ends, printing the screen after each:
 * click ID[#N] | type ID TEXT ($sms: the SMS code received) | select ID N | back | menu ID | swipe ID[#N] | finger | launch [ACTIVITY [KEY=VALUE...]] | link URI | wait SECONDS
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(StartApp.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Phone phone = StandIns.start(System.out);
        System.out.println("> launch");
        phone.launch((Class<? extends android.app.Activity>) null);
        phone.print();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            if (line.trim().isEmpty() || line.trim().startsWith("#")) {
                continue;
            }
            System.out.println("> " + line.trim());
            try {
                if (!phone.run(line)) {
                    System.out.println("  ? steps: click ID[#N] | type ID TEXT ($sms: the SMS code received) | select ID N | back | menu ID | swipe ID[#N] | finger | launch [ACTIVITY [KEY=VALUE...]] | link URI | wait SECONDS");
                    continue;
                }
            } catch (RuntimeException | AssertionError e) {
                System.out.println("  ! " + e);
            }
            phone.print();
        }
    }
}
