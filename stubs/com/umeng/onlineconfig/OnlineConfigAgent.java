/*
 * Unlike Umeng's SDK, each update reads the URL in the onlineconfig.url property on a new thread;
 * a failed load keeps the old params, and without the property none load.
 */
package com.umeng.onlineconfig;

import android.content.Context;
import android.util.Log;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Properties;

/**
 * Replacement for the Umeng online-config SDK, which no registry here serves: updateOnlineConfig
 * loads key=value params (UTF-8), off the main thread, from the URL in the system property
 * onlineconfig.url and keeps them; with no such property there are no params.
 */
public class OnlineConfigAgent {

    private static final OnlineConfigAgent INSTANCE = new OnlineConfigAgent();

    private volatile Properties params = new Properties();

    private boolean debugMode;

    public static OnlineConfigAgent getInstance() {
        return INSTANCE;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public void updateOnlineConfig(Context context) {
        final String url = System.getProperty("onlineconfig.url");
        if (url != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try (InputStream in = new URL(url).openStream()) {
                        Properties loaded = new Properties();
                        loaded.load(new InputStreamReader(in, "UTF-8"));
                        params = loaded;
                    } catch (Exception e) {
                        Log.w("OnlineConfigAgent", url, e);
                    }
                    if (debugMode) {
                        Log.d("OnlineConfigAgent", "params: " + params);
                    }
                }
            }).start();
        }
    }

    /** The param's value, or an empty string when it is not set. */
    public String getConfigParams(Context context, String key) {
        return params.getProperty(key, "");
    }
}
