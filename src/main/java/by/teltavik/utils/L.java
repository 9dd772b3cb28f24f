/*
 * Logging and device-information helpers. Each of i, w, e and th writes to the Android log under
 * TAG and, once setLocalContext has supplied a context, also forwards a timestamped line to
 * LogService; with the deprecated JAVA_LOGGING switch on, messages go to standard output instead
 * and are not forwarded. Other static helpers report build, package, locale and telephony details
 * (info gathers many into one text block), test connectivity, convert between dp or sp and pixels,
 * and look up resources by name. DF is shared by all threads, so each use formats inside a lock on
 * it.
 */
package by.teltavik.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.StrictMode;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import by.teltavik.utils.logger.LogService;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public abstract class L {

	public static final boolean EXTENDET_LOGS = true;
	/**
	 * Gates i, w and e(String); e(String, Exception) and th do not check it.
	 */
	public static final boolean LOGGING = true;
	
	public static final String TAG = "unipay";
	
	/**
	 * SimpleDateFormat is not thread-safe, so callers lock on this instance; no locale is given,
	 * so the device default applies.
	 */
	public static final SimpleDateFormat DF = new SimpleDateFormat("MM-dd HH:mm:ss.SSS ");
	
	@Deprecated
	private static volatile boolean JAVA_LOGGING = false;
	
	@Deprecated
	public static void enableJavaLogging(boolean enable){
		JAVA_LOGGING = enable;
	}

	/**
	 * Builds a multi-line report from the helpers below; it calls countryCode and version, so a
	 * missing telephony service or package lookup problem affects it too.
	 */
	public static final String info(Context cnt) {
		StringBuffer sb = new StringBuffer();
		sb.append("  screen: ");
		DisplayMetrics metrics = cnt.getResources().getDisplayMetrics();
		sb.append(metrics.widthPixels).append(" x ").append(metrics.heightPixels)
		
		  .append(", scaledDensity = ").append(metrics.scaledDensity)
		  .append(", density = ").append(metrics.density)
		  .append(", dpi = ").append(metrics.densityDpi)
		  .append(", xdpi = ").append(metrics.xdpi)
		  .append(", ydpi = ").append(metrics.ydpi)
		 
		  .append("\n  device: ").append(Build.MANUFACTURER)
		  .append(" ").append(Build.DEVICE)
		  .append(" (").append(Build.MODEL)
		  .append(", ").append(Build.PRODUCT)

		  .append(")\nfirmware: ").append(Build.VERSION.RELEASE)
		  .append("\n     sdk: ").append(Build.VERSION.SDK)
		  .append("\n country: ").append(countryCode(cnt))
		  .append("\n  locale: ").append(localeLanguageCode() + ", " + localeCountryCode() + ", " + localeDisplayName())
		  
		  // application technical data
		  .append("\n   patch: ").append(dataDir(cnt))
		  .append("\n    file: ").append(fileDir(cnt))
		  .append("\n   cache: ").append(cacheDir(cnt))
		  .append("\n   debug: ").append(isDebugBuild(cnt))
		  .append("\n version: ").append(version(cnt))
		  .append("\n   appid: ").append(BuildConfig.APPLICATION_ID)
		  ;
		
		return sb.toString();
	}

	public static String version(Context cnt) {
		String[] arr = versionArr(cnt);
		return arr[0]+", "+arr[1]+", "+arr[2];
	}
	
	/**
	 * Returns {versionName, versionCode, build time formatted with DF}; any part whose lookup
	 * fails stays "" and the error is logged.
	 */
	public static String[] versionArr(Context cnt) {
		String[] vers = new String[]{"","",""};
		try {
			synchronized (DF) {
				vers[2] = DF.format(BuildConfig.buildTime);
			}
		} catch (Exception ex) {
			e(ex);
		}
		PackageInfo info;
		try {
			info = cnt.getPackageManager().getPackageInfo(cnt.getPackageName(),	0);
			vers[0] = info.versionName;
			vers[1] = String.valueOf(info.versionCode);
		} catch (PackageManager.NameNotFoundException ex) {
			e(ex);
		}
		return vers;
	}
	
    /**
     * Tests the FLAG_DEBUGGABLE bit of the installed package; any failure gives false.
     */
    public static boolean isDebugBuild(Context cnt) {
    	try {
			ApplicationInfo info;
			info = cnt.getPackageManager().getPackageInfo(cnt.getPackageName(), 0).applicationInfo;
			return (0 != (info.flags & ApplicationInfo.FLAG_DEBUGGABLE));
		} catch (Exception ex) {
			e(ex);
		}    	
		return false;
    }

    public static final String dataDir(Context cnt) {
    	final ApplicationInfo applicationInfo = cnt.getApplicationInfo();
    	return applicationInfo.dataDir;
    }
    
    public static final String fileDir(Context cnt) {
    	return cnt.getFilesDir().getAbsolutePath();
    }
    
    public static final String cacheDir(Context cnt) {
    	return cnt.getCacheDir().getAbsolutePath();
    }
    
    public static final String countryCode(Context cnt) {
    	TelephonyManager manager = (TelephonyManager) cnt.getSystemService(Context.TELEPHONY_SERVICE);
    	return manager.getNetworkCountryIso();
    }
    
	@SuppressLint("MissingPermission")
    public static final String simInfo(Context cnt) {
    	try {
			TelephonyManager manager = (TelephonyManager) cnt.getSystemService(Context.TELEPHONY_SERVICE);
			StringBuffer sb = new StringBuffer();
	    	sb.append("serial number = ").append(manager.getSimSerialNumber())
	    	  .append(", number = ");
	    	String number = manager.getLine1Number();
	    	if (number == null || number.length() < 1) {
	    		sb.append("unknown");
	    	} else {
	    		sb.append(number);
	    	}
	    	return sb.toString();
		} catch (SecurityException ex) {
			e(ex);
		}
		return "unknown";
    }
    
    public static final String localeCountryCode() {
    	return Locale.getDefault().getCountry();
    }
    
    public static final String localeLanguageCode() {
    	return Locale.getDefault().getLanguage();
    }
    
    public static final String localeDisplayName() {
    	return Locale.getDefault().getDisplayName();
    }

	@SuppressLint({"NewApi", "MissingPermission"})
	public static final boolean isOnline(Context cnt) {
    	// Above GINGERBREAD the calling thread's StrictMode policy is replaced with permitAll, so
    	// the blocking HTTP request below can run on that thread; the new policy stays on the
    	// thread after this method returns.
    	if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        HttpURLConnection urlc = null;
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) cnt.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
			// No HTTP request is made without an active connected network; execution then falls
			// through to the warning and false.
			if (netInfo != null && netInfo.isConnected()) {
				try {
					// Reports online only on a 200 reply within the 5 s connect and read timeouts. Any other
					// reply or error logs a warning and returns false.
					urlc = (HttpURLConnection) (new URL("http://www.google.com/").openConnection());
					urlc.setRequestProperty("Connection", "close");
					urlc.setConnectTimeout(5000);
					urlc.setReadTimeout(5000);
					urlc.connect();
					if (urlc.getResponseCode() == 200) return true;
				} catch (Exception ex) {
					e(ex);
				} finally {
					if (urlc != null) urlc.disconnect();
				}
			}
		} catch (Exception ex) {
			e(ex);
		}
		// Reached on every path that does not return true.
		w("Internet connection failed");
		return false;
}
    
    @SuppressLint("MissingPermission")
	private static final String imeiOrNull(Context cnt) {
    	try {
    		return ((TelephonyManager) cnt.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (SecurityException ex) {
			e(ex);
			return null;
		}
    }

    public static final String imei(Context cnt) {
    	String imei = imeiOrNull(cnt);
    	if (imei == null) {
    		imei = "device ID is not available";
    	}
    	return imei;
    }
    
    /**
     * True only when the device ID equals the fixed value below; false when the ID cannot be read.
     */
    public static final boolean isDevelopingDevice(Context cnt) {
    	String imei = imeiOrNull(cnt);
    	if (imei == null) return false;
    	return imei.equals("354400052063025");
    }

    /**
     * Formats the stack frame at index 3 as class.method():line; it throws
     * ArrayIndexOutOfBoundsException if the stack has fewer than four frames.
     */
    public static String trace() {
		StackTraceElement[] stacks = Thread.currentThread().getStackTrace();
		StackTraceElement stack = stacks[3];
		return stack.getClassName()+"."+stack.getMethodName()+"():"+stack.getLineNumber();
	}

	/**
	 * Lists every frame of the current thread, including runtime frames and this method, each on
	 * its own line.
	 */
	public static String traces() {
		StackTraceElement[] stacks = Thread.currentThread().getStackTrace();
		StringBuffer sb = new StringBuffer();
		for (StackTraceElement stack : stacks) {
			sb.append("\n").append(stack.getClassName()).
			append(".").append(stack.getMethodName())
			.append("():").append(stack.getLineNumber());
		}
		return sb.toString();
	}
	
	public static final void d(String s) {
	}
	
	@Deprecated
	public static final void v(String s) {
		if (s == null) return;
		if(JAVA_LOGGING) {
			System.out.println("V: " + s);
		} else {
			Log.v(TAG, s);
		}
	}
	
	public static final void i(String s) {
		if (s == null || !LOGGING) return;
		if(JAVA_LOGGING) {
			System.out.println("I: " + s);
		} else {
			Log.i(TAG, s);
			handle('I', s);
		}
	}
	
	public static final void w(String s) {
		if (s == null || !LOGGING) return;
		if(JAVA_LOGGING) {
			System.out.println("W: " + s);
		} else {
			Log.w(TAG, s);
			handle('W', s);
		}
	}
	
	public static final void e(String s) {
		if (s == null || !LOGGING) return;
		if(JAVA_LOGGING) {
			System.out.println("E: " + s);
		} else {
			Log.e(TAG, s);
			handle('E', s);
		}
		
	}

	/**
	 * The exception message is used as the text; when it is null only the stack trace is logged.
	 */
	public static final void e(Exception ex) {
		e(ex.getMessage(), ex);
	}
	
	/**
	 * Held for the life of the process once set; forwarding to LogService happens only while it is
	 * non-null.
	 */
	private static Context localCnt = null;
	public static void setLocalContext(Context cnt) {
		L.localCnt = cnt;
	}

	/**
	 * Not gated by LOGGING; a null s skips the text line, but the stack trace is always logged
	 * through th.
	 */
	public static final void e(String s, Exception ex) {
		if (s != null) {
			if(JAVA_LOGGING) {
				System.out.println("E: " + s);
			} else {
				Log.e(TAG, s);
				handle('E', s);
			}
		}
		th(ex);
	}
	
	public static final void th(Throwable ex) {
		final String trace = toTrace(ex);
		if(JAVA_LOGGING) {
			System.out.println("E: " + trace);
		} else {
			Log.e(TAG, trace);
			handle('E', trace);
		}
	}
	
	/**
	 * DF output ends with a space, so the forwarded line reads "<time> E: message" followed by a
	 * newline.
	 */
	private static void handle(char level, String msg) {
		if (localCnt != null) {
			final String time;
			synchronized (DF) {
				time = DF.format(new Date());
			}
			LogService.startActionMsg(localCnt ,time.concat(Character.toString(level)).concat(": ").concat(msg).concat("\n"));
		}
	}

	public static final String toTrace(Throwable ex) {
		StringWriter writer = new StringWriter();
		PrintWriter printer = new PrintWriter(writer);
		ex.printStackTrace(printer);
		printer.flush();
		String trace = writer.toString();
		printer.close();
		return trace;
	}
	
	public static final void t(Context cnt, String s) {
		if (s == null) return;
		Toast.makeText(cnt, s, Toast.LENGTH_SHORT).show();
	}

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel for positive values: 3 dp at
     * density 1.5 gives 4.5 + 0.5 = 5.0, so 5 px.
     */
    public static int convertDipsToPixels(Context cnt, float dipValue){
        DisplayMetrics metrics = cnt.getResources().getDisplayMetrics();
        return (int) (dipValue * metrics.density + 0.5f);
    }

    /**
     * Uses scaledDensity, which includes the user's font scale, with the same +0.5 rounding.
     */
    public static int convertSPsToPixels(Context cnt, float dipValue){
        DisplayMetrics metrics = cnt.getResources().getDisplayMetrics();
        return (int) (dipValue * metrics.scaledDensity + 0.5f);
    }

    /**
     * Truncates without rounding: 5 px at density 1.5 gives 3.33, so 3.
     */
    public static int convertPixelsToDips(Context cnt, float pixelValue){
        DisplayMetrics metrics = cnt.getResources().getDisplayMetrics();
        return (int) (pixelValue / metrics.density);
    }
	
	public static int getStringResourceIdByName(Context cnt, String aString) {
		return getResourceIdByName(cnt, "string", aString);
	}

	/**
	 * With an unknown name the id is 0, and cnt.getString(0) throws Resources.NotFoundException.
	 */
	public static String getStringResourceByName(Context cnt, String aString) {
		int stringId = getResourceIdByName(cnt, "string", aString);
		return cnt.getString(stringId);
    }

	public static int getIntegerResourceByName(Context cnt, String aString) {
		int integerId = getResourceIdByName(cnt, "integer", aString);
		return cnt.getResources().getInteger(integerId);
	}

	public static int getDrawableResourceIdByName(Context cnt, String aString) {
		return getResourceIdByName(cnt, "drawable", aString);
	}

	/**
	 * Returns 0 for a null argument, or for a name not found in the app's package, logging an
	 * error only in the latter case.
	 */
	public static int getResourceIdByName(Context cnt, String prefix, String aString) {
		if (aString == null || prefix == null) return 0;
		int n = cnt.getResources().getIdentifier(aString, prefix, cnt.getPackageName());
		if (n == 0) L.e("Id = 0 for " + prefix + " resource " + aString);
		return n;
   }
	
	
}
