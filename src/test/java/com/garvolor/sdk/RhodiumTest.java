/*
 * Checks two Rhodium byte routines: NV21Build rearranges the chroma bytes of a 4x2 YV12 frame
 * according to the mode name while Y stays put, and Scale480pTo360p rewrites a 480-wide, 640-row
 * frame in place at 360 wide.
 */
package com.garvolor.sdk;

import static org.junit.Assert.*;

import java.util.Random;

import org.junit.Test;

public class RhodiumTest {

    @Test
    public void conversionsKeepPlaneLayout() {
        // 4x2 YV12: Y 0..7, V 8 9, U 10 11
        byte[] yv12 = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11};
        byte[] out = new byte[12];
        Rhodium.NV21Build("YUVToNV12CF21", yv12, out, 4, 2);
        // With CF21, U and V are interleaved U first (10 8 11 9); with CF19, both U bytes come
        // before both V bytes.
        assertArrayEquals(new byte[] {0, 1, 2, 3, 4, 5, 6, 7, 10, 8, 11, 9}, out);
        Rhodium.NV21Build("YUVToNV12CF19", yv12, out, 4, 2);
        assertArrayEquals(new byte[] {0, 1, 2, 3, 4, 5, 6, 7, 10, 11, 8, 9}, out);

        byte[] frame = new byte[480 * 640 * 3 / 2];
        new Random(1).nextBytes(frame);
        byte[] src = frame.clone();
        Rhodium.Scale480pTo360p(frame);
        // Sample positions: Y row 1 column 4 lands at column 3, and in both chroma planes rows 240
        // bytes wide become rows 180 bytes wide.
        assertEquals(src[480 + 4], frame[360 + 3]);
        assertEquals(src[480 * 640 + 5 * 240 + 9], frame[360 * 640 + 5 * 180 + 7]);
        assertEquals(src[480 * 640 + 240 * 320 + 319 * 240 + 238],
                frame[360 * 640 + 180 * 320 + 319 * 180 + 179]);
    }
}
