/*
 * Posts an update notification for a download callback. The config may veto it first. Otherwise it
 * picks the big-picture or basic variant by whether a large image exists, sends a show event and
 * attaches the callback's content and delete intents. It then posts under an id taken from a small
 * static rotating pool. After posting, a copy of the update info is added to the notify history
 * and the host's UpdateHandler is told. cancelAllNotifications clears every id in that same pool.
 */
package com.jalnevik.update.core.notify.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;

import com.jalnevik.update.UpdateHandler;
import com.jalnevik.update.core.UpdateManager;
import com.jalnevik.update.core.DownloadCallback;
import com.jalnevik.update.core.helper.StatsReporter;
import com.jalnevik.update.data.ApkUpdateInfo;

import org.welmero.analytics.AnalyticsSender;

import java.util.LinkedList;

public class NotificationHelper {

    /**
     * With a single entry, every notification reuses id 1110, so each new one replaces the
     * previous one.
     */
    private static final int[] notificationIds = {
            1110,
    };
    private static final LinkedList<Integer> idQueue;

    static {
        idQueue = new LinkedList<>();
        for (int id : notificationIds) {
            idQueue.addLast(id);
        }
    }

    // Takes the head id and moves it to the end, cycling through the available ids.
    static int nextNotificationId() {
        // The static block fills the queue from notificationIds, so it is empty only if that array
        // is.
        if (idQueue.isEmpty()) {
            throw new IllegalStateException("impossible");
        }
        int id = idQueue.poll();
        idQueue.addLast(id);
        return id;
    }

    public static boolean showNotification(
            Context context, DownloadCallback callback) {
        // When the config declines, nothing is posted, reported or recorded, and the caller gets
        // false.
        if (!UpdateManager.getInstance().getConfig().shouldShowNotification(context, callback)) {
            return false;
        }
        UpdateNotification updateNotification = createNotification(
                callback.icon, callback.largeImage, callback.showId);
        AnalyticsSender.sendEvent(67305333,
                StatsReporter.createShowEvent(updateNotification.getShowId(), callback.source, "notify"));
        Notification notification = updateNotification.build(context, callback.updateInfo);
        notification.contentIntent = callback.contentIntent;
        notification.deleteIntent = callback.deleteIntent;
        NotificationManager notificationMgr =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancelling the id first removes any notification already shown under it, so the new one
        // is posted fresh instead of updating the old one in place.
        int notificationId = nextNotificationId();
        notificationMgr.cancel(notificationId);
        notificationMgr.notify(notificationId, notification);
        // A copy is stored so that later changes to the mutable installFlags or downloadedAt on
        // the callback's info do not alter the history entry.
        UpdateManager.getInstance().getConfig().getNotifyHistory().add(callback.updateInfo.copy());
        UpdateHandler updateHandler = UpdateManager.getInstance().getConfig().getUpdateHandler();
        if (updateHandler != null) {
            updateHandler.onNotificationShown();
        }
        return true;
    }

    public static void cancelAllNotifications(
            Context context, ApkUpdateInfo updateInfo) {
        NotificationManager notificationMgr =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Integer id : idQueue) {
            notificationMgr.cancel(id);
        }
    }

    private static UpdateNotification createNotification(
            Bitmap icon, Bitmap largeImage, long showId) {
        // A null large image is the only case that selects the basic layout; the icon may be null
        // in either variant.
        if (largeImage == null) {
            return new BasicNotification(showId, icon);
        } else {
            return new BigPictureNotification(showId, icon, largeImage);
        }
    }

}
