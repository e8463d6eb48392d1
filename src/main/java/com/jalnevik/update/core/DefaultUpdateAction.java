package com.jalnevik.update.core;

import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.jalnevik.update.ImageLoader;
import com.jalnevik.update.core.gp.GpAvailability;
import com.jalnevik.update.core.notify.notification.NotificationHelper;
import com.jalnevik.update.data.ApkUpdateInfo;

/**
 * Shows the update notification; its tap fits the update's url kind.
 */
public class DefaultUpdateAction extends AnnaUpdateAction {

    public DefaultUpdateAction(Context context, String source) {
        super(context, source);
    }

    /**
     * Posts once the large image (extraInfo) has loaded or failed; with none, at once.
     */
    @Override
    public void onUpdate(ApkUpdateInfo updateInfo) {
        // The callback is filled before loading, so both image outcomes post the same notification
        // and only largeImage differs.
        final DownloadCallback callback = new DownloadCallback();
        callback.updateInfo = updateInfo;
        callback.showId = getShowId();
        callback.source = getSource();
        callback.contentIntent = createContentIntent(updateInfo);
        // The tap and the dismissal carry the same show id and source, so the receiver can tie
        // either to this showing.
        callback.deleteIntent = UniversalReceiver.getRemoveNotificationIntent(context, updateInfo,
                getShowId(), getSource());
        // A null or empty image url skips the loader, so the plain layout is posted right away.
        if (TextUtils.isEmpty(updateInfo.extraInfo)) {
            NotificationHelper.showNotification(context, callback);
            return;
        }
        UpdateManager.getInstance().getConfig().getImageLoader().load(context, updateInfo.extraInfo,
                new ImageLoader.ImageLoadCallback() {
                    @Override
                    public void onSuccess(Bitmap bitmap) {
                        // With the image set, the big-picture layout is used.
                        callback.largeImage = bitmap;
                        NotificationHelper.showNotification(context, callback);
                    }

                    @Override
                    public void onFailure(String errorMsg) {
                        // A failed load still posts with the plain layout, so the update is not
                        // lost over its image.
                        NotificationHelper.showNotification(context, callback);
                    }
                });
    }

    /**
     * Google Play urls go to the store (or the official channel when the device prefers it),
     * other download urls to the deep link handlers, and the rest to the APK installer.
     */
    private PendingIntent createContentIntent(ApkUpdateInfo updateInfo) {
        // The Google Play check comes first, so a Play url that also counts as a download url
        // still goes to the store.
        if (updateInfo.isGooglePlayUrl()) {
            if (GpAvailability.preferOfficial(context)) {
                return UniversalReceiver.getOfficialInstallIntent(context, updateInfo, getShowId(), getSource());
            }
            return UniversalReceiver.getGpInstallIntent(context, updateInfo, getShowId(), getSource());
        }
        if (updateInfo.isDownloadUrl()) {
            return UniversalReceiver.getDeepLinkIntent(context, updateInfo, getShowId(), getSource());
        }
        return UniversalReceiver.getInstallIntent(context, updateInfo, getShowId(), getSource());
    }
}
