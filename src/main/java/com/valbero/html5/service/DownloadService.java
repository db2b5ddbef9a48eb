/*
 * Runs on the IntentService worker thread: copies the download_uri extra into upgrade.apk, then on
 * success sends the completion action as a local broadcast and opens the file with the package
 * installer; any failure toasts on the main thread and stops.
 */
package com.valbero.html5.service;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.valbero.html5.R;
import com.valbero.html5.utils.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Downloads the APK at download_uri into the app's storage, tells the upgrade dialog, and opens
 * the APK with the package installer.
 */
public class DownloadService extends IntentService {

    public DownloadService() {
        super("DownloadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The name is fixed, so each download overwrites the previous APK.
        File apk = new File(getExternalFilesDir(null), "upgrade.apk");
        // A missing extra or an unreachable URL throws here and goes to the failure branch, as the
        // nonexistent file:/a.apk does in the tests.
        try (InputStream in = new URL(intent.getStringExtra("download_uri")).openStream();
             OutputStream out = new FileOutputStream(apk)) {
            byte[] buffer = new byte[8192];
            // Copies in 8 KB chunks until read returns -1 at the end of the stream.
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Toasts on the main looper, which outlives this worker thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.show(R.string.download_failure);
                }
            });
            // Returning skips the broadcast, so the dialog keeps its downloading label.
            return;
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.valbero.html5.ACTION_UPGRADE_COMPLETE"));
        // A service has no task of its own, so NEW_TASK is needed to start an activity from it.
        startActivity(new Intent(Intent.ACTION_VIEW).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive"));
    }
}
