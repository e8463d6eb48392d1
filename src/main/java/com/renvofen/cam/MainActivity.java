/*
 * Runs the camera screen. onCreate sets up the engine, and the camera opens and closes with the
 * screen state and the activity's visibility. Each processed frame arrives in onProcessFrame and
 * is copied into lastFrame. The photo button turns lastFrame into a bitmap, and the record button
 * needs it before starting the encoder. The decoration model is turned into JSON and pushed to the
 * bridge whenever the beauty level or the watermark changes. A recording writes video and audio
 * into the tmp cache directory, then merges them before the album screen opens.
 */
package com.renvofen.cam;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.garvolor.sdk.Rhodium;
import com.garvolor.sdk.WebCam;
import com.garvolor.sdk.Zirconium;
import com.renvofen.cam.base.BaseApplication;
import com.renvofen.cam.control.ScreenStateMonitor;
import com.renvofen.cam.listener.BeautyListener;
import com.renvofen.cam.listener.SettingListener;
import com.renvofen.cam.media.AudioRecorder;
import com.renvofen.cam.media.HwVideoEncoder;
import com.renvofen.cam.media.MediaMerger;
import com.renvofen.cam.model.DecorationModel;
import com.renvofen.cam.utils.PikaPrefs;
import com.renvofen.cam.utils.StorageUtils;
import com.renvofen.cam.widget.BeautyDialog;
import com.renvofen.cam.widget.SettingDialog;

import java.io.File;

/**
 * The camera screen: previews through the camera bridge, takes photos and records clips that
 * AlbumProcessActivity then shows, and opens the beauty and settings panels.
 */
public class MainActivity extends FragmentActivity implements Zirconium, BeautyListener,
        SettingListener, ScreenStateMonitor.ScreenStateListener {
    /**
     * One mapper for every call; a Jackson mapper can be reused once it is configured.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private RelativeLayout cameraLayout;
    private TextView watermarkText;
    private Button recordButton;
    private ScreenStateMonitor screenStateMonitor;
    /**
     * The whole model is turned into JSON on each change, so any field set here reaches the bridge
     * on the next push.
     */
    private DecorationModel decoration = new DecorationModel();
    // The beauty level outlives each camera screen, as the beauty panel's selection does.
    private static int beautyLevel = 2;
    /**
     * Set from the result of WebCam.Start, so a failed start is tried again on the next screen-on
     * or resume.
     */
    private boolean cameraOn = false;
    private boolean recording = false;
    // The latest processed preview frame, YV12 at the camera's preview size.
    private byte[] lastFrame;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        cameraLayout = (RelativeLayout) findViewById(R.id.camera_lay);
        watermarkText = (TextView) findViewById(R.id.watermark_txt);
        recordButton = (Button) findViewById(R.id.record_btn);
        findViewById(R.id.photo_btn).setOnClickListener(photoClickListener);
        recordButton.setOnClickListener(recordClickListener);
        findViewById(R.id.beauty_btn).setOnClickListener(beautyClickListener);
        findViewById(R.id.setting_btn).setOnClickListener(settingClickListener);

        // The beauty panel opens on level 2, then on the level chosen last.
        decoration.beautify = beautyLevel;
        // Must come before WebCam.Init; it makes this activity the engine's listener and resets
        // the frame counter.
        Rhodium.Init(getApplication(), this);
        WebCam.Init();
        // Pushes the decoration before any start; watermarkText must already be found, because
        // refreshWatermark sets its visibility.
        refreshWatermark();
        screenStateMonitor = new ScreenStateMonitor(this);
        if (!hasCameraPermission()) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA,
                    Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
        // A broadcast with no extras that announces this screen's start.
        sendBroadcast(new Intent("org.welmero.act.mainactivity.start"));
    }

    protected void onResume() {
        super.onResume();
        // Reports the screen state at once: a screen that is on starts the camera.
        screenStateMonitor.start(this);
    }

    protected void onPause() {
        super.onPause();
        // The monitor stops first, so once the pause has begun no screen-on report can reach
        // startCamera.
        screenStateMonitor.stop();
        stopCamera();
    }

    private boolean hasCameraPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED;
    }

    private void startCamera() {
        // Without the permission the open would fail and leave the bridge refusing every later
        // start; the grant resumes this screen again.
        if (!cameraOn && hasCameraPermission()) {
            cameraOn = WebCam.Start(cameraLayout, decorationJson());
        }
    }

    private void stopCamera() {
        // cameraOn is cleared only when Stop reports success, so a failed stop is tried again
        // later.
        if (cameraOn && WebCam.Stop()) {
            cameraOn = false;
        }
    }

    private String decorationJson() {
        try {
            // If serialisation fails, the bridge gets an empty JSON object.
            return MAPPER.writeValueAsString(decoration);
        } catch (Exception e) {
            return "{}";
        }
    }

    /**
     * Shows or hides the watermark by "isNotWatermark" and hands the decoration to the bridge.
     */
    public void refreshWatermark() {
        if (PikaPrefs.getBoolean(this, "isNotWatermark", false)) {
            watermarkText.setVisibility(View.GONE);
            // With Jackson's default settings, the null watermark is written as a null field.
            decoration.watermark = null;
        } else {
            watermarkText.setVisibility(View.VISIBLE);
            decoration.watermark = new DecorationModel.Watermark();
            decoration.watermark.pic = "watermark.png";
        }
        WebCam.SetAll(decorationJson());
    }

    private void openAlbum(int mediaType) {
        Intent intent = new Intent(this, AlbumProcessActivity.class);
        // The album screen is told the media type: 2 after a photo, 1 after a recording.
        intent.putExtra("saved_media_type", mediaType);
        startActivity(intent);
    }

    private View.OnClickListener photoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Without a frame the preview screen closes at once.
            BaseApplication.sCoverBitmap = lastFrame == null ? null
                    : toBitmap(lastFrame, WebCam.CurrentWidth, WebCam.CurrentHeight);
            openAlbum(2);
        }
    };

    private View.OnClickListener recordClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Both branches use the same directory for v.mp4, a.m4a and the merged a.mp4.
            String dir = StorageUtils.getCacheFilePath(MainActivity.this, "tmp");
            if (!recording) {
                // The encoder needs the preview size, known once frames come.
                if (lastFrame == null) {
                    return;
                }
                // Creates the directory before the encoder opens its file in it.
                new File(dir).mkdirs();
                // If the encoder returns 0, recording stays off, the label stays as it was and no
                // audio starts.
                if (HwVideoEncoder.startEncoding(WebCam.CurrentWidth, WebCam.CurrentHeight, 25, 4,
                        dir + File.separator + "v.mp4") == 0) {
                    return;
                }
                AudioRecorder.startAudioRecording(dir + File.separator + "a.m4a");
                recording = true;
                recordButton.setText(R.string.record_stop);
            } else {
                // The flag is cleared before the encoder stops, so frames that arrive in between
                // are no longer fed to it.
                recording = false;
                recordButton.setText(R.string.record);
                HwVideoEncoder.stopEncoding();
                AudioRecorder.stopAudioRecording();
                // AlbumProcessActivity plays tmp/a.mp4, so it opens only when the merge worked.
                if (MediaMerger.mergeMedia(dir + File.separator + "a.mp4", dir + File.separator + "v.mp4",
                        dir + File.separator + "a.m4a") == 1) {
                    openAlbum(1);
                }
            }
        }
    };

    private View.OnClickListener beautyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A new dialog opens on each tap; the chosen level comes back through
            // onBeautySelected.
            BeautyDialog dialog = new BeautyDialog();
            dialog.setListener(MainActivity.this);
            dialog.show(getSupportFragmentManager(), "beauty");
        }
    };

    private View.OnClickListener settingClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SettingDialog dialog = new SettingDialog();
            dialog.setListener(MainActivity.this);
            dialog.show(getSupportFragmentManager(), "setting");
        }
    };

    /**
     * YV12 to ARGB: the Y plane, then the V and U planes at half width and height.
     */
    private static Bitmap toBitmap(byte[] yv12, int width, int height) {
        int ySize = width * height;
        int[] argb = new int[ySize];
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                // Each 2x2 block of pixels shares one chroma sample: at width 4, the pixel at row
                // 3, column 2 uses index 1*2+1 = 3.
                int c = (row / 2) * (width / 2) + col / 2;
                int y = yv12[row * width + col] & 0xff;
                // V is read first at ySize and U at ySize + ySize/4, which is the YV12 plane
                // order.
                int v = (yv12[ySize + c] & 0xff) - 128;
                int u = (yv12[ySize + ySize / 4 + c] & 0xff) - 128;
                // Each channel is computed as a float and passed through clamp before the colour
                // is packed.
                argb[row * width + col] = Color.rgb(clamp(y + 1.402f * v),
                        clamp(y - 0.344f * u - 0.714f * v), clamp(y + 1.772f * u));
            }
        }
        return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
    }

    private static int clamp(float value) {
        // The cast drops the fraction before clamping: 255.9 gives 255, and -3.7 gives -3 and then
        // 0.
        return Math.max(0, Math.min(255, (int) value));
    }

    @Override
    public void onBeautySelected(int level) {
        // Sets both the model and the static, then pushes the whole decoration to the bridge.
        decoration.beautify = beautyLevel = level;
        WebCam.SetAll(decorationJson());
    }

    @Override
    public void onDismissed() {
    }

    @Override
    public void onScreenOn() {
        // startCamera does nothing if the camera is already on or the permission is missing.
        startCamera();
    }

    @Override
    public void onScreenOff() {
        stopCamera();
    }

    @Override
    public void onUserPresent() {
    }

    @Override
    public void onCameraPreviewFrame(int index, byte[] frame) {
    }

    @Override
    public void onFrameResult(int index, int width, int height, int[] coords, Rect boundingRect) {
    }

    /**
     * The engine's drawn frame (decorations included): kept for a photo and, while recording,
     * fed to the encoder.
     */
    @Override
    public void onProcessFrame(int index, byte[] frame, long ptr) {
        // Byte size of a YV12 frame at the preview size: 640x480 gives 307200 + 153600 = 460800.
        int length = WebCam.CurrentWidth * WebCam.CurrentHeight * 3 / 2;
        // The buffer is reallocated only when the preview size changes, so most frames reuse it.
        if (lastFrame == null || lastFrame.length != length) {
            lastFrame = new byte[length];
        }
        // The frame is copied, not referenced, so lastFrame holds this frame's bytes whatever
        // happens later to the engine's array.
        System.arraycopy(frame, 0, lastFrame, 0, length);
        if (recording) {
            // The encoder gets the engine's array itself, stamped with wall-clock milliseconds.
            HwVideoEncoder.feedFrame(frame, length, System.currentTimeMillis());
        }
    }

    @Override
    public void onError(String error) {
    }

    @Override
    public void onProcessPicture(int length1, int length2) {
    }
}
