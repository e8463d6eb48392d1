/*
 * Listens at runtime for three broadcast actions and turns each into an update step for the host
 * package. An update broadcast loads the locally stored update info, reports it to the configured
 * handler and listener, preloads its images and may start an automatic update. A main-activity
 * start runs a check with a pending action, and a download success reloads the stored info.
 * UpdateManager.init registers this receiver only after storing the config that handleIntent
 * reads, so that order has to be kept.
 */
package com.jalnevik.update.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.jalnevik.update.ImageLoader;
import com.jalnevik.update.UpdateHandler;
import com.jalnevik.update.core.helper.StatsReporter;
import com.jalnevik.update.data.ApkUpdateInfo;

import org.welmero.analytics.AnalyticsSender;
import org.welmero.extention.PlanetNeptune;

/**
 * DynamicReceiver
 * for aPUp, main activity start and download success
 *
 */
public class AnnaDynamicReceiver extends BroadcastReceiver {

    /**
     * Registers a new receiver instance for the three actions. Each call adds another
     * registration, so calling it twice delivers every broadcast twice.
     */
    public static void register(Context context) {
        IntentFilter filter = new IntentFilter("org.welmero.act.APUP");
        filter.addAction("org.welmero.act.mainactivity.start");
        filter.addAction("com.jalnevik.update.action.download.success");
        context.registerReceiver(new AnnaDynamicReceiver(), filter);
    }

    /**
     * Private, so instances come only from register.
     */
    private AnnaDynamicReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Re-checks the action against the same three strings the filter uses. A null intent, a
        // null action or any other action is ignored.
        if (intent != null) {
            String action = intent.getAction();
            if (action != null) {
                boolean isRegisteredAction =
                        "org.welmero.act.APUP".equals(action) ||
                                "org.welmero.act.mainactivity.start".equals(action) ||
                                "com.jalnevik.update.action.download.success".equals(action)
                        ;
                if (isRegisteredAction) {
                    handleIntent(context, intent);
                }
            }
        }
    }

    /**
     * Reads the SDK-update switch once and applies it per branch. It gates the handler and
     * listener callbacks and the download-success reload. The image preload and automatic update
     * on the update-broadcast branch, and the whole main-activity branch, run even when it is off.
     */
    private void handleIntent(Context context, Intent intent) {
        boolean enableSDKUpdate = PlanetNeptune.getInstance().getConfig().isSdkUpdateEnabled();
        if ("org.welmero.act.APUP".equals(intent.getAction())) {
            String pkg = intent.getStringExtra("pkg");
            // A broadcast naming another package is ignored, and a missing pkg extra also fails
            // this equals check.
            if (context.getPackageName().equals(pkg)) {
                if (enableSDKUpdate) {
                    UpdateHandler updateHandler = UpdateManager.getInstance().getConfig().getUpdateHandler();
                    if (updateHandler != null) {
                        updateHandler.onUpdateBroadcast();
                    }
                }
                // Loaded whether or not the switch is on, because hasUpdate below needs it either
                // way.
                ApkUpdateInfo updateInfo = UpdateManager.getInstance().getUpdateInfo(context, pkg);
                if (enableSDKUpdate) {
                    // The listener receives updateInfo.copy() rather than the instance used below,
                    // or null when nothing is stored. With the switch on, the config must supply a
                    // listener.
                    UpdateManager.getInstance().getConfig().getUpdateListener().onUpdateFound(null == updateInfo ? null : updateInfo.copy());
                }

                boolean hasUpdate = updateInfo != null && updateInfo.isUpgradable();
                if (hasUpdate) {
                    loadImages(context, updateInfo);

                    // Only a REQUEST_TYPE of exactly "auto" goes on, and the same string becomes
                    // the action's source. An automatic update also needs a download URL or a
                    // delta update; otherwise only the images are preloaded.
                    String requestType = intent.getStringExtra("REQUEST_TYPE");
                    if ("auto".equals(requestType)) {
                        boolean isDownloadUrl = updateInfo.isDownloadUrl();
                        boolean isDeltaUpdate = updateInfo.isDeltaUpdate();
                        if (isDownloadUrl || isDeltaUpdate) {
                            DefaultUpdateAction updateAction = new DefaultUpdateAction(context, requestType);
                            // doUpdate runs canUpdate first, so an older or mismatched package can
                            // still stop here with a no-update toast and a reported record.
                            updateAction.doUpdate(updateInfo);
                        }
                    }
                }
            }
        } else if ("org.welmero.act.mainactivity.start".equals(intent.getAction())) {
            // Tags the action with source "pending". checkAndUpdate calls doUpdate only when the
            // stored info is upgradable.
            UpdateManager.getInstance().checkAndUpdate(context, context.getPackageName(),
                    new DefaultUpdateAction(context, "pending"));
        } else if ("com.jalnevik.update.action.download.success".equals(intent.getAction())) {
            if (enableSDKUpdate) {
                String pkg = intent.getStringExtra("pkg");
                if (!TextUtils.isEmpty(pkg) && pkg.equals(context.getPackageName())) {
                    // The returned info is not used on this path.
                    UpdateManager.getInstance().getUpdateInfo(context, pkg);
                }
            }
        }
    }

    /**
     * Asks the configured image loader for three fields of the update info (installerHint,
     * extraInfo and channel). It sends one analytics event per field, with show id -1 and a result
     * of 1 on success or 0 on failure. Nothing is loaded when no loader is configured, although
     * UpdateManager.init rejects a config that has none.
     */
    private void loadImages(Context context, final ApkUpdateInfo apkUpdateInfo) {
        com.jalnevik.update.ImageLoader imageLoader = UpdateManager.getInstance().getConfig().getImageLoader();
        if (imageLoader != null) {
            imageLoader.load(context, apkUpdateInfo.installerHint, new ImageLoader.ImageLoadCallback() {
                @Override
                public void onSuccess(Bitmap bitmap) {
                    AnalyticsSender.sendEvent(67305333, StatsReporter.buildImageLoadEvent(-1L, apkUpdateInfo.installerHint, 1));
                }

                @Override
                public void onFailure(String errorMsg) {
                    AnalyticsSender.sendEvent(67305333, StatsReporter.buildImageLoadEvent(-1L, apkUpdateInfo.installerHint, 0));
                }
            });

            imageLoader.load(context, apkUpdateInfo.extraInfo, new ImageLoader.ImageLoadCallback() {
                @Override
                public void onSuccess(Bitmap bitmap) {
                    AnalyticsSender.sendEvent(67305333, StatsReporter.buildImageLoadEvent(-1L, apkUpdateInfo.extraInfo, 1));
                }

                @Override
                public void onFailure(String errorMsg) {
                    AnalyticsSender.sendEvent(67305333, StatsReporter.buildImageLoadEvent(-1L, apkUpdateInfo.extraInfo, 0));
                }
            });

            imageLoader.load(context, apkUpdateInfo.channel, new ImageLoader.ImageLoadCallback() {
                @Override
                public void onSuccess(Bitmap bitmap) {
                    AnalyticsSender.sendEvent(67305333, StatsReporter.buildImageLoadEvent(-1L, apkUpdateInfo.channel, 1));
                }

                @Override
                public void onFailure(String errorMsg) {
                    AnalyticsSender.sendEvent(67305333, StatsReporter.buildImageLoadEvent(-1L, apkUpdateInfo.channel, 0));
                }
            });
        }
    }


}
