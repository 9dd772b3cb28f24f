/*
 * Acts as the process-wide application object. On creation it sets up dependency injection,
 * logging and a crash handler, and refreshes the security provider on old Android versions. It may
 * also start a foreground service for the selected user. It keeps an in-memory PIN and a
 * transaction history cache that screens reach through static helpers taking a Context or
 * Activity. Clearing the PIN also clears the history and its timestamp. checkUpdated compares the
 * stored version code with the build's and runs a one-off data migration before recording the new
 * code.
 */
package by.teltavik.gandlyarok;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.content.ContextCompat;

import by.teltavik.gandlyarok.di.Injector;
import by.teltavik.gandlyarok.model.HistoryCash;
import by.teltavik.gandlyarok.model.User;
import by.teltavik.gandlyarok.model.UserManager;
import by.teltavik.gandlyarok.model.service.AwakeService;
import by.teltavik.gandlyarok.net.api.model.HistTrnList;
import by.teltavik.gandlyarok.net.api.model.HistTrnRec;
import by.teltavik.utils.L;
import by.teltavik.utils.logger.CrashHandler;

import com.google.android.gms.security.ProviderInstaller;

public class GOKApplication extends Application {

	private static final String CURRENT_VERSION_CODE = "current.version.code";
	private String pin = null;
	/**
	 * History cache shared by all screens; it lives only as long as the process.
	 */
	private HistoryCash history = new HistoryCash();
	/**
	 * Time in milliseconds of the last history load, or -1 when no list is loaded.
	 */
	private long updateHistoryTime = -1;

	@Override
	public void onCreate() {
		super.onCreate();
		L.v("create app " + this);
		Injector.getInstance().initializeAppComponent(this);
		L.setLocalContext(this);
		// Replaces the default handler for uncaught exceptions on every thread with CrashHandler.
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        upgradeSecurityProvider();

        // The service starts only on Android 8.0 (O) or later, and only when the selected user has
        // enabled the background service in their UI settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && shouldEnableApplicationService()) {
            startApplicationService();
        }
	}

    private boolean shouldEnableApplicationService() {
        User user = UserManager.load(this).getSelectedUser();
        // Returns false when no user is selected.
        return user != null && user.getUiSettings().isEnableBackgroundService();
    }

    public void startApplicationService() {
        Intent service = new Intent(this, AwakeService.class);
        service.setAction(AwakeService.ACTION_START_FOREGROUND_SERVICE);
        // ContextCompat calls startForegroundService on Android O and later and plain startService
        // on older versions.
        ContextCompat.startForegroundService(this, service);
    }

    public void stopApplicationService() {
        Intent service = new Intent(this, AwakeService.class);
        service.setAction(AwakeService.ACTION_STOP_FOREGROUND_SERVICE);
        // Stopping is requested by delivering the stop action to the service itself, not by
        // calling stopService.
        startService(service);
    }

    private void upgradeSecurityProvider() {
        // Runs only below Lollipop (API 21); the async installer reports through the listener, and
        // any exception thrown while requesting it is only printed.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            try {
                ProviderInstaller.installIfNeededAsync(this,
                        new ProviderInstaller.ProviderInstallListener() {
                            @Override
                            public void onProviderInstalled() {
                                Log.d("TAG", "onProviderInstalled");
                            }

                            @Override
                            public void onProviderInstallFailed(int i,
                                                                Intent intent) {
                                Log.d("TAG", "onProviderInstallFailed");
                            }
                        });

            } catch (Exception w) {
                w.printStackTrace();
            }
        }
    }

	private String getPin() {
		return pin;
	}

	private void setPin(String pin) {
		this.pin = pin;
	}

	public HistoryCash getHistory() {
		return history;
	}

	public void updateHistory(HistTrnList list) {
		history.update(list);
		// A null list marks the history as not loaded: a load at 1000 ms stores 1000, and a later
		// null stores -1.
		if (list != null) {
			updateHistoryTime = System.currentTimeMillis();
		} else {
			updateHistoryTime = -1;
		}
	}

	public long getUpdateHistoryTime() {
		return updateHistoryTime;
	}

	public void addToHistory(Object data) {
		history.process(data);
	}

	public boolean isNeedUpdateHistory() {
		return history.isNeedToUpdate();
	}

	/**
	 * These static helpers cast the given Context to GOKApplication, so callers must pass the
	 * application object itself; passing an Activity would throw ClassCastException.
	 */
	public static String getPin(Context ctx) {
		return ((GOKApplication) ctx).getPin();
	}

	public static void setPin(Context ctx, String pin) {
		((GOKApplication) ctx).setPin(pin);
		// Setting the PIN to null also drops the cached history and resets its timestamp to -1.
		if (pin == null) {
			updateHistoryCash(ctx, null);
		}
	}

	/**
	 * True until a PIN is set, and true again after it is set to null.
	 */
	public static boolean isNeedPin(Activity act) {
		return ((GOKApplication) act.getApplication()).getPin() == null;
	}

	public static HistoryCash getHistoryCash(Context ctx) {
		return ((GOKApplication) ctx).getHistory();
	}

	public static void updateHistoryCash(Context ctx, HistTrnList list) {
		((GOKApplication) ctx).updateHistory(list);
	}

	public static void addToHistoryCash(Context ctx, Object item) {
		((GOKApplication) ctx).addToHistory(item);
	}

	public static boolean isNeedUpdateHistoryCash(Activity act) {
		return ((GOKApplication) act.getApplication()).isNeedUpdateHistory();
	}

	public void checkUpdated() {
		SharedPreferences preference = PreferenceManager
				.getDefaultSharedPreferences(this);
		// 0 is the default when nothing was stored, so a first run also counts as an update.
		int oldVersionCode = preference.getInt(CURRENT_VERSION_CODE, 0);
		if (BuildConfig.VERSION_CODE != oldVersionCode) {
			onUpdated(oldVersionCode);
			// The new code is stored only after onUpdated returns, and commit writes
			// synchronously; if onUpdated throws, nothing is stored and the check repeats on the
			// next call.
			preference.edit()
					.putInt(CURRENT_VERSION_CODE, BuildConfig.VERSION_CODE)
					.commit();
		}
	}

	private void onUpdated(int oldVersionCode) {
		// Example: a stored code of 10 clears the EMV config of every saved user and saves them;
		// stored codes 11 through 30 only get the version code rewritten to 31.
		if (oldVersionCode < 11) {
			L.w("app data update from " + oldVersionCode + " to "
					+ BuildConfig.VERSION_CODE);
			UserManager um = UserManager.load(this);
			for (User user : um.getUsers()) {
				user.claerEmvConfig();
			}
			um.save(this);
		}
	}

	public static long getUpdateHistoryTime(Activity act) {
		return ((GOKApplication) act.getApplication()).getUpdateHistoryTime();
	}

	public static HistTrnRec getTransactionInfo(Activity act, String id) {
		HistoryCash cash = ((GOKApplication) act.getApplication()).getHistory();
		// Returns null when there is no cache; otherwise returns whatever the cache's find gives
		// for the id.
		return cash != null ? cash.find(id) : null;
	}
}
