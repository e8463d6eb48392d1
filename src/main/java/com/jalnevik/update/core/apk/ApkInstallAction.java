/*
 * Finds the APK file the update recorded and, if it exists, opens it with the system installer
 * through an ACTION_VIEW intent. The result says whether an activity took that intent.
 */
package com.jalnevik.update.core.apk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.jalnevik.update.core.helper.ApkInfoHelper;
import com.jalnevik.update.data.ApkUpdateInfo;
import com.jalnevik.update.util.ContextUtils;

import java.io.File;

/**
 * Hands the update's downloaded APK to the system installer.
 */
public class ApkInstallAction {

    private final ApkUpdateInfo updateInfo;

    public ApkInstallAction(ApkUpdateInfo updateInfo, boolean silent, String source) {
        this.updateInfo = updateInfo;
    }

    public boolean execute(Context context) {
        File apk = ApkInfoHelper.getApkFile(context, updateInfo);
        // Returns false without starting anything when no path was recorded or the file is gone.
        if (apk == null || !apk.exists()) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The archive MIME type on a file uri makes the intent reach the package installer.
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        return ContextUtils.startActivity(context, intent);
    }
}
