/*
 * Returns the version name of the installed package through the package manager; MainActivity
 * compares it with the online config's new version, and a failed lookup yields an empty string.
 */
package com.common.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppInfo {

    /**
     * The installed version name, or an empty string when the package can't be found.
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
