/*
 * Shows an image and saves it to storage when the user taps the save button. The image comes
 * either from a base64 PNG data URI in the imageUrl extra, decoded off the main thread by
 * DecodeImageTask, or from a drawable resource id in the imageRes extra. The button stays disabled
 * until one of these produces a bitmap. A save checks the storage permission, writes the bitmap
 * through the shared ImageSaver, asks the media scanner to index the file, and reports the path or
 * a failure in a toast.
 */
package com.valbero.html5.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Button;

import com.common.util.ImageSaver;
import com.common.util.ImageScanListener;
import com.common.util.PermissionChecker;
import com.valbero.html5.R;
import com.valbero.html5.utils.ToastUtils;

import java.io.File;
import java.lang.ref.WeakReference;

public class SaveImageActivity extends BaseActivity implements View.OnClickListener {

    private String fileName;

    private Bitmap bitmap;

    private Button saveButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_save_image);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));    //设置window背景为透明

        saveButton = findViewById(R.id.saveImage);
        saveButton.setEnabled(false);
        saveButton.setOnClickListener(this);

        Intent intent = getIntent();

        String base64Str = intent.getStringExtra("imageUrl");

        if (!TextUtils.isEmpty(base64Str) && base64Str.contains("data:image/png;base64")) {
            new DecodeImageTask(this).execute(base64Str);
            // The name comes from the last six characters of the data URI, so a string ending in
            // "xYz9==" gives "QRxYz9==.jpg".
            fileName = !TextUtils.isEmpty(base64Str) && base64Str.length() > 6 ?
                    "QR" + base64Str.substring(base64Str.length() - 6) + ".jpg" :
                    "QR" + System.currentTimeMillis() + ".jpg";
        }

        int imageRes = intent.getIntExtra("imageRes", 0);

        // A resource image is decoded synchronously here. If both extras are given, the async
        // result from the data URI overwrites it when it arrives.
        if (imageRes != 0) {
            bitmap = BitmapFactory.decodeResource(getResources(), imageRes);
            if (bitmap != null) {
                saveButton.setEnabled(true);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.saveImage:
                if (PermissionChecker.checkStoragePermission(this)) {
                    if (ImageSaver.instance == null) {
                        ImageSaver.instance = new ImageSaver();
                    }
                    ImageSaver saver = ImageSaver.instance;
                    File target = saver.save(bitmap, fileName);
                    //通知系统相册更新
                    MediaScannerConnection.scanFile(this,
                            new String[]{target.getAbsolutePath()}, new String[]{"image/jpeg"}, new ImageScanListener(saver));
                    // Success is judged by whether the file exists after saving, and only a
                    // successful save closes the activity.
                    if (target.exists()) {
                        ToastUtils.show(getString(R.string.save_qrcode_to, target.getAbsolutePath()));
                        finish();
                    } else {
                        ToastUtils.show(R.string.save_qrcode_failure);
                    }
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Handles request code 1. Each permission in the result shows its own toast: granted
        // storage access confirms the grant, and anything else reports a save failure. After a
        // grant the user has to tap save again.
        if (requestCode == 1) {
            for (int i = 0; i < permissions.length; i++) {
                //用户同意存储权限
                if (permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    ToastUtils.show(R.string.permission_granted_success);
                } else {
                    ToastUtils.show(R.string.save_qrcode_failure);
                }
            }
        }
    }

    //图片解码异步任务
    private final class DecodeImageTask extends AsyncTask<String, Void, Bitmap> {

        private WeakReference<Context> contextRef;

        public DecodeImageTask(Context context) {
            contextRef = new WeakReference<>(context);
        }

        @Override
        protected Bitmap doInBackground(String... params) {

            String base64Str = params[0];

            // The payload starts after the first comma of the data URI. With no comma, indexOf
            // gives -1 and the whole string is decoded.
            byte[] decode = Base64.decode(base64Str.substring(base64Str.indexOf(",") + 1), Base64.DEFAULT);

            return BitmapFactory.decodeByteArray(decode, 0, decode.length);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // This runs on the main thread, so the button can be changed directly. A payload that
            // is not a decodable image leaves the button disabled.
            bitmap = result;
            if (bitmap != null) {
                saveButton.setEnabled(true);
            }
        }
    }
}
