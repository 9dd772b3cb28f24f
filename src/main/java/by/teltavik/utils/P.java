/*
 * Runtime-permission helpers: below Android M every permission counts as granted and nothing is
 * requested. askPermissions collects the permissions not yet granted and requests them together
 * under PERMISSIONS_REQUEST_CODE.
 */
package by.teltavik.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public abstract class P {

    /**
     * The request code the activity receives in onRequestPermissionsResult.
     */
    public static final int PERMISSIONS_REQUEST_CODE  = 11111;

    public static boolean checkPermission(Activity activity, String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return (activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED);
        } else {
            return true;
        }
    }

    /**
     * Returns how many permissions were requested, 0 when all are granted or below M; the request
     * is asynchronous, so the result arrives later.
     */
    public static int askPermissions(Activity activity, String... permissions) {
        int needPermissions = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissionsList = new ArrayList<>();
            for (String permission : permissions) {
                if (!checkPermission(activity, permission)) {
                    permissionsList.add(permission);
                }
            }
            needPermissions = permissionsList.size();
            if (needPermissions > 0) {
                activity.requestPermissions(permissionsList.toArray(new String[needPermissions]), PERMISSIONS_REQUEST_CODE);
            }
        }
        return needPermissions;
    }

}
