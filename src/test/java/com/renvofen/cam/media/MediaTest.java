/*
 * Tests the media classes directly. HwVideoEncoder's frame queue, colour conversion, timing and
 * stop path run against a Robolectric MediaCodec whose encoder copies input to output. The tests
 * also cover AudioRecorder's MediaRecorder lifecycle and MediaMerger's joining of a video and an
 * audio file. HwVideoEncoder keeps static state driven in order: setApplication, startEncoding,
 * feedFrame from the test thread, then stopEncoding. Output is written on other threads, so the
 * tests poll the file length.
 */
package com.renvofen.cam.media;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.MediaFormat;
import android.media.MediaRecorder;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MediaTest {

    private static final String AVC = MediaFormat.MIMETYPE_VIDEO_AVC;
    private final Application app = RuntimeEnvironment.getApplication();

    // The host's encoder: passes the raw input through as its output.
    private static final ShadowMediaCodec.CodecConfig.Codec PASS_THROUGH = new ShadowMediaCodec.CodecConfig.Codec() {
        public void process(ByteBuffer in, ByteBuffer out) { out.put(in); }
    };

    /**
     * The 48-byte buffers hold one 8x4 YV12 frame: 32 Y bytes plus 8 V and 8 U. Color formats 19
     * and 21 are both offered, so the encoder's own choice is what gets tested.
     */
    private static void addEncoder(ShadowMediaCodec.CodecConfig.Codec codec) {
        ShadowMediaCodec.addEncoder(AVC, new ShadowMediaCodec.CodecConfig(48, 48, codec));
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("avc").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createVideoFormat(AVC, 8, 4)).setIsEncoder(true)
                        .setColorFormats(new int[] {19, 21}).build()).build());
    }

    @Test
    public void framesAreConvertedEncodedAndWritten() throws Exception {
        addEncoder(PASS_THROUGH);
        File mp4 = new File(app.getCacheDir(), "v.mp4");
        // Snapshots the live threads so those started by the encoder can be joined after stopping.
        Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
        HwVideoEncoder.setApplication(app);
        HwVideoEncoder.startEncoding(8, 4, 25, 4, mp4.getPath());
        byte[] yv12 = new byte[48];
        // Byte i holds value i, so each output byte shows which input byte it came from.
        for (int i = 0; i < 48; i++) yv12[i] = (byte) i;
        for (int i = 0; i < 200 && mp4.length() < 48; i++) {
            HwVideoEncoder.feedFrame(yv12, 48, HwVideoEncoder.startTimeMs + 40 * i);
            Thread.sleep(20);
        }
        HwVideoEncoder.stopEncoding();
        // Joins each new thread for up to 2 s, so the file is fully written before it is read.
        for (Thread t : Thread.getAllStackTraces().keySet()) if (!before.contains(t)) t.join(2000);

        // semi-planar (21) is preferred: Y, then U and V interleaved
        byte[] written = Files.readAllBytes(mp4.toPath());
        assertTrue(written.length >= 48);
        for (int i = 0; i < 32; i++) assertEquals(i, written[i]);
        for (int i = 0; i < 8; i++) {
            // In YV12, V sits at 32..39 and U at 40..47. The output pairs U then V, so for i=0
            // written[32]=40 and written[33]=32.
            assertEquals(40 + i, written[32 + 2 * i]);
            assertEquals(32 + i, written[33 + 2 * i]);
        }
    }

    @Test
    public void stopWaitsForTheDrainThreadAndLateFramesKeepTheirTime() throws Exception {
        final AtomicReference<Thread> drain = new AtomicReference<Thread>();
        addEncoder(new ShadowMediaCodec.CodecConfig.Codec() {
            public void process(ByteBuffer in, ByteBuffer out) {
                drain.set(Thread.currentThread());
                // The 50 ms sleep keeps the drain thread busy when stopEncoding is called, so
                // returning early would leave it alive.
                try { Thread.sleep(50); } catch (InterruptedException e) {}
                out.put(in);
            }
        });
        File mp4 = new File(app.getCacheDir(), "v.mp4");
        HwVideoEncoder.setApplication(app);
        HwVideoEncoder.startEncoding(8, 4, 25, 4, mp4.getPath());
        for (int i = 0; i < 100 && mp4.length() < 48; i++) {
            HwVideoEncoder.feedFrame(new byte[48], 48, HwVideoEncoder.startTimeMs + 40 * i);
            Thread.sleep(20);
        }
        HwVideoEncoder.stopEncoding();
        assertFalse("drain thread still running", drain.get().isAlive());
        assertTrue(mp4.length() >= 48);
        // a frame 40 minutes into the recording
        Method time = HwVideoEncoder.class.getDeclaredMethod("frameTimeUs", int.class);
        time.setAccessible(true);
        // 2 400 000 ms is 40 minutes. The expected 2 400 000 132 µs is above Integer.MAX_VALUE (2
        // 147 483 647), so the time must be computed in long.
        assertEquals(2400000132L, time.invoke(null, 2400000));
    }

    @Test
    public void stopReturnsWhenTheVideoFileCannotBeCreated() throws Exception {
        addEncoder(PASS_THROUGH);
        // The parent folders do not exist, so the output file cannot be created.
        File mp4 = new File(app.getCacheDir(), "no/such/dir/v.mp4");
        HwVideoEncoder.setApplication(app);
        HwVideoEncoder.startEncoding(8, 4, 25, 4, mp4.getPath());
        // Feeds until the encoder clears running by itself, for at most 200 * 20 ms.
        for (int i = 0; i < 200 && HwVideoEncoder.running; i++) {
            HwVideoEncoder.feedFrame(new byte[48], 48, HwVideoEncoder.startTimeMs + 40 * i);
            Thread.sleep(20);
        }
        // A daemon thread with a 10 s join lets a stop that hangs fail the test instead of
        // blocking the JVM.
        Thread stop = new Thread(new Runnable() {
            public void run() { HwVideoEncoder.stopEncoding(); }
        });
        stop.setDaemon(true);
        stop.start();
        stop.join(10000);
        assertFalse("stop never returned", stop.isAlive());
        assertFalse(mp4.exists());
    }

    @Test
    public void fullQueueReturnsOldestFrameToPool() {
        HwVideoEncoder.setApplication(app);
        // Sets running directly without startEncoding, so only the queue is exercised.
        HwVideoEncoder.running = true;
        byte[] f = new byte[8];
        // Five frames stamped 0..4 after startTimeMs go into a queue that keeps 4. The frame
        // stamped 0 is dropped, leaving 1..4.
        for (int i = 0; i < 5; i++) HwVideoEncoder.feedFrame(f, 8, HwVideoEncoder.startTimeMs + i);
        Object[] queued = HwVideoEncoder.frameQueue.toArray();
        assertEquals(4, queued.length);
        assertEquals(1, ((FrameBuffer) queued[0]).timeMs);
        assertEquals(4, ((FrameBuffer) queued[3]).timeMs);
        assertTrue(HwVideoEncoder.framePool.isEmpty());

        // not running: frames are dropped and the queue cleared
        HwVideoEncoder.running = false;
        // Any frame fed while not running is discarded, and it empties the queue.
        HwVideoEncoder.feedFrame(f, 8, 0);
        assertTrue(HwVideoEncoder.frameQueue.isEmpty());
    }

    @Test
    public void audioRecorderRunsInOrderAndIsReleased() {
        String path = new File(app.getCacheDir(), "a.m4a").getPath();
        AudioRecorder.startAudioRecording(path);
        ShadowMediaRecorder rec = shadowOf(AudioRecorder.recorder);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, rec.getState());
        assertEquals(MediaRecorder.AudioSource.MIC, rec.getAudioSource());
        assertEquals(MediaRecorder.AudioEncoder.AAC, rec.getAudioEncoder());
        assertEquals(path, rec.getOutputPath());
        // After stop the recorder is released and the static reference is cleared.
        AudioRecorder.stopAudioRecording();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, rec.getState());
        assertNull(AudioRecorder.recorder);
    }

    @Test
    public void mergeWritesBothTracksOrRenamesVideo() throws Exception {
        File video = new File(app.getCacheDir(), "v.mp4");
        File audio = new File(app.getCacheDir(), "a.m4a");
        File dst = new File(app.getCacheDir(), "out.mp4");
        // One-byte files make both paths exist. The tracks the extractor reports are registered by
        // path below.
        Files.write(video.toPath(), new byte[] {9});
        Files.write(audio.toPath(), new byte[] {8});
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(video.getPath()),
                MediaFormat.createVideoFormat(AVC, 8, 4), new byte[] {1, 2, 3});
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(audio.getPath()),
                MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 1), new byte[] {4, 5});
        MediaMerger.mergeMedia(dst.getPath(), video.getPath(), audio.getPath());
        // Robolectric's extractor puts each sample at the buffer's position, where a device puts
        // it at the offset, so the audio sample shows by its size only.
        byte[] merged = Files.readAllBytes(dst.toPath());
        // 5 bytes is the 3-byte video sample plus the 2-byte audio one. merged[2] is the last
        // video byte.
        assertEquals(5, merged.length);
        assertEquals(3, merged[2]);

        // an audio file without a track fails the merge
        File silent = new File(app.getCacheDir(), "b.m4a");
        Files.write(silent.toPath(), new byte[] {8});
        // b.m4a has no registered track, so the merge returns 0.
        assertEquals(0, MediaMerger.mergeMedia(dst.getPath(), video.getPath(), silent.getPath()));

        audio.delete();
        // With the audio file gone, the video is moved to the destination: its source disappears
        // and out.mp4 holds its single byte 9.
        MediaMerger.mergeMedia(dst.getPath(), video.getPath(), audio.getPath());
        assertFalse(video.exists());
        assertArrayEquals(new byte[] {9}, Files.readAllBytes(dst.toPath()));
    }
}
