/*
 * Logs in through HomeTest.login and then drives the home screen's drawer: item_5 opens
 * AskActivity, item_7 logs out, and item_send_logs has LogService share the log file. Results are
 * checked in three places: the questions McaServer recorded, the state kept in GOKApplication, and
 * the intents the app started outside itself, read through phone.outside(). tearDown stops the
 * server so the next class starts without these transactions.
 */
package by.teltavik.gandlyarok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import by.teltavik.gandlyarok.screen.AskActivity;
import by.teltavik.gandlyarok.screen.home.NewHomeActivity;
import by.teltavik.gandlyarok.screen.start.StartActivity;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.mca.McaServer;

/** The home screen's drawer: ask support, logout, send logs. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    @After
    public void tearDown() {
        HomeTest.stopServer();
    }

    @Test
    public void askSupportSendsTheQuestionAndRefusesAnEmptyOne() {
        Phone phone = HomeTest.login();
        phone.run("menu item_5");
        assertEquals(AskActivity.class, phone.activity().getClass());

        // Sending with no question typed keeps the screen open with a prompt and posts nothing to
        // the server.
        phone.run("click next");
        assertTrue(phone.shows("Enter your question"));
        assertTrue(McaServer.start().messages().isEmpty());

        phone.run("select category 1");
        phone.run("type question Where is my refund?");
        phone.run("click next");
        assertTrue(phone.waitFor(() -> phone.activity() instanceof NewHomeActivity, 10));
        assertEquals("Your question has been sent", phone.lastToast());
        // The server gets the question prefixed with the terminal id, TRM00001, and a colon.
        assertEquals("TRM00001: Where is my refund?", McaServer.start().messages().get(0));
    }

    @Test
    public void logoutForgetsThePinAndTheHistory() {
        // The one transaction lives on the server; logout clears the local copy, and logging in
        // again has to fetch it back.
        Phone phone = HomeTest.login("amt=\"1250\" purpose=\"coffee\"");
        GOKApplication app = (GOKApplication) RuntimeEnvironment.getApplication();
        phone.run("menu item_7");
        // After logout no activity is left running.
        assertNull(phone.activity());
        assertTrue(app.getHistory().getTrns().isEmpty());
        // Logout also resets the history update time to -1.
        assertEquals(-1, app.getUpdateHistoryTime());

        phone.launch((Class<? extends Activity>) null);
        // Only the pin field is typed afterwards, with no confirmation asked, unlike the first
        // start in HomeTest.register.
        assertTrue(phone.waitFor(() -> phone.activity() instanceof StartActivity && phone.has("pin"), 10));
        phone.run("type pin 1234");
        phone.run("click next");
        assertTrue(phone.waitFor(() -> phone.shows("coffee"), 10));
    }

    @Test
    public void sendLogsOffersTheLogFileThroughTheFileProvider() throws IOException {
        Phone phone = HomeTest.login();
        phone.run("menu item_send_logs");
        assertTrue(phone.waitFor(() -> !phone.outside().isEmpty(), 10));
        List<Intent> outside = phone.outside();
        // The last intent started outside is the chooser that the send produced.
        Intent chooser = outside.get(outside.size() - 1);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared URI has to belong to the FileProvider authority that LogService uses.
        assertEquals(by.teltavik.utils.BuildConfig.LOG_AUTHORITY, uri.getAuthority());

        // the provider serves the app's log file, which holds what the app logged
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "logs/log.txt");
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            // The name and size served through the URI match the file on disk, so the URI resolves
            // to that file.
            assertEquals(file.getName(), c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(file.length(), c.getLong(c.getColumnIndex(OpenableColumns.SIZE)));
        }
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        // generateMcaHistRq is text the app logged during login, so what it logged reached the
        // file before the file was shared.
        assertTrue(text.contains("generateMcaHistRq"));
    }
}
