package com.renvofen.cam.utils;

import android.content.Context;
import android.os.Environment;
import android.support.v4.content.ContextCompat;

import java.io.File;

/**
 * The removable storage (SD card) found at start; both stay null without one.
 */
public class StoragePaths {
    // Root of the removable storage, for example /storage/1A2B-3C4D
    public static String storageRoot;
    // The same root: the prefix that ExternalStorageManager routes through the SD card's tree
    public static String sdCardPath;

    public static void init(Context context) {
        storageRoot = null;
        sdCardPath = null;
        // Before Lollipop there is no per-folder removability check, so both stay null.
        if (!SdkVersionUtils.isLollipopOrLater()) {
            return;
        }
        // Each volume's app folder is <root>/Android/data/<package>/files.
        for (File dir : ContextCompat.getExternalFilesDirs(context, null)) {
            // Entries are null for volumes that are not mounted. When several are removable, the
            // last one wins.
            if (dir != null && Environment.isExternalStorageRemovable(dir)) {
                String path = dir.getAbsolutePath();
                // /storage/1A2B-3C4D/Android/data/<package>/files gives /storage/1A2B-3C4D.
                storageRoot = path.substring(0, path.indexOf(File.separator + "Android" + File.separator));
                sdCardPath = storageRoot;
            }
        }
    }
}
