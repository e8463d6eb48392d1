/*
 * Callback with a single release method and no arguments.
 */
package com.renvofen.cam.control;

public interface SettingListener {
    void release();
}
