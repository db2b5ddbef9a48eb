/*
 * Wraps the online-config keys that the upgrade flow uses; each read returns the value last
 * loaded, or an empty string when the key is unset.
 */
package com.valbero.html5.utils;

import android.content.Context;

import com.umeng.onlineconfig.OnlineConfigAgent;

/** Reads the upgrade values from the online config that SplashActivity refreshes. */
public class UpdateHelper {

    public static String getNewVersionName(Context context) {
        return OnlineConfigAgent.getInstance().getConfigParams(context, "new_version_name");
    }

    public static String getUpgradeLog(Context context) {
        return OnlineConfigAgent.getInstance().getConfigParams(context, "upgrade_log");
    }

    public static String getDownloadUri(Context context) {
        return OnlineConfigAgent.getInstance().getConfigParams(context, "download_uri");
    }

    public static boolean isForceUpdate(Context context) {
        // Only "true", in any letter case, gives true; an unset key's empty string, or a value
        // such as "yes", gives false.
        return Boolean.parseBoolean(OnlineConfigAgent.getInstance().getConfigParams(context, "force_update"));
    }
}
