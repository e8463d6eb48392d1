package org.welmero.upgrade;

import android.content.Context;

import java.io.File;

import org.welmero.record.InstallRecordStore;

/**
 * The APK files the upgrade flow downloaded, by package.
 */
public class ApkFileStore {

    private static ApkFileStore instance;

    private final Context context;

    private ApkFileStore(Context context) {
        this.context = context;
    }

    public static synchronized ApkFileStore getInstance(Context context) {
        if (instance == null) {
            // Holds the application context, since this single instance outlives the first caller.
            instance = new ApkFileStore(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * The recorded APK of the package; throws NullPointerException when none is recorded.
     */
    public File getApkFile(String packageName) {
        // Reads the record on each call. A record without filePath also throws, from new
        // File(null).
        return new File(InstallRecordStore.getFilePath(
                InstallRecordStore.getConfigDetail(context, packageName)));
    }
}
