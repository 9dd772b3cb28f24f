package by.teltavik.utils.logger;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.core.content.FileProvider;

import by.teltavik.utils.BuildConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * Keeps the app's log file: appends the lines that L hands on (startActionMsg) and shares the file
 * with another app through the FileProvider named by BuildConfig.LOG_AUTHORITY (startActionSend).
 * Intents are handled one at a time in order, so a send comes after the lines logged before it.
 * Logs through android.util.Log only, since L would hand its own lines back here.
 */
public class LogService extends IntentService {

    private static final String ACTION_MSG = "by.teltavik.utils.logger.action.MSG";
    private static final String ACTION_SEND = "by.teltavik.utils.logger.action.SEND";

    private static final String EXTRA_MSG = "by.teltavik.utils.logger.extra.MSG";

    /** Folder under getFilesDir() that res/xml/log_paths shares. */
    private static final String LOG_DIR = "logs";
    private static final String LOG_FILE = "log.txt";

    private static final String TAG = "LogService";

    public LogService() {
        super("LogService");
    }

    /**
     * Appends msg (a whole line, as L formats it) to the log file.
     */
    public static void startActionMsg(Context context, String msg) {
        Intent intent = new Intent(context, LogService.class);
        intent.setAction(ACTION_MSG);
        intent.putExtra(EXTRA_MSG, msg);
        context.startService(intent);
    }

    /**
     * Offers the log file to the apps that can send it.
     */
    public static void startActionSend(Context context) {
        Intent intent = new Intent(context, LogService.class);
        intent.setAction(ACTION_SEND);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        if (ACTION_MSG.equals(intent.getAction())) {
            handleActionMsg(intent.getStringExtra(EXTRA_MSG));
        } else if (ACTION_SEND.equals(intent.getAction())) {
            handleActionSend();
        }
    }

    private void handleActionMsg(String msg) {
        if (msg == null) {
            return;
        }
        try {
            append(msg);
        } catch (IOException e) {
            Log.e(TAG, "can't write the log file", e);
        }
    }

    private void handleActionSend() {
        try {
            // An empty file is created when nothing was logged yet, so there is always one to send.
            append("");
        } catch (IOException e) {
            Log.e(TAG, "can't create the log file", e);
            return;
        }
        Uri uri = FileProvider.getUriForFile(this, BuildConfig.LOG_AUTHORITY, logFile());

        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_STREAM, uri);
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // Started from a service, so the chooser needs a task of its own.
        Intent chooser = Intent.createChooser(send, null);
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(chooser);
    }

    private void append(String text) throws IOException {
        File file = logFile();
        File dir = file.getParentFile();
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("can't create " + dir);
        }
        OutputStream out = new FileOutputStream(file, true);
        try {
            out.write(text.getBytes(Charset.forName("UTF-8")));
        } finally {
            out.close();
        }
    }

    private File logFile() {
        return new File(new File(getFilesDir(), LOG_DIR), LOG_FILE);
    }
}
