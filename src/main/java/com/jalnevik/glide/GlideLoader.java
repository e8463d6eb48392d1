package com.jalnevik.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.jalnevik.update.ImageLoader;
import com.bumptech.glide.d_2;
import com.bumptech.glide.g_2;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.a.b_2;
import com.bumptech.glide.request.a.c_2;
import com.bumptech.glide.request.b.h;

class GlideLoader {
    public static void loadInto(final Context context, final String url, final ImageView imageView) {
        g_2.b(context).a(url).a(DiskCacheStrategy.ALL).a(new h<b_2>() {
            @Override
            public void a(b_2 drawable, c_2<? super b_2> glideAnimation) {
                imageView.setImageDrawable(drawable);
                imageView.setVisibility(View.VISIBLE);
            }

        });
    }

    public static void load(Context context, String url) {
        loadWithCallback(context, url, (ImageLoader.ImageLoadCallback) null);
    }

    public static void loadWithCallback(Context context, String url, final ImageLoader.ImageLoadCallback callback) {
        loadWithCallbackSize(context, url, callback, -1, -1);
    }

    public static void loadWithCallbackSize(Context context, String url, final ImageLoader.ImageLoadCallback callback, int width, int height) {
        d_2<String> builder = g_2.b(context).a(url);
        // Without a callback there is nothing to deliver, so the image is only fetched in the
        // background.
        if (callback == null) {
            builder.k();
        } else {
            com.bumptech.glide.b_2<String> b = builder.j();
            // -1 is the "no size" sentinel from loadWithCallback; both dimensions must be set, so
            // 100 by -1 loads at natural size.
            if (width > -1 && height > -1) {
                b.a(width, height);
            }
            b.a(new h<Bitmap>() {
                @Override
                public void a(Bitmap resource, c_2<? super Bitmap> glideAnimation) {
                    callback.onSuccess(resource);
                }

                @Override
                public void a(Exception e, Drawable drawable) {
                    // If the failure carries a null exception, e.getMessage() throws here.
                    super.a(e, drawable);
                    callback.onFailure(e.getMessage());
                }
            });
        }
    }

    /**
     * Both cache-clearing calls share one try, so if the first throws, the second is skipped and
     * the error is dropped.
     */
    public static void clear(Context context) {
        try {
            g_2.a(context).h();
            g_2.a(context).i();
        } catch (Exception e) {
            // ignore
        }
    }
}
