/*
 * Builds an auto-cancelling notification whose custom layout shows the update's title, content
 * text and an app icon, with the small status-bar icon taken from the shared UpdateManager config.
 * An icon given to the constructor takes precedence; otherwise loadIcon falls back to the
 * installed app's icon. The show id is only stored and returned, so callers can report which
 * notification they displayed.
 */
package com.jalnevik.update.core.notify.notification;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.jalnevik.update.R;
import com.jalnevik.update.core.UpdateManager;
import com.jalnevik.update.data.ApkUpdateInfo;
import com.jalnevik.update.util.AppInfoUtils;

@SuppressLint("LongLogTag")
public class BasicNotification implements UpdateNotification {

    /**
     * The constructor always overwrites this initial value, so -2 is never returned by getShowId.
     */
    private long showId = -2L;
    private final Bitmap icon;

    public BasicNotification(long showId, Bitmap icon) {
        this.showId = showId;
        this.icon = icon;
    }

    @Override
    public Notification build(Context context, ApkUpdateInfo info) {
        RemoteViews views = new RemoteViews(
                context.getPackageName(), R.layout.app_update_notification);
        views.setTextViewText(R.id.app_update_notification_title, info.title);
        views.setTextViewText(R.id.app_update_notification_content, info.content);
        Bitmap icon = loadIcon(context, info.packageName);
        // With no bitmap available, the icon view keeps whatever the layout itself defines.
        if (icon != null) {
            views.setImageViewBitmap(R.id.app_update_notification_icon, icon);
        }
        return new NotificationCompat.Builder(context)
                .setAutoCancel(true)
                .setContent(views)
                .setSmallIcon(UpdateManager.getInstance().getConfig().getSmallIconId())
                .build();
    }

    @Override
    public long getShowId() {
        return showId;
    }

    /**
     * Package-private so the big-picture subclass reuses the same lookup. It returns null when the
     * app has no icon or its icon is not a BitmapDrawable, because only a BitmapDrawable can hand
     * back a Bitmap directly.
     */
    Bitmap loadIcon(Context context, String packageName) {
        if (icon != null) {
            return icon;
        }
        Drawable drawable = AppInfoUtils.getAppIcon(context, packageName);
        if (drawable == null || !(drawable instanceof BitmapDrawable)) {
            return null;
        }
        return ((BitmapDrawable) drawable).getBitmap();
    }

}
