/*
 * Splash screen that shows the version name after one second and opens MainActivity after two
 * seconds. Meanwhile it asks the Umeng online config agent to refresh its settings.
 */
package com.valbero.html5.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.TextView;

import com.common.util.AppInfo;
import com.valbero.html5.R;
import com.umeng.onlineconfig.OnlineConfigAgent;

public class SplashActivity extends BaseActivity {

    private TextView versionView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        versionView = findViewById(R.id.versionName);
        versionView.setText(AppInfo.getVersionName(this));

        // The Handler is bound to the main looper here, so the visibility change runs on the UI
        // thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                versionView.setVisibility(View.VISIBLE);
            }
        }, 1000L);

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The launch sits in finally, so MainActivity is started and the splash is
                // finished even if the sleep is interrupted.
                try {
                    Thread.sleep(2000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    startActivity(new Intent(SplashActivity.this, MainActivity.class));
                    ActivityCompat.finishAfterTransition(SplashActivity.this);
                }
            }
        }).start();

        OnlineConfigAgent.getInstance().setDebugMode(false);
        OnlineConfigAgent.getInstance().updateOnlineConfig(this);
    }

    /**
     * Left empty so that back cannot leave the splash before the timed launch.
     */
    @Override
    public void onBackPressed() {
    }
}
