/*
 * Declares the image-loading contract the update code relies on, so any library can supply an
 * implementation; results reach callers through ImageLoadCallback.
 */
package com.jalnevik.update;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * 图片加载器。这里你可以使用自己的任何图片加载框架。使用者层应当将具体的图片加载实现加进来。
 */
public abstract class ImageLoader {
    private static final String TAG = "AnnaImageLoader";

    /**
     * 加载指定的图片
     *
     * @param url 图片地址
     */
    public abstract void load(Context context, String url, ImageLoadCallback callback);

    /**
     * 按指定尺寸加载指定的图片
     *
     * @param width 指定宽度
     * @param height 指定高度
     * @param url 图片地址
     */
    public abstract void load(Context context, String url, ImageLoadCallback callback, int width, int height);
    /**
     * Loads with no result reported; AnnaGlide turns this into a cache preload.
     */
    public abstract void load(Context context, String url);
    public abstract void load(Context context, String url, int width, int height);

    /**
     * Loads straight into the given view.
     */
    public abstract void loadTo(Context context, String url, ImageView imageView);
    /**
     * Sized form; AnnaGlide sets a Bitmap on the view rather than a drawable.
     */
    public abstract void loadTo(Context context, String url, ImageView imageView, int width, int height);

    /**
     * Drops whatever the implementation has cached.
     */
    public abstract void clear(Context context);


    /**
     * 图片加载结果回调
     */
    public interface ImageLoadCallback {
        //加载成功时回调
        void onSuccess(Bitmap bitmap);

        //加载失败时回调
        void onFailure(String errorMsg);
    }
}
