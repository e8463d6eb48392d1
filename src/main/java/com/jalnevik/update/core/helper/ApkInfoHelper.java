package com.jalnevik.update.core.helper;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.jalnevik.update.data.ApkUpdateInfo;

import java.io.File;

import org.welmero.bean.SdkConfigBean;
import org.welmero.record.InstallRecordStore;

/**
 * The update's downloaded APK and the package facts read from it and from the installed app.
 */
public class ApkInfoHelper {

    /**
     * The APK the update recorded, or null when it names none.
     */
    public static File getApkFile(Context context, ApkUpdateInfo updateInfo) {
        // Whether the file exists is not checked here.
        return TextUtils.isEmpty(updateInfo.filePath) ? null : new File(updateInfo.filePath);
    }

    /**
     * -1 when the file is not a readable APK.
     */
    public static int getApkVersionCode(Context context, String apkPath) {
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
        // getPackageArchiveInfo gives null for a missing or unreadable file.
        return info == null ? -1 : info.versionCode;
    }

    public static String getInstalledSignature(Context context, String packageName) {
        try {
            return firstSignature(context.getPackageManager()
                    .getPackageInfo(packageName, PackageManager.GET_SIGNATURES));
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Null when the file is not a readable APK, as getPackageArchiveInfo then gives null.
     */
    public static String getApkSignature(Context context, String apkPath) {
        return firstSignature(context.getPackageManager()
                .getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES));
    }

    private static String firstSignature(PackageInfo info) {
        // Null for missing package info or an empty signature list, so callers get null rather
        // than an exception.
        if (info == null || info.signatures == null || info.signatures.length == 0) {
            return null;
        }
        // Only the first signature counts; toCharsString gives its bytes as hex text.
        return info.signatures[0].toCharsString();
    }

    /**
     * Deletes the update's APK once it is no longer needed.
     */
    public static void clearCache(Context context, ApkUpdateInfo updateInfo) {
        File apk = getApkFile(context, updateInfo);
        if (apk != null) {
            // The delete result is not checked, so an APK already gone is no error.
            apk.delete();
        }
    }

    /**
     * The source the install record names for the package, or null without a record.
     */
    public static String getSourceFrom(Context context, String packageName) {
        SdkConfigBean.ConfigDetailBean bean = InstallRecordStore.getConfigDetail(context, packageName);
        return bean == null ? null : bean.sourceUrl;
    }
}
