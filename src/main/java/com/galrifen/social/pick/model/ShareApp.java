package com.galrifen.social.pick.model;

import android.graphics.drawable.Drawable;

/**
 * One activity that takes a send intent: its component, icon and label.
 */
public class ShareApp {

    private final String packageName;
    private final String activityName;
    /**
     * Not final, so recycle can drop it; getIcon returns null afterwards.
     */
    private Drawable icon;
    private final String label;

    /**
     * Values are kept as given; the label is already a String, not the package manager's
     * CharSequence.
     */
    public ShareApp(String packageName, String activityName, Drawable icon, String label) {
        this.packageName = packageName;
        this.activityName = activityName;
        this.icon = icon;
        this.label = label;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getActivityName() {
        return activityName;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Drops the icon; the package manager may share the drawable, so its bitmap is not recycled.
     */
    public void recycle() {
        icon = null;
    }

}
