package com.renvofen.cam.media;

/**
 * Pooled frame slot whose data array is allocated once and reused.
 */
public class FrameBuffer {
    byte[] data;
    // time offset from the encoding start, in ms
    int timeMs;
}
