/*
 * One notification layout: it builds the notification from the update info and returns the show id
 * tied to it.
 */
package com.jalnevik.update.core.notify.notification;

import android.app.Notification;
import android.content.Context;

import com.jalnevik.update.data.ApkUpdateInfo;

/**
 * One layout of the update notification.
 */
public interface UpdateNotification {

    Notification build(Context context, ApkUpdateInfo info);

    long getShowId();
}
