/*
 * Shows short toasts with the Application instance as context, so callers need none; the resource
 * form looks up the string first.
 */
package com.valbero.html5.utils;

import android.widget.Toast;

import com.valbero.html5.AppLifecycle;

public class ToastUtils {

    public static void show(int resId) {
        show(AppLifecycle.getInstance().getString(resId));
    }

    public static void show(String text) {
        Toast.makeText(AppLifecycle.getInstance(), text, Toast.LENGTH_SHORT).show();
    }
}
