/*
 * A started, non-bindable Android service that keeps the app in the foreground with a persistent
 * notification. Everything happens through intent actions passed to onStartCommand. START shows
 * the notification, and the notification's own pending intents send STOP or RETURN_TO_APP back to
 * this service. Tapping the notification goes through the service rather than straight to an
 * activity, so the service can choose the screen based on whether a PIN exists.
 */
package by.teltavik.gandlyarok.model.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import by.teltavik.gandlyarok.GOKApplication;
import by.teltavik.gandlyarok.R;
import by.teltavik.gandlyarok.screen.home.NewHomeActivity;
import by.teltavik.gandlyarok.screen.start.StartActivity;

public class AwakeService extends Service {

    /**
     * This ID must match between channel creation and the notification builder, or on Android O
     * and later the notification has no valid channel.
     */
    public static final String NOTIFICATION_CHANNEL_ID = "GOK_RUNNING_CHANEL";
    public static final String ACTION_STOP_FOREGROUND_SERVICE = "ACTION_STOP_FOREGROUND_SERVICE";
    public static final String ACTION_START_FOREGROUND_SERVICE = "ACTION_START_FOREGROUND_SERVICE";
    public static final String ACTION_RETURN_TO_APP = "ACTION_RETURN_TO_APP";
    public static final String ACTION_STOP_APP = "ACTION_STOP_APP";
    private static final String TAG_FOREGROUND_SERVICE = "FOREGROUND_SERVICE";

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG_FOREGROUND_SERVICE, "My foreground service onCreate().");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent can arrive when the system restarts the service. It is ignored, and so are
        // null or unrecognised actions.
        if (intent != null) {
            String action = intent.getAction();
            if (action != null) {
                switch (action) {
                    case ACTION_START_FOREGROUND_SERVICE:
                        startForegroundService();
                        break;
                    case ACTION_STOP_FOREGROUND_SERVICE:
                        stopForegroundService();
                        break;
                    case ACTION_RETURN_TO_APP:
                        returnToApp();
                        break;
                }
            }
        }
        // The superclass result decides how the system restarts the service after it is killed.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Used to build and start foreground service.
     */
    private void startForegroundService() {
        Log.d(TAG_FOREGROUND_SERVICE, "Start foreground service.");

        // Start foreground service.
        startForeground(1, provideAppNotification());
    }

    private void stopForegroundService() {
        Log.d(TAG_FOREGROUND_SERVICE, "Stop foreground service.");
        // Stop foreground service and remove the notification.
        stopForeground(true);

        // Stop the foreground service.
        stopSelf();
    }
    /**
     * Used to create notification foreground service  GOK is running
     *
     * @return the notification shown while the service runs in foreground
     */
    private Notification provideAppNotification() {
        // Create Pending intents.
        Intent activityIntent = new Intent(getApplicationContext(), AwakeService.class);
        activityIntent.setAction(ACTION_RETURN_TO_APP);
        // Both pending intents use request code 0. They stay distinct because their actions
        // differ, and Android treats the action as part of an intent's identity when matching
        // pending intents.
        PendingIntent activityPendingIntent = PendingIntent.getService(this, 0 , activityIntent, 0);

        // Create notification channel.
        createNotificationChannel();

        // Create notification builder.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), NOTIFICATION_CHANNEL_ID);

        // Make notification show big text.
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.setBigContentTitle(getString(R.string.gandlyarok_running));
        bigTextStyle.bigText(getString(R.string.gandlyarok_running_description));
        builder.setStyle(bigTextStyle);
        builder.setWhen(System.currentTimeMillis());
        builder.setSmallIcon(R.mipmap.ic_launcher);
        // The priority affects devices before Android O. From O on, the channel's IMPORTANCE_HIGH
        // decides how prominent the notification is.
        builder.setPriority(NotificationCompat.PRIORITY_MAX);
        builder.setContentIntent(activityPendingIntent);

        Intent stopSelfIntent = new Intent(this, AwakeService.class);
        stopSelfIntent.setAction(ACTION_STOP_FOREGROUND_SERVICE);
        PendingIntent pendingDeleteIntent = PendingIntent.getService(this, 0, stopSelfIntent, 0);
        // The Stop button sends ACTION_STOP_FOREGROUND_SERVICE back to this service, which removes
        // the notification and stops the service.
        builder.addAction(new NotificationCompat.Action(android.R.drawable.ic_media_pause, getString(R.string.stop), pendingDeleteIntent));
        return builder.build();
    }

    /**
     * Creates the notification channel on Android O and later.
     */
    private void createNotificationChannel() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26, so on older versions this method does
        // nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "Gandlyarok", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setDescription("Gandlyarok application is running");
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(getColor(R.color.primary));
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    /**
     * Return to app when the notification is opened:
     * StartActivity if no PIN is set, otherwise NewHomeActivity
     */
    private void returnToApp(){
        Intent intent;
        String pin = GOKApplication.getPin(getApplicationContext());
        // No stored PIN sends the user to StartActivity with a cleared back stack. Otherwise the
        // user goes to the home screen.
        if (pin == null) {
            intent = StartActivity.newIntentWithClearTop(this);
        } else {
            intent = NewHomeActivity.newIntent(this);
        }
        // Starting an activity from a service context requires NEW_TASK. Without it, startActivity
        // throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
