package com.garvolor.sdk;

/**
 * Stand-in for the engine's native face detect/track thread. It tracks nothing: lastResult stays
 * 0 (done with the last frame), so WebCam hands every frame on to the render thread.
 */
public class DetectTrackThread {
    public int lastResult = 0;

    public void feed(long frameIdx, byte[] frame, String param) {
    }
}
