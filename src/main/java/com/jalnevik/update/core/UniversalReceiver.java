/*
 * Builds PendingIntents that bring notification clicks back into the app as broadcasts, and
 * handles those broadcasts. Handling means running the matching install path and sending a click
 * event to analytics. Each factory packs the update info, a show id and a source string into an
 * intent with a fixed action and request code, and onReceive unpacks them later. Four actions
 * start an install path (apk, deep link, gp, official); the fifth only records a dismissal. The
 * intents are limited to this app's package, so this receiver has to be registered in the same app
 * for them to arrive.
 */
package com.jalnevik.update.core;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalnevik.update.UpdateHandler;
import com.jalnevik.update.core.apk.ApkInstallAction;
import com.jalnevik.update.core.gp.GpAvailability;
import com.jalnevik.update.core.gp.GpInstallAction;
import com.jalnevik.update.core.helper.StatsReporter;
import com.jalnevik.update.core.official.OfficialInstallAction;
import com.jalnevik.update.data.ApkUpdateInfo;

import java.io.File;

import org.interlaken.common.utils.InstallUtils;
import org.welmero.analytics.AnalyticsSender;
import org.welmero.upgrade.ApkFileStore;

/**
 * [PendingIntent]
 * 采用广播的方式实现操作分发
 *
 */
public class UniversalReceiver extends BroadcastReceiver {

    /**
     * Action strings. Each one is paired with a request code below, and createPendingIntent
     * applies both to every intent it builds.
     */
    private static final String ACTION_RECEIVER_APP_UPDATE_APK_INSTALL = "action_receiver_app_update_apk_install";
    private static final String ACTION_RECEIVER_APP_UPDATE_DEEP_LINK_HANDLE = "action_receiver_app_update_deep_link_handle";
    private static final String ACTION_RECEIVER_APP_UPDATE_GP_INSTALL = "action_receiver_app_update_gp_install";
    private static final String ACTION_RECEIVER_APP_UPDATE_OFFICIAL_INSTALL = "action_receiver_app_update_official_install";
    private static final String ACTION_RECEIVER_APP_UPDATE_REMOVE_NOTIFICATION = "action_receiver_app_update_remove_notification";

    /**
     * Separate request codes keep the five kinds of PendingIntent apart. With FLAG_UPDATE_CURRENT,
     * two calls with the same action and code share one PendingIntent, and the later call's extras
     * replace the earlier ones. Example: two notifications built with getInstallIntent for
     * different updates both end up carrying whichever update was passed last.
     */
    private static final int REQUEST_CODE_RECEIVER_APP_UPDATE_APK_INSTALL = 1;
    private static final int REQUEST_CODE_RECEIVER_APP_UPDATE_DEEP_LINK_HANDLE = 2;
    private static final int REQUEST_CODE_RECEIVER_APP_UPDATE_GP_INSTALL = 3;
    private static final int REQUEST_CODE_APP_UPDATE_OFFICIAL_INSTALL = 4;
    private static final int REQUEST_CODE_RECEIVER_APP_UPDATE_REMOVE_NOTIFICATION = 5;

    /**
     * Extra keys read back by handleAction, handleRemove and sendStatsEvent. The update info
     * travels as a Parcelable, and a missing show id is read back as -1.
     */
    private static final String EXTRA_APK_UPDATE_INFO = "extra_apk_update_info";
    private static final String EXTRA_APK_UPDATE_SHOW_ID = "extra_apk_update_show_id";
    private static final String EXTRA_APK_UPDATE_SOURCE = "extra_apk_update_source";

    /**
     * When fired, leads to ApkInstallAction for apkUpdateInfo and a click event built by
     * sendStatsEvent.
     */
    public static PendingIntent getInstallIntent(Context context,
                                                 ApkUpdateInfo apkUpdateInfo,
                                                 long showId,
                                                 String source) {
        return createPendingIntent(context,
                ACTION_RECEIVER_APP_UPDATE_APK_INSTALL,
                REQUEST_CODE_RECEIVER_APP_UPDATE_APK_INSTALL,
                apkUpdateInfo,
                showId,
                source);

    }

    /**
     * When fired, leads to UpdateManager.handleDeepLink for apkUpdateInfo.
     */
    public static PendingIntent getDeepLinkIntent(Context context,
                                                  ApkUpdateInfo apkUpdateInfo,
                                                  long showId,
                                                  String source) {
        return createPendingIntent(context,
                ACTION_RECEIVER_APP_UPDATE_DEEP_LINK_HANDLE,
                REQUEST_CODE_RECEIVER_APP_UPDATE_DEEP_LINK_HANDLE,
                apkUpdateInfo,
                showId,
                source);
    }

    /**
     * When fired, leads to GpInstallAction for apkUpdateInfo.
     */
    public static PendingIntent getGpInstallIntent(Context context,
                                                   ApkUpdateInfo apkUpdateInfo,
                                                   long showId,
                                                   String source) {
        return createPendingIntent(context,
                ACTION_RECEIVER_APP_UPDATE_GP_INSTALL,
                REQUEST_CODE_RECEIVER_APP_UPDATE_GP_INSTALL,
                apkUpdateInfo,
                showId,
                source);
    }


    /**
     * When fired, leads to OfficialInstallAction with the app id taken from the config at click
     * time.
     */
    public static PendingIntent getOfficialInstallIntent(Context context,
                                                         ApkUpdateInfo updateInfo,
                                                         long showId, String source) {
        return createPendingIntent(context,
                ACTION_RECEIVER_APP_UPDATE_OFFICIAL_INSTALL,
                REQUEST_CODE_APP_UPDATE_OFFICIAL_INSTALL,
                updateInfo,
                showId,
                source);
    }

    /**
     * When fired, only records a "cancel" click; nothing is installed.
     */
    public static PendingIntent getRemoveNotificationIntent(Context context,
                                                            ApkUpdateInfo apkUpdateInfo,
                                                            long showId,
                                                            String source) {
        return createPendingIntent(context,
                ACTION_RECEIVER_APP_UPDATE_REMOVE_NOTIFICATION,
                REQUEST_CODE_RECEIVER_APP_UPDATE_REMOVE_NOTIFICATION,
                apkUpdateInfo,
                showId,
                source);
    }

    /**
     * Shared by all five factories. setPackage makes the broadcast explicit to this app, so a
     * receiver in another app that uses the same action string does not get it.
     */
    private static PendingIntent createPendingIntent(Context context,
                                                     String action,
                                                     int requestCode,
                                                     ApkUpdateInfo apkUpdateInfo,
                                                     long showId,
                                                     String source) {

        Intent intent = new Intent(action);
        intent.putExtra(EXTRA_APK_UPDATE_INFO, apkUpdateInfo);
        intent.putExtra(EXTRA_APK_UPDATE_SHOW_ID, showId);
        intent.putExtra(EXTRA_APK_UPDATE_SOURCE, source);
        intent.setPackage(context.getPackageName());
        return PendingIntent.getBroadcast(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Public and argument-free, so the platform can create an instance for each broadcast it
     * delivers.
     */
    public UniversalReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (action != null) {
                // Any other or null action falls through without effect.
                if (ACTION_RECEIVER_APP_UPDATE_APK_INSTALL.equals(action) ||
                        ACTION_RECEIVER_APP_UPDATE_DEEP_LINK_HANDLE.equals(action) ||
                        ACTION_RECEIVER_APP_UPDATE_GP_INSTALL.equals(action) ||
                        ACTION_RECEIVER_APP_UPDATE_OFFICIAL_INSTALL.equals(action)) {
                    handleAction(context, intent);
                } else if (ACTION_RECEIVER_APP_UPDATE_REMOVE_NOTIFICATION.equals(action)) {
                    handleRemove(context, intent);
                }
            }
        }
    }

    /**
     * Dispatches on the action. An intent without the update-info extra does nothing and sends no
     * event. On the apk, deep-link and gp paths, the configured handler's click callback runs
     * before the install attempt; the official path has no callback.
     */
    private void handleAction(Context context, Intent intent) {
        String action = intent.getAction();
        ApkUpdateInfo updateInfo = intent.getParcelableExtra(EXTRA_APK_UPDATE_INFO);
        if (updateInfo != null) {

            // Read from the config, so UpdateManager.init must have run in this process before a
            // click is handled.
            UpdateHandler updateHandler = UpdateManager.getInstance().getConfig().getUpdateHandler();

            boolean success;
            String source = intent.getStringExtra(EXTRA_APK_UPDATE_SOURCE);
            long showId = intent.getLongExtra(EXTRA_APK_UPDATE_SHOW_ID, -1L);
            if (ACTION_RECEIVER_APP_UPDATE_APK_INSTALL.equals(action)) {

                if (updateHandler != null) {
                    updateHandler.onApkInstallClick();
                }
                // Its boolean result goes to sendStatsEvent as 1 or 0. The event type there comes
                // from the info's URL kind, not from this branch.
                ApkInstallAction installAction = new ApkInstallAction(updateInfo, false, source);
                success = installAction.execute(context);

                sendStatsEvent(context, intent, "notify", "install",
                        success ? 1 : 0, updateInfo);
            } else if (ACTION_RECEIVER_APP_UPDATE_DEEP_LINK_HANDLE.equals(action)) {

                if (updateHandler != null) {
                    updateHandler.onDeepLinkClick();
                }
                // The deep-link result is not checked: the event below always reports result 1,
                // with type "webview" or "dp" depending on the URL kind.
                UpdateManager.getInstance().handleDeepLink(context, updateInfo);

                AnalyticsSender.sendEvent(67305333, StatsReporter.buildClickEvent(showId, source,
                        updateInfo.isWebViewUrl() ? "webview" : "dp",
                        "notify",
                        "install",
                        1,
                        updateInfo.url,
                        updateInfo.versionCode,
                        updateInfo.md5,
                        updateInfo.getInstallStatus(context)));

            } else if (ACTION_RECEIVER_APP_UPDATE_GP_INSTALL.equals(action)) {

                if (updateHandler != null) {
                    updateHandler.onGpInstallClick();
                }
                GpInstallAction gpAction = new GpInstallAction(updateInfo, source);
                success = gpAction.execute(context);
                // Same event shape as the deep-link branch, but with type "gp" and the action's
                // real result.
                AnalyticsSender.sendEvent(67305333, StatsReporter.buildClickEvent(showId, source,
                        "gp",
                        "notify",
                        "install",
                        success ? 1 : 0,
                        updateInfo.url,
                        updateInfo.versionCode,
                        updateInfo.md5,
                        updateInfo.getInstallStatus(context)));
            } else if (ACTION_RECEIVER_APP_UPDATE_OFFICIAL_INSTALL.equals(action)) {
                // This branch's event uses the app id as its click target, where the other
                // branches use the update URL.
                String appId = UpdateManager.getInstance().getConfig().getAppId();
                OfficialInstallAction officialAction = new OfficialInstallAction(appId, updateInfo, source);
                success = officialAction.execute(context);
                AnalyticsSender.sendEvent(67305333, StatsReporter.buildClickEvent(showId, source,
                        "official",
                        "notify",
                        "install",
                        success ? 1 : 0, appId,
                        updateInfo.versionCode,
                        updateInfo.md5,
                        updateInfo.getInstallStatus(context)));

            }

        }
    }

    /**
     * A dismissal only sends a "cancel" event with result 1. It does not change the stored update
     * or any notification.
     */
    private void handleRemove(Context context, Intent intent) {
        ApkUpdateInfo updateInfo = intent.getParcelableExtra(EXTRA_APK_UPDATE_INFO);
        if (updateInfo != null) {
            sendStatsEvent(context,
                    intent,
                    "notify",
                    "cancel",
                    1, updateInfo);
        }
    }

    /**
     * Builds a click event whose type follows the first URL kind that matches, in this order: gp
     * (reported as "official" when GpAvailability prefers it), webview, download ("dp"),
     * installable or patch, else "unknown". Installable or patch gives "install" or "non_install",
     * depending on whether the app may install packages. The target is the URL for the first three
     * kinds. For the last two it is the local apk path when ApkFileStore has a file, otherwise the
     * URL. Example: a patch with a stored file and install permission gives type "install" with
     * the file path as target.
     */
    private void sendStatsEvent(Context context, Intent intent, final String showType,
                                final String clickType, final int result,
                                ApkUpdateInfo updateInfo) {
        File file = null;
        // Any exception from the store leaves file null, so the target falls back to the URL.
        try {
            file = ApkFileStore.getInstance(context).getApkFile(updateInfo.packageName);
        } catch (Exception e) {
        }
        String clickTarget;
        String type;
        if (updateInfo.isGooglePlayUrl()) {
            type = GpAvailability.preferOfficial(context) ? "official" : "gp";
            clickTarget = updateInfo.url;
        } else if (updateInfo.isWebViewUrl()) {
            type = "webview";
            clickTarget = updateInfo.url;
        } else if (updateInfo.isDownloadUrl()) {
            type = "dp";
            clickTarget = updateInfo.url;
        } else if (updateInfo.isInstallable() || updateInfo.isPatch()) {
            boolean canInstall = InstallUtils.canInstallPackages(context);
            type = canInstall ? "install" : "non_install";
            if (file == null) {
                clickTarget = updateInfo.url;
            } else {
                clickTarget = file.getAbsolutePath();
            }
        } else {
            type = "unknown";
            if (file == null) {
                clickTarget = updateInfo.url;
            } else {
                clickTarget = file.getAbsolutePath();
            }
        }
        String sourcePage = intent.getStringExtra(EXTRA_APK_UPDATE_SOURCE);

        long showId = intent.getLongExtra(EXTRA_APK_UPDATE_SHOW_ID, -1L);

        AnalyticsSender.sendEvent(67305333, StatsReporter.buildClickEvent(showId, sourcePage, type,
                showType,
                clickType,
                result,
                clickTarget,
                updateInfo.versionCode,
                updateInfo.md5,
                updateInfo.getInstallStatus(context)));
    }

}
