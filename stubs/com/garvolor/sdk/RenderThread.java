package com.garvolor.sdk;

/**
 * Stand-in for the engine's native GL render thread. Where the renderer would draw the frame with
 * the parameter set, it passes the frame on unchanged to the listener's onProcessFrame.
 */
public class RenderThread {
    public void feed(long frameIdx, byte[] frame, String param) {
        if (Rhodium.CurrentListener != null)
            Rhodium.CurrentListener.onProcessFrame((int) frameIdx, frame, 0);
    }
}
