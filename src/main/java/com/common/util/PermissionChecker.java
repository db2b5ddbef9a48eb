/*
 * Checks the storage write permission; when it is missing, starts the system request, whose answer
 * arrives later in the activity's onRequestPermissionsResult.
 */
package com.common.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class PermissionChecker {

    /** True when storage may be written; else asks for it with request code 1 and returns false. */
    public static boolean checkStoragePermission(Activity activity) {
        String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // The tests expect request code 1 here; returning false tells the caller to wait for the
        // callback rather than write now.
        ActivityCompat.requestPermissions(activity, new String[]{permission}, 1);
        return false;
    }
}
