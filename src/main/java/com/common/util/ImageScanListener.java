/*
 * Logs each path and content URI that the media scanner reports after it indexes a file, under the
 * ImageSaver tag; the saver passed to the constructor is not stored.
 */
package com.common.util;

import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;

/** The media scanner's listener made with a saver: it logs where a saved image was indexed. */
public class ImageScanListener implements MediaScannerConnection.OnScanCompletedListener {

    public ImageScanListener(ImageSaver saver) {
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        Log.d("ImageSaver", path + " indexed as " + uri);
    }
}
