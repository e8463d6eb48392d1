/*
 * Base for actions run on an update info: doUpdate lets the subclass's onUpdate run only after
 * canUpdate agrees. canUpdate compares the remote and local version codes, then checks the
 * signature of a downloaded apk. A refused check may show a toast and report the stored config
 * record. Each instance keeps a source string and a show id taken from the clock at construction,
 * exposed through getSource and getShowId.
 */
package com.jalnevik.update.core;

import android.content.Context;
import android.support.annotation.Keep;

import com.jalnevik.update.data.ApkUpdateInfo;
import com.jalnevik.update.core.helper.ApkInfoHelper;
import com.jalnevik.update.core.notify.toast.ToastHelper;

import java.io.File;

import org.interlaken.common.utils.PackageUtils;
import org.welmero.bean.SdkConfigBean;
import org.welmero.upgrade.ConfigResultReporter;
import org.welmero.record.InstallRecordStore;

/**
 * 针对[ApkUpdateInfo]
 * 执行的操作集合
 *
 */
@Keep
public abstract class AnnaUpdateAction {

    private static final String TAG = "anna.AnnaUpdateAction";
    protected final Context context;
    /**
     * Milliseconds at construction, so two actions built in the same millisecond share an id.
     */
    private long mShowId = System.currentTimeMillis();
    private String mSource;

    public AnnaUpdateAction(Context context, String source) {
        this.context = context;
        this.mSource = source;
    }

    public String getSource() {
        return mSource;
    }

    public long getShowId() {
        return mShowId;
    }

    /**
     * Package-private and final, so subclasses can change the check or the work but not their
     * order. onUpdate never runs when canUpdate returns false.
     */
    final void doUpdate(ApkUpdateInfo updateInfo) {
        if (canUpdate(updateInfo)) {
            onUpdate(updateInfo);
        }
    }

    protected boolean canUpdate(ApkUpdateInfo updateInfo) {
        boolean canUpdate = false;

        // Example: remote 120 with 118 installed gives true. With 120 installed it gives false,
        // because equal codes are not treated as an update.
        int remoteVersionCode = updateInfo.versionCode;
        boolean packageHasInstalled = PackageUtils.isInstalled(context, updateInfo.packageName);

        if (packageHasInstalled) {
            int localVersionCode = PackageUtils.getVersionCode(context, updateInfo.packageName);
            canUpdate = (remoteVersionCode > localVersionCode);
        } else {
            // When the package is not installed, the remote code is compared with the downloaded
            // apk's code instead, and equal codes pass. With no file the bound stays -1, so any
            // remote code of 0 or more passes.
            File destFile = ApkInfoHelper.getApkFile(context, updateInfo);
            int minVersionCode = -1;
            if (destFile != null) {
                String apkPath = destFile.getAbsolutePath();
                minVersionCode = ApkInfoHelper.getApkVersionCode(context, apkPath);
            }
            canUpdate = remoteVersionCode >= minVersionCode;
        }
        if (!canUpdate) {
            ToastHelper.showNoUpdateToast(context, updateInfo);
            SdkConfigBean.ConfigDetailBean configDetailBean = InstallRecordStore.getConfigDetail(context,
                    updateInfo.packageName);
            ConfigResultReporter.Record record = ConfigResultReporter.createRecord(configDetailBean);
            ConfigResultReporter reporter = ConfigResultReporter.getInstance(context);
            reporter.report(record);
        } else {
            // Even after the version check passes, an installed package is refused when three
            // things hold: its downloaded apk file exists, the file's byte length equals
            // updateInfo.patchType, and its signature differs from the installed one. If either
            // signature is null, the update is still allowed.
            if (packageHasInstalled) {
                File patchApkFile = ApkInfoHelper.getApkFile(context, updateInfo);
                if (patchApkFile != null && patchApkFile.exists() && patchApkFile.length() == updateInfo.patchType) {
                    String localSignature = ApkInfoHelper.getInstalledSignature(context, updateInfo.packageName);
                    String patchApkSignature = ApkInfoHelper.getApkSignature(context, patchApkFile.getAbsolutePath());
                    if (localSignature != null && patchApkSignature != null && !localSignature.equals(patchApkSignature)) {
                        canUpdate = false;
                        SdkConfigBean.ConfigDetailBean configDetailBean = InstallRecordStore.getConfigDetail(context,
                                updateInfo.packageName);
                        // In this branch the report is skipped when the stored record's id is -1.
                        if (configDetailBean.id != -1) {
                            ConfigResultReporter.Record record = ConfigResultReporter.createRecord(configDetailBean);
                            ConfigResultReporter reporter = ConfigResultReporter.getInstance(context);
                            reporter.report(record);
                        }
                    }
                }
            }
        }

        return canUpdate;
    }

    /**
     * Does the actual update work. It is called only through doUpdate, after canUpdate has
     * returned true.
     */
    public abstract void onUpdate(ApkUpdateInfo updateInfo);


}
