/*
 * Service helpers: forcibly ending the current process from a service, and checking whether a
 * service class is running.
 */
package by.teltavik.utils;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.os.Process;

public abstract class S {
	
    /**
     * killProcess ends the process immediately after stopSelf, so onDestroy may not run, and every
     * component in the same process dies as well.
     */
    public static void hardStopSelf(Service s) {
	    s.stopSelf();
	    int pid = Process.myPid();
	    L.d(L.trace()+", pid = "+pid);
	    Process.killProcess(pid);
	}

    public static boolean isRunning(Class<?> serviceClass, Context cnt) {
	    ActivityManager manager = (ActivityManager) cnt.getSystemService(Context.ACTIVITY_SERVICE);
	    // Matches on the fully qualified class name of each running service the system reports.
	    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
	        if (serviceClass.getName().equals(service.service.getClassName())) {
	            return true;
	        }
	    }
	    return false;
	}
	
}
