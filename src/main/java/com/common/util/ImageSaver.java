/*
 * Writes a bitmap as a full-quality JPEG into the shared Pictures folder, creating the folder if
 * needed, and returns the file whether or not the write succeeded.
 */
package com.common.util;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves images as JPEG files into the public Pictures folder.
 */
public class ImageSaver {

    public static ImageSaver instance;

    /**
     * Returns the target file, which exists only when the image was written; a null name gets
     * a QR name with the current time.
     */
    public File save(Bitmap bitmap, String name) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        // A given name is used as is; with null the name is "QR" plus the current milliseconds, so
        // a clock reading of 123 gives QR123.jpg.
        File file = new File(dir, name != null ? name : "QR" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            file.delete();
        }
        return file;
    }
}
