package com.jalnevik.update;

/**
 * The app's handler of the SDK's update broadcast, notification and taps; handed in through
 * UpdateConfig.getUpdateHandler().
 */
public interface UpdateHandler {

    /**
     * Each method notes one step: the broadcast, the notification shown, or one kind of tap.
     */
    void onUpdateBroadcast();

    void onNotificationShown();

    void onApkInstallClick();

    void onDeepLinkClick();

    void onGpInstallClick();
}
