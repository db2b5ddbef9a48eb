/*
 * Builds an explicit intent for one activity class, lets an optional callback add extras or flags
 * to it, then starts it from the stored context.
 */
package com.common.util;

import android.content.Context;
import android.content.Intent;

/**
 * Starts an activity; the callback may fill the intent first.
 */
public class Launcher {

    public interface Callback {
        void onPrepare(Intent intent);
    }

    /**
     * Set after with() and before launch(); while it is null the intent goes out with only its
     * target.
     */
    public Callback callback;

    private final Context context;

    private final Class<?> target;

    private Launcher(Context context, Class<?> target) {
        this.context = context;
        this.target = target;
    }

    public static Launcher with(Context context, Class<?> target) {
        return new Launcher(context, target);
    }

    public void launch() {
        Intent intent = new Intent(context, target);
        if (callback != null) {
            callback.onPrepare(intent);
        }
        context.startActivity(intent);
    }
}
