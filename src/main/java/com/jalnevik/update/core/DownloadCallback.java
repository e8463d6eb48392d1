package com.jalnevik.update.core;

import android.app.PendingIntent;
import android.graphics.Bitmap;

import com.jalnevik.update.data.ApkUpdateInfo;

/**
 * What an update notification shows and what its tap and dismissal send.
 */
public class DownloadCallback {

    /**
     * Public fields, set one by one by the caller; nothing here checks that they are filled.
     */
    public ApkUpdateInfo updateInfo;

    public long showId;

    public String source;

    /**
     * Null shows the installed app's icon.
     */
    public Bitmap icon;

    /**
     * Null posts the plain layout, any image the big-picture one.
     */
    public Bitmap largeImage;

    /**
     * Sent on tap; deleteIntent is sent on dismissal.
     */
    public PendingIntent contentIntent;

    public PendingIntent deleteIntent;
}
