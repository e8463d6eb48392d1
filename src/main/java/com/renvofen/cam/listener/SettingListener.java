package com.renvofen.cam.listener;

/**
 * Hears the settings panel closing.
 */
public interface SettingListener {

    /**
     * MainActivity's single onDismissed also answers the beauty panel's close.
     */
    void onDismissed();
}
