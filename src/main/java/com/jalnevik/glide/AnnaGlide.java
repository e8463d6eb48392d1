/*
 * Adapts the ImageLoader contract to Glide through one shared instance, handing every call to
 * GlideLoader. Calls without a callback reach GlideLoader with a null one, so they only preload
 * into Glide's cache and any width and height are dropped.
 */
package com.jalnevik.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.annotation.Keep;
import android.widget.ImageView;

import com.jalnevik.update.ImageLoader;

/**
 * Keeps the class and its members under code shrinking, since UpdateConfig finds AnnaGlide and
 * getInstance by name through reflection.
 */
@Keep
public class AnnaGlide extends ImageLoader {

    /**
     * The JVM initializes the holder class on first access, so the instance is built lazily and
     * only once.
     */
    public static AnnaGlide getInstance() {
        return InstanceHolder.INSTANCE;
    }

    @Override
    public void load(Context context, String url, ImageLoader.ImageLoadCallback callback) {
        GlideLoader.loadWithCallback(context, url, callback);
    }

    @Override
    public void load(Context context, String url, ImageLoader.ImageLoadCallback callback, int width, int height) {
        GlideLoader.loadWithCallbackSize(context, url, callback, width, height);
    }

    @Override
    public void load(Context context, String url) {
        GlideLoader.load(context, url);
    }

    @Override
    public void load(Context context, String url, int width, int height) {
        GlideLoader.loadWithCallbackSize(context, url, null, width, height);
    }

    @Override
    public void loadTo(Context context, String url, ImageView view) {
        GlideLoader.loadInto(context, url, view);
    }

    @Override
    public void loadTo(final Context context, String url, final ImageView imageView,
                       int width, int height) {
        // A null view yields a null callback, so the image is only preloaded.
        GlideLoader.loadWithCallbackSize(context, url, imageView != null ? new ImageLoader.ImageLoadCallback() {
            @Override
            public void onSuccess(final Bitmap bitmap) {
                // Posts to the context's main looper so the view is touched only on the UI thread.
                new Handler(context.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        imageView.setImageBitmap(bitmap);
                    }
                });
            }

            @Override
            public void onFailure(String message) {

            }
        } : null, width, height);
    }

    @Override
    public void clear(Context context) {
        GlideLoader.clear(context);
    }

    private static class InstanceHolder {
        static final AnnaGlide INSTANCE = new AnnaGlide();
    }
}
