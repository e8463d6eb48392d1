package com.garvolor.sdk;

import android.app.Application;

import java.nio.ByteBuffer;

/**
 * The engine's Java entry: the host, its listener, the camera's input buffer, the frame counter
 * and the engine threads that WebCam feeds, plus the frame conversions the encoder uses. Frames
 * are YV12 with tightly packed planes: Y (w*h), then V and U ((w/2)*(h/2) each).
 */
public class Rhodium {
    public static Application CurrentApp = null;
    public static Zirconium CurrentListener = null;

    // Sized for 1920x1080 YV12 like WebCam's second callback buffer.
    public static ByteBuffer CurrentInputByteBuffer = null;
    public static long FrameIdx = 0;

    public static DetectTrackThread CurrentDetectTrackThread = null;
    public static RenderThread CurrentRenderThread = null;

    /**
     * Must run before WebCam.Init. The host passes its application and the listener that hears
     * the camera's frames and status.
     */
    public static void Init(Application app, Zirconium listener) {
        CurrentApp = app;
        CurrentListener = listener;
        // 1920 * 1080 * 3 / 2 = 3,110,400 bytes: a full Y plane plus two quarter-size chroma
        // planes.
        CurrentInputByteBuffer = ByteBuffer.allocate(1920 * 1080 * 3 / 2);
        FrameIdx = 0;
        CurrentDetectTrackThread = new DetectTrackThread();
        CurrentRenderThread = new RenderThread();
    }

    /**
     * Converts a YV12 frame for the encoder: "YUVToNV12CF21" gives semi-planar Y then interleaved
     * U,V (COLOR_FormatYUV420SemiPlanar), "YUVToNV12CF19" gives planar Y, U, V
     * (COLOR_FormatYUV420Planar).
     */
    public static void NV21Build(String mode, byte[] src, byte[] dst, int w, int h) {
        int ySize = w * h;
        // Each chroma plane is a quarter of Y; for 640x480, ySize is 307,200 and cSize is 76,800.
        int cSize = ySize / 4;
        // YV12 stores V before U, so V starts right after Y.
        int vStart = ySize;
        int uStart = ySize + cSize;
        System.arraycopy(src, 0, dst, 0, ySize);
        // Any other mode copies only the Y plane and leaves the chroma bytes of dst as they were.
        if (mode.equals("YUVToNV12CF21")) {
            for (int i = 0; i < cSize; i++) {
                // Pairs take U first, then V; pair i lands at ySize + 2i.
                dst[ySize + 2 * i] = src[uStart + i];
                dst[ySize + 2 * i + 1] = src[vStart + i];
            }
        } else if (mode.equals("YUVToNV12CF19")) {
            // The planar output swaps the chroma order: U is copied first, then V.
            System.arraycopy(src, uStart, dst, ySize, cSize);
            System.arraycopy(src, vStart, dst, ySize + cSize, cSize);
        }
    }

    /**
     * Scales a 480x640 YV12 frame in place to 360x640, taking every column at x * 4 / 3. Each
     * write lands at or before the byte it reads, so nothing is read after it is overwritten.
     */
    public static void Scale480pTo360p(byte[] frame) {
        // Y: 640 rows of 480, then V and U: 320 rows of 240 each.
        int out = scaleRows(frame, 0, 480, 640, 0);
        // out carries on from the Y plane, so the chroma planes are packed right behind it; Y ends
        // at 360 * 640 = 230,400.
        out = scaleRows(frame, 480 * 640, 240, 320, out);
        scaleRows(frame, 480 * 640 + 240 * 320, 240, 320, out);
    }

    private static int scaleRows(byte[] frame, int start, int srcWidth, int rows, int out) {
        // Three quarters of the width: 480 gives 360, and 240 gives 180.
        int dstWidth = srcWidth * 3 / 4;
        for (int y = 0; y < rows; y++) {
            for (int x = 0; x < dstWidth; x++) {
                // x * 4 / 3 rounds down, so destination columns 0, 1, 2, 3 read source columns 0,
                // 1, 2, 4.
                frame[out++] = frame[start + y * srcWidth + x * 4 / 3];
            }
        }
        return out;
    }
}
