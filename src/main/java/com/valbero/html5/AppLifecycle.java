/*
 * Keeps the process-wide Application in a static field from onCreate on, so helpers such as
 * ToastUtils get a context without being passed one.
 */
package com.valbero.html5;

import android.app.Application;

/**
 * The app's Application: the one instance that the app's helpers reach, and whether one of its
 * activities is resumed.
 */
public class AppLifecycle extends Application {

    private static AppLifecycle instance;

    private boolean foreground;

    public static AppLifecycle getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until this line has run.
        instance = this;
    }

    public void setForeground(boolean foreground) {
        this.foreground = foreground;
    }
}
