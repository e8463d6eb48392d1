/*
 * Holds the settings an app supplies to the update flow: two abstract identity getters plus
 * overridable hooks with defaults for intervals, dialogs, installing, notifications and toasts. It
 * also owns per-instance state: a lazily resolved image loader and a notify history list. The
 * defaults mostly return false or null, so a subclass opts in to each feature by overriding only
 * what it needs.
 */
package com.jalnevik.update;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;

import com.jalnevik.update.core.DownloadCallback;
import com.jalnevik.update.core.image.NoopImageLoader;
import com.jalnevik.update.core.notify.dialog.UpdateDialog;
import com.jalnevik.update.data.ApkUpdateInfo;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 应用更新配置，接入方需要提供一些基础配置信息，比如，appVersionCode,appId等...
 */
public abstract class UpdateConfig {

    /**
     * Null until the first getImageLoader call sets it; reused after that.
     */
    private ImageLoader imageLoader;

    /**
     * A copy of each update whose notification was posted, oldest first.
     */
    private final List<ApkUpdateInfo> notifyHistory = new ArrayList<>();

    /**
     * 当前应用的版本号
     */
    public abstract int getAppVersionCode();

    /**
     * 应用的appId
     */
    public abstract String getAppId();

    /**
     * 是否允许进行自动检查更新
     */
    public boolean shouldCheckOnStart(Context context) {
        return false;
    }

    /**
     * 设置自动检查的时间间隔，默认12小时检测一次。
     */
    public long getAutoCheckInterval() {
        // 12 hours is 43,200,000 ms; every interval here is in milliseconds.
        return TimeUnit.HOURS.toMillis(12);
    }

    /**
     * 设置下载失败时的重试时间间隔，默认4小时重试一次
     */
    public long getRetryInterval() {
        // 4 hours, 14,400,000 ms.
        return TimeUnit.HOURS.toMillis(4);
    }

    /**
     * 下载模式，默认值为2
     */
    public int getDownloadMode() {
        return 2;
    }

    /**
     * 是否需要显示更新引导
     */
    public boolean shouldShowGuide(Context context) {
        return true;
    }

    /**
     * 自定义对话框的背景
     */
    public Drawable getDialogBackground(Context context) {
        return null;
    }

    /**
     * 返回自定义的更新对话框
     *
     * @return null or 自定义的更新对话框
     */
    public UpdateDialog createUpdateDialog(Activity activity, ApkUpdateInfo updateInfo) {
        return null;
    }

    /**
     * 返回自定义的安装引导对话框
     *
     * @return null or 自定义的安装对话框
     */
    public UpdateDialog createInstallDialog(Context context, ApkUpdateInfo updateInfo) {
        return null;
    }

    /**
     * 是否启用静默安装
     */
    public boolean shouldSilentInstall(Context context, ApkUpdateInfo updateInfo) {
        return false;
    }

    /**
     * 使用静默安装时，是否需要弹出Toast提示用户
     */
    public boolean shouldShowInstallToast(Context context, ApkUpdateInfo updateInfo) {
        return false;
    }

    /**
     * 是否显示引导用户开启未知来源安装的引导
     */
    public boolean shouldShowUnknownSourceGuide(Context context, ApkUpdateInfo updateInfo) {
        return false;
    }

    /**
     * 有新版本时，是否强制升级
     *
     * @param latestUpdateInfo 当前新版本的信息
     */
    public boolean shouldForceUpdate(Context context, @Nullable ApkUpdateInfo latestUpdateInfo) {
        return false;
    }

    /**
     * 有新版本时，是否根据note跳过该版本
     */
    public boolean shouldSkipVersion(Context context, String note) {
        return false;
    }

    /**
     * 设置跳过版本的时间间隔，默认48小时
     */
    public long getSkipInterval() {
        // 48 hours, 172,800,000 ms.
        return TimeUnit.HOURS.toMillis(48);
    }

    /**
     * 下载前的拦截判断，默认返回true
     */
    public boolean shouldInterceptDownload(Context context, DownloadCallback mainCallback) {
        return true;
    }

    /**
     * 返回自定义的更新处理器，默认为null
     */
    public UpdateHandler getUpdateHandler() {
        return null;
    }

    /**
     * 绑定当前应用的更新监听器，默认为空实现
     */
    public UpdateListener getUpdateListener() {
        // Returns a fresh no-op adapter on each call, so two calls give distinct objects.
        return new UpdateListener.UpdateListenerAdapter();
    }

    /**
     * 返回图片加载器。优先通过反射使用com.anna.glide.AnnaGlide，不可用时使用默认实现。
     */
    public ImageLoader getImageLoader() {
        // Double-checked locking on this config builds the loader once. The outer check skips the
        // lock after the first call, and the inner one stops a thread that waited on the lock from
        // building it again.
        if (imageLoader == null) {
            synchronized (this) {
                if (imageLoader == null) {
                    try {
                        // Looking the class up by name lets this code compile without it. If the
                        // class is absent, lacks getInstance, or returns something that is not an
                        // ImageLoader, the catch falls back to NoopImageLoader, and that choice is
                        // kept for the life of this config.
                        Class<?> demandedClazz = Class.forName("com.jalnevik.glide.AnnaGlide");
                        Method method = demandedClazz.getDeclaredMethod("getInstance");
                        // getInstance is static, so invoke needs no receiver.
                        imageLoader = (ImageLoader) method.invoke(null);
                    } catch (Exception e) {
                        imageLoader = new NoopImageLoader();
                    }
                }
            }
        }
        return imageLoader;
    }

    /**
     * The notification's small icon.
     */
    public int getSmallIconId() {
        return R.drawable.app_update_small_icon;
    }

    public List<ApkUpdateInfo> getNotifyHistory() {
        // Returns the live list, not a copy, so a caller's changes alter the stored history; the
        // ArrayList has no locking of its own.
        return notifyHistory;
    }

    /**
     * Whether an auto-install update without the install permission may be handed over to be
     * installed (install status 2).
     */
    public boolean isInstallTransferEnabled(Context context) {
        return false;
    }

    /**
     * Whether the app takes a deep link update over itself; true skips the SDK's handlers.
     */
    public boolean shouldInterceptUpdate(Context context, ApkUpdateInfo updateInfo) {
        return false;
    }

    /**
     * Whether the update notification may be posted.
     */
    public boolean shouldShowNotification(Context context, DownloadCallback callback) {
        return true;
    }

    /**
     * Whether the app shows the install toast itself; true shows none here.
     */
    public boolean interceptInstallToast(Context context, ApkUpdateInfo updateInfo) {
        return false;
    }

    public boolean interceptSilentInstallToast(Context context, ApkUpdateInfo updateInfo) {
        return false;
    }

    /**
     * Like interceptInstallToast, these default to false, each for its own toast.
     */
    public boolean interceptDownloadToast(Context context, ApkUpdateInfo updateInfo) {
        return false;
    }

    public boolean interceptNoUpdateToast(Context context, ApkUpdateInfo updateInfo) {
        return false;
    }

}
