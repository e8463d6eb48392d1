/*
 * Rebuilds an ApkUpdateInfo from the config detail bean kept in the install record store, combined
 * with the package's current PackageInfo. The result is passed to UpdateManager.notifyUpdate
 * before it is returned. Null is returned when no record exists or when any step throws, including
 * the notify call.
 */
package com.jalnevik.update.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.support.annotation.CheckResult;
import android.support.annotation.Nullable;
import android.util.Log;

import com.jalnevik.update.core.UpdateManager;

import org.welmero.bean.SdkConfigBean;
import org.welmero.record.InstallRecordStore;

/**
 * Loads the locally recorded update info of an installed package.
 */
@SuppressLint("LongLogTag")
public class LocalUpdateInfoLoader {

    @CheckResult
    @Nullable
    public static ApkUpdateInfo loadFromLocal(
            Context context, String packageName) {
        SdkConfigBean.ConfigDetailBean bean =
                InstallRecordStore.getConfigDetail(context, packageName);
        // With no stored record, it returns before touching the package manager.
        if (bean == null) {
            return null;
        }
        ApkUpdateInfo updateInfo = null;
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed.
            // That lands in the catch below, so only installed packages produce a result.
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(packageName, 0);
            String filePath = InstallRecordStore.getFilePath(bean);
            updateInfo = new ApkUpdateInfo(
                    filePath,
                    packageName,
                    bean.versionCode,
                    bean.md5,
                    bean.installFlags,
                    bean.signature,
                    bean.changelog,
                    bean.patchType,
                    bean.downloadTitle,
                    bean.tag,
                    bean.altUrl,
                    bean.content,
                    bean.installerHint,
                    bean.downloadPath,
                    bean.url,
                    bean.sourceUrl,
                    bean.extraInfo,
                    bean.title,
                    bean.releaseNote,
                    bean.channel,
                    bean.downloadedAt,
                    packageInfo);
            // This runs inside the try, so if notifyUpdate throws, the caller gets null even
            // though updateInfo was fully built.
            UpdateManager.getInstance().notifyUpdate(context, updateInfo);
        } catch (Exception e) {
            Log.e("anna.LocalUpdateInfoHelper", "loadFromLocal: ", e);
            // This discards any partly handled result, so the method never returns an info whose
            // notify step failed.
            updateInfo = null;
        }
        return updateInfo;
    }

}
