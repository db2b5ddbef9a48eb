/*
 * Reports each app start to the Umeng push agent on creation and keeps the shared AppLifecycle
 * foreground flag in step with resume and pause for every subclass.
 */
package com.valbero.html5.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.valbero.html5.AppLifecycle;
import com.umeng.message.PushAgent;

public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PushAgent.getInstance(this).onAppStart();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Set after resume has fully finished and cleared again in onPause, so the flag tracks
        // whether one of these activities is on screen.
        AppLifecycle.getInstance().setForeground(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppLifecycle.getInstance().setForeground(false);
    }
}
