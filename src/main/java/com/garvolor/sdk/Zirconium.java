/*
 * Listener callbacks the SDK invokes; WebCam sends preview frames through onCameraPreviewFrame,
 * and failures and status strings such as CameraOpenOK through onError.
 */
package com.garvolor.sdk;

import android.graphics.Rect;

public interface Zirconium {
    public void onCameraPreviewFrame(int index, byte[] frame);
    public void onFrameResult(int index, int width, int height, int []coords, Rect boundingRect);
    public void onProcessFrame(int index, byte[] frame, long ptr);
    public void onError(String error);
    public void onProcessPicture(int length1, int length2);
};
