/*
 * Wraps the Glide calls behind the image loader. load and loadWithCallback funnel into
 * loadWithCallbackSize. There, a null callback means a fire-and-forget preload, and a non-null one
 * decodes a Bitmap, optionally resized, then reports the bitmap or a failure message. loadInto
 * instead draws the loaded drawable straight into a view.
 */
package com.jalnevik.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.jalnevik.update.ImageLoader;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

class GlideLoader {
    public static void loadInto(final Context context, final String url, final ImageView imageView) {
        // DiskCacheStrategy.ALL keeps both the source and the transformed image on disk; the view
        // is made visible only once the drawable is ready, and a failure leaves it unchanged.
        Glide.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.ALL).into(new SimpleTarget<GlideDrawable>() {
            @Override
            public void onResourceReady(GlideDrawable drawable, GlideAnimation<? super GlideDrawable> glideAnimation) {
                imageView.setImageDrawable(drawable);
                imageView.setVisibility(View.VISIBLE);
            }

        });
    }

    public static void load(Context context, String url) {
        loadWithCallback(context, url, null);
    }

    public static void loadWithCallback(Context context, String url, final ImageLoader.ImageLoadCallback callback) {
        // -1 for both sides means no size override.
        loadWithCallbackSize(context, url, callback, -1, -1);
    }

    public static void loadWithCallbackSize(Context context, String url, final ImageLoader.ImageLoadCallback callback, int width, int height) {
        DrawableTypeRequest<String> builder = Glide.with(context).load(url);
        if (callback == null) {
            // Preload takes no size here, so sized calls without a callback load at original size.
            builder.preload();
        } else {
            com.bumptech.glide.BitmapTypeRequest<String> bitmapRequest = builder.asBitmap();
            // Both sides must be non-negative to resize; e.g. 200 by -1 skips override and loads
            // at original size.
            if (width > -1 && height > -1) {
                bitmapRequest.override(width, height);
            }
            bitmapRequest.into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    callback.onSuccess(resource);
                }

                @Override
                public void onLoadFailed(Exception e, Drawable drawable) {
                    // A null url fails with no exception; the message is then null.
                    super.onLoadFailed(e, drawable);
                    callback.onFailure(e == null ? null : e.getMessage());
                }
            });
        }
    }

    public static void clear(Context context) {
        // Any exception is swallowed, so if clearMemory throws, the disk cache is left untouched
        // and the caller is not told.
        try {
            Glide.get(context).clearMemory();
            Glide.get(context).clearDiskCache();
        } catch (Exception e) {
            // ignore
        }
    }
}
