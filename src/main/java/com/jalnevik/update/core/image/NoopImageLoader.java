/*
 * An image loader that loads nothing: the forms that take a callback report a failure at once, and
 * every other form returns without doing anything.
 */
package com.jalnevik.update.core.image;

import android.content.Context;
import android.widget.ImageView;

import com.jalnevik.update.ImageLoader;

/**
 * Used when no image loader is available: loads nothing, and tells each callback so.
 */
public class NoopImageLoader extends ImageLoader {

    @Override
    public void load(Context context, String url, ImageLoadCallback callback) {
        // The failure is reported on the caller's thread before load returns, so the update
        // notification is posted at once with its plain layout.
        if (callback != null) {
            callback.onFailure("no image loader");
        }
    }

    @Override
    public void load(Context context, String url, ImageLoadCallback callback, int width, int height) {
        // The size is ignored; delegating makes the sized form report failure too.
        load(context, url, callback);
    }

    @Override
    public void load(Context context, String url) {
    }

    @Override
    public void load(Context context, String url, int width, int height) {
    }

    /**
     * The ImageView is left as it was.
     */
    @Override
    public void loadTo(Context context, String url, ImageView imageView) {
    }

    @Override
    public void loadTo(Context context, String url, ImageView imageView, int width, int height) {
    }

    @Override
    public void clear(Context context) {
    }
}
