package com.garvolor.sdk;

import android.graphics.Rect;

/**
 * Callbacks from the SDK to its host. onError also carries status strings such as "CameraOpenOK".
 */
public interface Zirconium {
    public void onCameraPreviewFrame(int Length1, byte[] bytes1);
    public void onFrameResult(int Length1, int width1, int height1, int []coords, Rect boundingRect);
    public void onProcessFrame(int Length1, byte[] Frame1, long ptr1);
    public void onError(String error1);
    public void onProcessPicture(int Length1, int Length2);
};
