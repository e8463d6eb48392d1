package com.renvofen.cam.listener;

/**
 * Hears the beauty panel: a newly chosen level (0 to 5) and the panel closing.
 */
public interface BeautyListener {

    void onBeautySelected(int level);

    /**
     * Shares its signature with SettingListener.onDismissed, so one method in MainActivity answers
     * both panels.
     */
    void onDismissed();
}
