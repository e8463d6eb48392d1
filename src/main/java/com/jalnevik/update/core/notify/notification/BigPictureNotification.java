/*
 * Builds the same kind of notification as the basic one, but from a layout that also has a
 * large-image slot. One RemoteViews instance is used for both the collapsed and the expanded
 * content. Icon lookup and the show id come unchanged from the parent class.
 */
package com.jalnevik.update.core.notify.notification;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.jalnevik.update.R;
import com.jalnevik.update.core.UpdateManager;
import com.jalnevik.update.data.ApkUpdateInfo;

@SuppressLint("LongLogTag")
public class BigPictureNotification extends BasicNotification {

    private final Bitmap largeImage;

    public BigPictureNotification(long showId, Bitmap icon, Bitmap largeImage) {
        super(showId, icon);
        this.largeImage = largeImage;
    }

    @Override
    public Notification build(Context context, ApkUpdateInfo updateInfo) {
        RemoteViews views = new RemoteViews(
                context.getPackageName(), R.layout.app_update_notification_big_picture);
        views.setTextViewText(R.id.app_update_notification_title, updateInfo.title);
        views.setTextViewText(R.id.app_update_notification_content, updateInfo.content);
        Bitmap icon = loadIcon(context, updateInfo.packageName);
        if (icon != null) {
            views.setImageViewBitmap(R.id.app_update_notification_icon, icon);
        }
        // NotificationHelper only creates this class with a non-null image, but a null one simply
        // leaves the layout's image slot untouched.
        if (largeImage != null) {
            views.setImageViewBitmap(R.id.app_update_notification_large_image, largeImage);
        }

        // The same views serve as both the normal and the custom big content, so collapsed and
        // expanded states show an identical layout.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setAutoCancel(true)
                .setContent(views)
                .setSmallIcon(UpdateManager.getInstance().getConfig().getSmallIconId())
                .setCustomBigContentView(views);
        Notification notification = builder.build();
        // On API 16 and later, the built notification's bigContentView field is also set to the
        // same views directly on the Notification object, in addition to the builder call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            notification.bigContentView = views;
        }
        return notification;
    }

}
