/*
 * Callback interface reporting readiness once and integer progress values.
 */
package com.renvofen.cam.control;

public interface BeautyListener {

    void onReady();

    void onProgress(int progress);
}
