/*
 * Tests MainActivity end to end under Robolectric. Each test calls start() to grant the camera,
 * build the activity and raise the fake surface. It then feeds synthetic YV12 frames through the
 * shadow camera and clicks controls. Outcomes are read from the AlbumProcessActivity intent that
 * gets started, DCIM files, recorded MediaStore inserts, toasts, shared preferences and
 * WebCam.CurrentParamStr. Static state is reset before every test, and the activity is paused
 * after each one.
 */
package com.renvofen.cam;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaFormat;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.VideoView;

import com.garvolor.sdk.WebCam;
import com.renvofen.cam.base.BaseApplication;
import com.renvofen.cam.utils.ExternalStorageManager;
import com.renvofen.cam.utils.SdAuthorizationDialog;
import com.renvofen.cam.widget.BeautyDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.Arrays;

import org.bridevo.sharedpref.SharedPref;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Bytes in one 640x480 YV12 frame: 307200 luma bytes plus two quarter-size chroma planes of
     * 76800 each, 460800 in all.
     */
    static final int SIZE = 640 * 480 * 3 / 2;
    final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    /** Process-wide singletons still hold the previous test's application. */
    static void reset() throws Exception {
        // The host's MediaStore takes rows as the app writes them (with _data); Robolectric's
        // fake one refuses _data as Android 10 did, so rows are only recorded.
        ShadowContentResolver.registerProviderInternal("media", null);
        // Each row is a class, a static field and the value to put back. SharedPref and
        // ExternalStorageManager go to null so they are rebuilt against this test's application.
        // Both beauty fields go back to 2, the level that startShowsControls expects as
        // "beautify":2.0.
        for (Object[] f : new Object[][] {{SharedPref.class, "localService", null}, {SharedPref.class, "localStore", null},
                {ExternalStorageManager.class, "instance", null}, {MainActivity.class, "beautyLevel", 2},
                {BeautyDialog.class, "selected", 2}}) {
            // getDeclaredField only sees fields declared on that exact class, so a renamed or
            // moved field throws here and fails every test.
            Field field = ((Class<?>) f[0]).getDeclaredField((String) f[1]);
            field.setAccessible(true);
            // A null target works here only because every listed field is static.
            field.set(null, f[2]);
        }
    }

    /**
     * Lets clicks, broadcasts and fragment transactions that post to the main looper take effect
     * before the next assertion.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * listFiles returns null when the folder is missing. An empty array turns that into an index
     * error at dcim()[0] rather than a null dereference.
     */
    static File[] dcim() {
        File[] files = new File(Environment.getExternalStoragePublicDirectory("DCIM"), "RenvoFen").listFiles();
        return files == null ? new File[0] : files;
    }

    /**
     * Throws when nothing was inserted, since the index would be -1.
     */
    static ShadowContentResolver.InsertStatement lastInsert(Application app) {
        java.util.List<ShadowContentResolver.InsertStatement> rows = shadowOf(app.getContentResolver()).getInsertStatements();
        return rows.get(rows.size() - 1);
    }

    @Before
    public void fresh() throws Exception {
        reset();
    }

    @After
    public void leave() {
        // the screen monitor stays registered until the screen pauses
        if (controller != null) controller.pause();
    }

    // The host's part: permission granted, then the camera's surface comes up.
    private void start() {
        // Only CAMERA is granted here, unlike Launch, which also grants audio and storage.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        idle();
        // WebCam.CurrentSurfaceView must already be set by the activity's setup and the idle
        // above, or shadowOf fails.
        FakeSurfaceHolder holder = shadowOf(WebCam.CurrentSurfaceView).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback c : holder.getCallbacks()) c.surfaceCreated(holder);
        holder.emitSurfaceChanged(PixelFormat.RGBA_8888, 1, 1);
    }

    // One YV12 preview frame of one colour: Y plane, then V, then U.
    private void feed(int y, int v, int u) {
        // Layout: Y fills 0..307199, V fills 307200..383999 (640*480*5/4 = 384000), and U fills
        // the rest up to 460800.
        byte[] frame = new byte[SIZE];
        Arrays.fill(frame, 0, 640 * 480, (byte) y);
        Arrays.fill(frame, 640 * 480, 640 * 480 * 5 / 4, (byte) v);
        Arrays.fill(frame, 640 * 480 * 5 / 4, SIZE, (byte) u);
        // Hands the bytes to whichever preview callback the app registered on the opened camera.
        shadowOf(WebCam.CurrentCamera).invokePreviewCallback(frame);
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each started activity can be taken
     * once. The tests use type 2 for a photo and 1 for a video.
     */
    private ActivityController<AlbumProcessActivity> album(int type) {
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(AlbumProcessActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(type, next.getIntExtra("saved_media_type", 0));
        ActivityController<AlbumProcessActivity> album = Robolectric.buildActivity(AlbumProcessActivity.class, next).setup();
        idle();
        return album;
    }

    /**
     * The idle lets the DialogFragment transaction commit. An absent tag makes the lookup null and
     * the call fails.
     */
    private View panel(int button, String tag) {
        main.findViewById(button).performClick();
        idle();
        return ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag)).getView();
    }

    private void dismiss(String tag) {
        ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag)).dismiss();
        idle();
    }

    @Test
    public void startShowsControlsStartsCameraAndAnnounces() {
        start();
        for (int id : new int[] {R.id.photo_btn, R.id.record_btn, R.id.beauty_btn, R.id.setting_btn, R.id.watermark_txt}) {
            assertTrue(main.findViewById(id).isShown());
        }
        // Camera id 0 is the one opened at start.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(WebCam.CurrentCamera).isPreviewing());
        // This is an exact string compare, so key order and the 2.0 formatting matter as well as
        // the values.
        assertEquals("{\"beautify\":2.0,\"watermark\":{\"pic\":\"watermark.png\"},\"faceNum\":0,\"cameraID\":0}",
                WebCam.CurrentParamStr);
        boolean announced = false;
        // Uses |= so any single matching broadcast among all those sent is enough.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            announced |= "org.welmero.act.mainactivity.start".equals(i.getAction());
        }
        assertTrue(announced);
    }

    @Test
    public void photoIsShownSavedToGalleryAndToasted() {
        start();
        // Sends Y=100, V=200, U=150. The expected pixel matches full-range BT.601 with truncation:
        // R = 100 + 1.402*72 ≈ 200, G = 100 - 0.344*22 - 0.714*72 ≈ 41, B = 100 + 1.772*22 ≈ 138.
        feed(100, 200, 150);
        // The frame has to arrive first, so the click has something to capture.
        main.findViewById(R.id.photo_btn).performClick();
        Bitmap cover = BaseApplication.sCoverBitmap;
        assertEquals(640, cover.getWidth());
        assertEquals(Color.rgb(200, 41, 138), cover.getPixel(320, 240));

        AlbumProcessActivity album = album(2).get();
        assertFalse(album.isFinishing());
        // assertSame checks that the album shows the very bitmap instance made at capture.
        assertSame(cover, ((BitmapDrawable) ((ImageView) album.findViewById(R.id.preview_img)).getDrawable()).getBitmap());
        File jpg = dcim()[0];
        assertTrue(jpg.getName().endsWith(".jpg") && jpg.length() > 0);
        ShadowContentResolver.InsertStatement row = lastInsert(app);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row.getUri());
        // The media provider was unregistered in reset(), so this row is only recorded, and its
        // _data column can be read back.
        assertEquals(jpg.getPath(), row.getContentValues().getAsString("_data"));
        assertEquals("image/jpeg", row.getContentValues().getAsString("mime_type"));
        assertEquals("Saved to the album", ShadowToast.getTextOfLatestToast());
        ImageView save = (ImageView) album.findViewById(R.id.save_img);
        // After saving, the button shows the finished icon and stops taking clicks.
        assertEquals(R.drawable.camera_download_finish, shadowOf(save.getDrawable()).getCreatedFromResId());
        assertFalse(save.isClickable());
    }

    @Test
    public void videoIsRecordedMergedPlayedLoopingAndSaved() throws Exception {
        // The host's encoder: passes each frame through.
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(SIZE, SIZE,
                new ShadowMediaCodec.CodecConfig.Codec() {
                    public void process(ByteBuffer in, ByteBuffer out) { out.put(in); }
                }));
        // The listed encoder offers only colour format 21, the semi-planar one.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("avc").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 640, 480))
                        .setIsEncoder(true).setColorFormats(new int[] {21}).build()).build());
        start();
        // Y=16 with both chroma planes at 128 gives a flat dark frame.
        feed(16, 128, 128);
        main.findViewById(R.id.record_btn).performClick();
        File tmp = new File(app.getExternalCacheDir(), "tmp");
        File encoded = new File(tmp, "v.mp4");
        // Encoding runs on another thread, so frames keep coming every 20 ms until v.mp4 holds at
        // least one frame's bytes. It gives up after 200 tries, about 4 s.
        for (int i = 0; i < 200 && encoded.length() < SIZE; i++) {
            feed(16, 128, 128);
            Thread.sleep(20);
        }
        // The second click stops recording. a.mp4 reaching one frame's size shows the video made
        // it into the stopped clip.
        main.findViewById(R.id.record_btn).performClick();
        File clip = new File(tmp, "a.mp4");
        assertTrue(clip.length() >= SIZE);

        ActivityController<AlbumProcessActivity> c = album(1);
        AlbumProcessActivity album = c.get();
        assertFalse(album.isFinishing());
        VideoView video = (VideoView) album.findViewById(R.id.videoView);
        ShadowVideoView shadow = shadowOf(video);
        assertEquals(clip.getPath(), shadow.getVideoPath());
        assertTrue(video.isPlaying());
        video.pause();
        // Pretends the clip ended. The player reporting playing again means the app restarts it,
        // so playback loops.
        shadow.getOnCompletionListener().onCompletion(null);
        assertTrue(video.isPlaying());
        File mp4 = dcim()[0];
        // The gallery copy has the same length as the clip, byte count for byte count.
        assertEquals(clip.length(), mp4.length());
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, lastInsert(app).getUri());

        // the position survives pause and resume
        video.seekTo(1500);
        // Between pause and resume the position is moved to 0 from outside. Reading 1500
        // afterwards proves the activity restores the position it held when paused.
        c.pause();
        video.seekTo(0);
        c.resume();
        assertEquals(1500, video.getCurrentPosition());
        assertTrue(video.isPlaying());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp", shadows = AlbumProcessActivityTest.SdCardDevice.class)
    public void settingsSwitchesPersistAndWatermarkFollows() {
        start();
        View panel = panel(R.id.setting_btn, "setting");
        for (int id : new int[] {R.id.autosave_img, R.id.watermark_img, R.id.sdcard_img}) {
            ImageView image = (ImageView) panel.findViewById(id);
            // Each switch is laid out at its drawable's own width, not stretched.
            assertEquals(image.getDrawable().getIntrinsicWidth(), image.getWidth());
        }
        ImageView autoSave = (ImageView) panel.findViewById(R.id.autosave_img);
        assertEquals(R.drawable.switch_button_on, shadowOf(autoSave.getDrawable()).getCreatedFromResId());
        autoSave.performClick();
        panel.findViewById(R.id.watermark_img).performClick();
        // These keys are negated, so true means auto-save and the watermark are now off.
        assertTrue(app.getSharedPreferences("default_pika_shared", 0).getBoolean("isNotAutoSave", false));
        assertTrue(app.getSharedPreferences("default_pika_shared", 0).getBoolean("isNotWatermark", false));
        assertEquals(View.GONE, main.findViewById(R.id.watermark_txt).getVisibility());
        // Turning the watermark off removes its whole key from the parameters sent to WebCam.
        assertFalse(WebCam.CurrentParamStr.contains("watermark"));

        dismiss("setting");
        panel = panel(R.id.setting_btn, "setting");
        ImageView watermark = (ImageView) panel.findViewById(R.id.watermark_img);
        // The reopened panel reads the stored preference and shows the watermark switch as off.
        assertEquals(R.drawable.switch_button_off, shadowOf(watermark.getDrawable()).getCreatedFromResId());
        watermark.performClick();
        assertTrue(main.findViewById(R.id.watermark_txt).isShown());
        assertTrue(WebCam.CurrentParamStr.contains("\"watermark\":{\"pic\""));

        // SD-card saving is off until switched on; then an auto-saved photo asks for the card
        panel.findViewById(R.id.autosave_img).performClick();
        ImageView sdCard = (ImageView) panel.findViewById(R.id.sdcard_img);
        assertEquals(R.drawable.switch_button_off, shadowOf(sdCard.getDrawable()).getCreatedFromResId());
        sdCard.performClick();
        assertTrue(app.getSharedPreferences("default_pika_shared", 0).getBoolean("isSaveToES", false));
        dismiss("setting");
        feed(100, 200, 150);
        main.findViewById(R.id.photo_btn).performClick();
        // album(2) checks that the photo still opens the album, and the SD-card dialog is then the
        // latest one shown.
        album(2);
        assertTrue(ShadowDialog.getLatestDialog() instanceof SdAuthorizationDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void beautyLevelReachesBridgeAndSurvivesReopening() throws Exception {
        start();
        View panel = panel(R.id.beauty_btn, "beauty");
        // The beauty dialog's window sits at the bottom of the screen.
        assertEquals(Gravity.BOTTOM, ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("beauty"))
                .getDialog().getWindow().getAttributes().gravity);
        panel.findViewById(R.id.beauty4_txt).performClick();
        assertEquals(4.0, new JSONObject(WebCam.CurrentParamStr).getDouble("beautify"), 0);

        dismiss("beauty");
        panel = panel(R.id.beauty_btn, "beauty");
        // The chosen level is drawn at full opacity and the others at 0.2.
        assertEquals(1f, panel.findViewById(R.id.beauty4_img).getAlpha(), 0);
        assertEquals(0.2f, panel.findViewById(R.id.beauty2_img).getAlpha(), 0);
        // Clearing the parameters shows whether re-choosing the current level sends again. The
        // "{}" that remains means it does not.
        WebCam.SetAll("{}");
        panel.findViewById(R.id.beauty4_lay).performClick();
        assertEquals("{}", WebCam.CurrentParamStr);

        // a new camera screen starts from the level chosen last
        dismiss("beauty");
        // The old screen is paused so it stops listening before a second one is built. beautyLevel
        // is static and not reset, so the new screen starts at 4.
        controller.pause();
        start();
        assertEquals(4.0, new JSONObject(WebCam.CurrentParamStr).getDouble("beautify"), 0);
    }

    @Test
    public void screenOffStopsCameraAndScreenOnRestartsIt() {
        start();
        ViewGroup preview = (ViewGroup) main.findViewById(R.id.camera_lay);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        // Screen off removes the preview view and empties the parameter string. Screen on adds one
        // preview view back and restores camera 0.
        assertEquals(0, preview.getChildCount());
        assertEquals("", WebCam.CurrentParamStr);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle();
        assertEquals(1, preview.getChildCount());
        assertTrue(WebCam.CurrentParamStr.contains("\"cameraID\":0"));
    }
}
