/*
 * File helpers built on the app's external cache directory: creating it and naming a fixed
 * temporary camera image inside it. The file also provides a way to close streams that logs
 * failures instead of throwing them.
 */
package com.elsanor.mobifitnessdemo.utils;

import android.net.Uri;

import com.elsanor.mobifitnessdemo.application.MobiFitnessApplication;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

public class FileUtils {

    public static void createCacheDirectory() {
        File cacheDir = MobiFitnessApplication.getInstance().getExternalCacheDir();
        // getExternalCacheDir returns null when shared storage is unavailable, and in that case
        // nothing is created.
        if (cacheDir != null && !cacheDir.exists()) {
            cacheDir.mkdirs();
        }
    }

    public static void closeSilently(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static Uri getTempImageUri() {
        return Uri.fromFile(getTempImageFile());
    }

    /**
     * The name never changes, so each new capture overwrites the previous one.
     */
    public static File getTempImageFile() {
        return new File(MobiFitnessApplication.getInstance().getExternalCacheDir(), "temp_camera_picture.jpg");
    }
}
