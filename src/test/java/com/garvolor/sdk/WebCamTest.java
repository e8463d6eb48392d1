/*
 * Runs WebCam and Rhodium against Robolectric's camera and surface shadows. Each test calls start,
 * which initialises Rhodium with a listener that records its callbacks, starts WebCam on a layout
 * with JSON parameters, and plays the host's surface creation. The tests then check camera
 * opening, parameter mapping, the path of preview frames and their buffers, Stop, failure reports,
 * parameter merging, and frames turned round for one device model.
 */
package com.garvolor.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder;

@RunWith(RobolectricTestRunner.class)
public class WebCamTest {

    /**
     * Callbacks append one line each, so their order across methods can be asserted.
     */
    private final List<String> heard = new ArrayList<String>();
    /**
     * Frames given to onProcessFrame, kept as the same arrays.
     */
    private final List<byte[]> processed = new ArrayList<byte[]>();
    private RelativeLayout layout;

    // The host's part: init, start, then the device creates and sizes the surface.
    private FakeSurfaceHolder start(String json) {
        Rhodium.Init(RuntimeEnvironment.getApplication(), new Zirconium() {
            public void onCameraPreviewFrame(int idx, byte[] frame) { heard.add("preview " + idx); }
            public void onFrameResult(int idx, int w, int h, int[] coords, Rect box) {}
            public void onProcessFrame(int idx, byte[] frame, long ptr) {
                heard.add("process " + idx);
                processed.add(frame);
            }
            public void onError(String error) { heard.add(error); }
            public void onProcessPicture(int l1, int l2) {}
        });
        WebCam.Init();
        layout = new RelativeLayout(RuntimeEnvironment.getApplication());
        assertTrue(WebCam.Start(layout, json));
        // A second Start while one is running returns false.
        assertFalse(WebCam.Start(layout, json));
        // Start posts its view work to the main looper; idling runs it, so CurrentSurfaceView
        // exists.
        shadowOf(Looper.getMainLooper()).idle();
        FakeSurfaceHolder holder = shadowOf(WebCam.CurrentSurfaceView).getFakeSurfaceHolder();
        // Every registered callback sees surfaceCreated, then a size change is emitted, as a
        // device would do after the surface is added.
        for (SurfaceHolder.Callback c : holder.getCallbacks()) c.surfaceCreated(holder);
        holder.emitSurfaceChanged(PixelFormat.RGBA_8888, 1, 1);
        return holder;
    }

    @Test
    public void previewReachesListenerAndEngineUntilStop() {
        FakeSurfaceHolder holder = start("{\"cameraID\":1,\"previewSize\":\"1280x720\",\"flash\":true}");
        assertEquals(1, layout.getChildCount());
        // Camera id 1 from cameraID is the one opened.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        Camera.Parameters p = WebCam.CurrentCamera.getParameters();
        assertEquals(1280, p.getPreviewSize().width);
        // flash true is applied as torch mode.
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, p.getFlashMode());
        ShadowCamera cam = shadowOf(WebCam.CurrentCamera);
        assertTrue(cam.isPreviewing());
        // The camera's first callback buffer is Rhodium's input buffer array itself.
        assertSame(Rhodium.CurrentInputByteBuffer.array(), cam.getAddedCallbackBuffers().get(0));

        byte[] frame = new byte[1280 * 720 * 3 / 2];
        cam.invokePreviewCallback(frame);
        cam.invokePreviewCallback(frame);
        // Opening reports CameraOpenOK and then the parameters as JSON with flash mapped to
        // flasher 1; each frame then goes to preview before processing, with indexes counting from
        // 0.
        assertEquals(Arrays.asList("CameraOpenOK", "CameraParams:{\"flasher\":1}",
                "preview 0", "process 0", "preview 1", "process 1"), heard);
        assertSame(frame, processed.get(0));
        // the frame's buffer goes back to the camera
        List<byte[]> buffers = cam.getAddedCallbackBuffers();
        // Returning the array lets the camera fill it again for the next frame.
        assertSame(frame, buffers.get(buffers.size() - 1));

        // a second Stop posts no second teardown (which would fail on the removed surface)
        assertTrue(WebCam.Stop());
        // The second Stop still reports true.
        assertTrue(WebCam.Stop());
        shadowOf(Looper.getMainLooper()).idle();
        // Idling runs the single teardown, which takes the surface view out of the layout.
        assertEquals(0, layout.getChildCount());
        for (SurfaceHolder.Callback c : holder.getCallbacks()) c.surfaceDestroyed(holder);
        // Once the surface is destroyed the camera has been released.
        assertTrue(cam.isReleased());

        // without a cameraID the camera opens as 0
        start("{\"previewSize\":\"640x480\"}");
        // The second start adds CameraOpenOK followed by one more line.
        assertEquals("CameraOpenOK", heard.get(heard.size() - 2));
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
    }

    // A camera in use by another app, then one that rejects a parameter.
    @Implements(Camera.class)
    public static class RefusingCamera extends ShadowCamera {
        /**
         * Static so the test can flip it before start; while true, open throws the way a busy
         * camera does.
         */
        static boolean inUse;

        @Implementation
        protected static Camera open(int id) {
            if (inUse) throw new RuntimeException("Fail to connect to camera service");
            return ShadowCamera.open(id);
        }

        @Implementation
        protected void setParameters(Camera.Parameters params) {
            // Every parameter change fails, so setup after a successful open fails.
            throw new RuntimeException("setParameters failed");
        }
    }

    @Test
    @Config(shadows = RefusingCamera.class)
    public void failedOpenOrSetupIsHeardAndLetsStartAndStopThrough() {
        RefusingCamera.inUse = true;
        // start's own Start assertions still hold when the open fails.
        start("{\"cameraID\":0}");
        assertTrue("Stop after a failed open", WebCam.Stop());
        RefusingCamera.inUse = false;
        start("{\"cameraID\":0}");
        // The failed open, then, with the camera free, a successful open whose setup fails and is
        // also reported as CameraOpenError.
        assertEquals(Arrays.asList("CameraOpenError", "CameraOpenOK", "CameraOpenError"), heard);
        assertTrue("Stop after a failed setup", WebCam.Stop());
    }

    @Test
    public void setMergesKeysAndSetAllReplaces() throws Exception {
        start("{\"cameraID\":0,\"flash\":true,\"rotation\":90,"
                + "\"processedPreview\":{\"enabled\":true,\"width\":360,\"height\":640}}");
        // Set merges: flash turns off, mirror is added, rotation is kept, and inside
        // processedPreview only width changes.
        WebCam.Set("{\"flash\":false,\"mirror\":1,\"processedPreview\":{\"width\":480}}");
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, WebCam.CurrentCamera.getParameters().getFlashMode());
        JSONObject p = new JSONObject(WebCam.CurrentParamStr);
        assertFalse(p.getBoolean("flash"));
        assertEquals(90, p.getInt("rotation"));
        assertEquals(1, p.getInt("mirror"));
        // Nested objects are merged key by key, so enabled and height survive.
        assertEquals("{\"enabled\":true,\"width\":480,\"height\":640}",
                p.getJSONObject("processedPreview").toString());

        // SetAll replaces the whole set, so rotation is gone.
        WebCam.SetAll("{\"cameraID\":1}");
        assertFalse(WebCam.CurrentParam.has("rotation"));
        assertEquals("{\"cameraID\":1}", WebCam.CurrentParamStr);
    }

    @Test
    public void nexus6pFrontFrameIsTurnedRound() {
        // This model name selects the path that turns the front camera's frame round.
        ShadowBuild.setModel("Nexus 6P");
        start("{\"cameraID\":1,\"previewSize\":\"1280x720\"}");
        byte[] frame = new byte[1280 * 720 * 3 / 2];
        // Values i mod 251 make each byte differ from its neighbours, so positions can be traced.
        for (int i = 0; i < frame.length; i++) frame[i] = (byte) (i % 251);
        shadowOf(WebCam.CurrentCamera).invokePreviewCallback(frame);
        byte[] out = processed.get(0);
        // At 1280x720, Y is 921600 bytes and each chroma plane 230400; every plane is reversed on
        // its own, e.g. byte 1151999 (end of the first chroma plane) becomes 921600.
        assertEquals(frame[921599], out[0]);
        assertEquals(frame[0], out[921599]);
        assertEquals(frame[1151999], out[921600]);
        assertEquals(frame[1382399], out[1152000]);
        assertEquals(frame[1152000], out[1382399]);

        // the default 640x480 frame, in the camera's larger buffer
        processed.clear();
        // Without previewSize the frame is 640x480, so only its first 460800 bytes are filled in
        // the camera's longer buffer.
        start("{\"cameraID\":1}");
        frame = Rhodium.CurrentInputByteBuffer.array();
        for (int i = 0; i < 460800; i++) frame[i] = (byte) (i % 251);
        shadowOf(WebCam.CurrentCamera).invokePreviewCallback(frame);
        out = processed.get(0);
        // The processed frame is cut to 460800 bytes; Y (307200 bytes) and the two 76800-byte
        // chroma planes are each reversed.
        assertEquals("frame length", 460800, out.length);
        assertEquals(frame[307199], out[0]);
        assertEquals(frame[383999], out[307200]);
        assertEquals(frame[460799], out[384000]);
        assertEquals(frame[384000], out[460799]);
    }
}
