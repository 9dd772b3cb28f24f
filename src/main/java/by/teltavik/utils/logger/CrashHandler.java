package by.teltavik.utils.logger;

import android.content.Context;

import by.teltavik.utils.L;

/**
 * Default uncaught-exception handler of the app: logs the crash through L (so it reaches the log
 * file) and hands it on to the handler that was installed before it.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private final Context context;
    private final Thread.UncaughtExceptionHandler previous;

    public CrashHandler(Context context) {
        this.context = context;
        this.previous = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            L.e("crash in thread " + thread.getName() + ", " + L.version(context));
            L.th(ex);
        } catch (Throwable logError) {
            // the crash still goes on to the previous handler
        } finally {
            if (previous != null) {
                previous.uncaughtException(thread, ex);
            }
        }
    }
}
