/*
 * One shared agent whose onAppStart only logs.
 */
package com.umeng.message;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Umeng push SDK, which no registry here serves: it only logs the app start
 * that the real agent reports to the push service.
 */
public class PushAgent {

    private static final PushAgent INSTANCE = new PushAgent();

    public static PushAgent getInstance(Context context) {
        return INSTANCE;
    }

    public void onAppStart() {
        Log.i("PushAgent", "app start");
    }
}
