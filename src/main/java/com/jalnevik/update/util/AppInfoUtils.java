/*
 * Static helpers that read an app's display label and icon from the package manager, returning a
 * fallback instead of throwing.
 */
package com.jalnevik.update.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.jalnevik.update.data.ApkUpdateInfo;

/**
 * app apkInfo utils
 *
 */
public class AppInfoUtils {

    /**
     * Uses updateInfo.releaseNote as the label when it is non-empty, otherwise the installed app's
     * label. If any lookup exception occurs, the package name itself is returned. updateInfo must
     * not be null. Example: an empty note and an uninstalled pkg give the package name.
     */
    public static CharSequence getAppLabel(Context context, String pkg, ApkUpdateInfo updateInfo) {
        CharSequence appLabel = pkg;
        if (!TextUtils.isEmpty(updateInfo.releaseNote)) {
            appLabel = updateInfo.releaseNote;
        } else {
            try {
                PackageManager pkgManager = context.getPackageManager();
                ApplicationInfo appInfo = pkgManager.getApplicationInfo(pkg, 0);
                appLabel = pkgManager.getApplicationLabel(appInfo);
            } catch (PackageManager.NameNotFoundException e) {
            } catch (Exception e) {
            }
        }
        return appLabel;
    }

    @Nullable
    public static Drawable getAppIcon(Context context, String pkg) {
        try {
            PackageManager pkgManager = context.getPackageManager();
            return pkgManager.getApplicationIcon(pkg);
        } catch (PackageManager.NameNotFoundException e) {
        } catch (Exception e) {
        }
        return null;
    }

}
