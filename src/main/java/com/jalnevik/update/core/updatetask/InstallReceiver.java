/*
 * A dynamically registered receiver for package-added and package-replaced broadcasts. Only the
 * added action is handled. For that action, it checks the install record store for the package,
 * and requires the recorded version to equal the installed version and the record to be at most an
 * hour old. When all hold, it sends an install analytics event with the installer package and
 * source, then deletes the record. Records that fail the version or age check are left in the
 * store.
 */
package com.jalnevik.update.core.updatetask;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.jalnevik.update.core.helper.ApkInfoHelper;

import org.interlaken.common.utils.PackageUtils;
import org.welmero.analytics.AnalyticsSender;
import org.welmero.analytics.EventBundles;
import org.welmero.record.InstallRecordStore;

public class InstallReceiver extends BroadcastReceiver {

    /**
     * Private, so instances are created only by register.
     */
    private InstallReceiver() {
    }

    public static void register(Context context) {
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        // Package broadcasts carry a "package:" data URI, so a filter without this scheme would
        // match none of them.
        intentFilter.addDataScheme("package");
        context.registerReceiver(new InstallReceiver(), intentFilter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        // Android also sends ACTION_PACKAGE_ADDED when an app is updated, so installs over an
        // existing version reach this branch too; ACTION_PACKAGE_REPLACED events fall through and
        // do nothing.
        if (action != null
                && Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            // The data is "package:" plus the package name; the name is the record key.
            String primaryKey = InstallRecordStore.getPrimaryKey(
                    context, intent.getData().getSchemeSpecificPart());
            // A package with no stored record is not one this code tracked, so nothing is
            // reported.
            if (TextUtils.isEmpty(primaryKey)) {
                return;
            }
            String pkgName = intent.getData().getSchemeSpecificPart();
            int apkVer = InstallRecordStore.getVersionCode(context, pkgName);
            // Integer.MIN_VALUE is treated as "no recorded version", and the broadcast is ignored.
            if (apkVer != Integer.MIN_VALUE) {
                int versionCode = PackageUtils.getVersionCode(context, pkgName);
                // A mismatch, such as a recorded 40 against an installed 39, leaves the record in
                // place without an event.
                if (apkVer == versionCode) {
                    long timestamp = InstallRecordStore.getRecordTime(context, pkgName);
                    long elapsed =
                            System.currentTimeMillis() - timestamp;
                    // Example: a record made 61 minutes ago gives an elapsed time of 3,660,000 ms,
                    // which is more than 3,600,000, so it returns early and the record stays in
                    // the store.
                    if (elapsed > DateUtils.HOUR_IN_MILLIS) {
                        return;
                    }
                    String source = ApkInfoHelper.getSourceFrom(context, pkgName);
                    String installerPkg =
                            context.getPackageManager().getInstallerPackageName(pkgName);
                    AnalyticsSender.sendEvent(67304565,
                            EventBundles.createInstallBundle(installerPkg, source, pkgName, versionCode));
                    // The record is removed only after the event is sent, so a later broadcast for
                    // the same package reports nothing.
                    InstallRecordStore.removeRecord(context, pkgName);
                }
            }
        }
    }

}
