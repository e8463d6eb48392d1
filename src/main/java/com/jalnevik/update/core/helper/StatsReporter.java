/*
 * Builds the parameter bundles for the update SDK's image-load, show and click events. Each bundle
 * names its kind under action and carries an id. Every other value is put in as given.
 */
package com.jalnevik.update.core.helper;

import android.os.Bundle;

/**
 * The bundles of the SDK's update events (sent under 67305333).
 */
public class StatsReporter {

    public static Bundle buildImageLoadEvent(long id, String url, int result) {
        Bundle b = new Bundle();
        b.putString("action", "image_load");
        // Ids are stored as decimal strings, not numbers, in all three bundles.
        b.putString("id", String.valueOf(id));
        b.putString("url", url);
        b.putInt("result", result);
        return b;
    }

    /**
     * A show event carries only the show id, its source and the show type.
     */
    public static Bundle createShowEvent(long showId, String source, String showType) {
        Bundle b = new Bundle();
        b.putString("action", "show");
        b.putString("id", String.valueOf(showId));
        b.putString("from_source", source);
        b.putString("show_type", showType);
        return b;
    }

    /**
     * @param target what the tap opened: a url, a file, or the app's id
     * @param tag    the update's md5 or package name
     */
    public static Bundle buildClickEvent(long showId, String source, String type, String showType,
                                         String clickType, int result, String target, int versionCode,
                                         String tag, int installStatus) {
        // Shares action, id, from_source and show_type with the show event, then adds the tap's
        // details.
        Bundle b = new Bundle();
        b.putString("action", "click");
        b.putString("id", String.valueOf(showId));
        b.putString("from_source", source);
        b.putString("type", type);
        b.putString("show_type", showType);
        b.putString("click_type", clickType);
        b.putInt("result", result);
        b.putString("target", target);
        // version_code goes in as a string, while result and install_status stay ints.
        b.putString("version_code", String.valueOf(versionCode));
        b.putString("tag", tag);
        b.putInt("install_status", installStatus);
        return b;
    }
}
