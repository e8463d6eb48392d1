/*
 * Encodes raw frames to H.264 with MediaCodec and writes them into an MP4 through MediaMuxer, all
 * through static state. setApplication must run first: it builds the four-slot frame queue and the
 * buffer pool that startEncoding and feedFrame rely on. startEncoding configures the codec and
 * starts a drain thread; callers then hand frames to feedFrame, which copies them into pooled
 * buffers on the queue. The drain thread converts each frame into an nv12 buffer, feeds it to the
 * codec and writes output to a muxer it opens at the first encoded buffer. stopEncoding ends the
 * thread, then releases codec and muxer.
 */
package com.renvofen.cam.media;

import android.annotation.SuppressLint;
import android.app.Application;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.garvolor.sdk.Iridium;
import com.garvolor.sdk.Rhodium;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Date;
import java.util.Stack;
import java.util.concurrent.ArrayBlockingQueue;

public class HwVideoEncoder {
    /**
     * Set by startEncoding to 21 or 19; if the codec lists neither, it keeps its previous value,
     * zero on first use.
     */
    private static int colorFormat;
    public static Application application = null;

    static int width;
    static int height;
    static int frameRate;
    /**
     * Sum of encoded bytes handed to the muxer since the last startEncoding.
     */
    private static int writtenBytes;

    private static String outputPath;
    /**
     * Wait for each dequeueOutputBuffer call in microseconds, so 12 ms per attempt.
     */
    private static int timeoutUs = 12000;
    public static volatile boolean running = false;
    /**
     * Shared by the feedFrame caller and the drain thread; never holds more than queueCapacity
     * frames.
     */
    public static ArrayBlockingQueue<FrameBuffer> frameQueue;
    private static int queueCapacity;
    /**
     * Recycled FrameBuffers, so their large data arrays are allocated once and reused.
     */
    public static Stack<FrameBuffer> framePool;

    static long startTimeMs;

    private static MediaCodec codec;
    static MediaMuxer muxer;
    static int trackIndex;
    private static Thread drainThread;

    public static void setApplication(Application app) {
        application = app;

        // At most four frames wait for the encoder; feedFrame drops the oldest beyond that.
        queueCapacity = 4;
        frameQueue = new ArrayBlockingQueue<FrameBuffer>(queueCapacity);
        framePool = new Stack<FrameBuffer>();
    }

    @SuppressLint("NewApi")
    public static int startEncoding(int w, int h, int fps, int bitrate, String filePath) {
        outputPath = filePath;

        // The muxer later writes to this same path, so any earlier recording there is removed
        // first.
        File oldFile = new File(outputPath);
        oldFile.delete();

        width = w;
        height = h;
        frameRate = fps;
        writtenBytes = 0;

        // Frames left from a previous session go back to the pool, keeping their buffers for
        // reuse.
        while(frameQueue.size() > 0) {
            framePool.push(frameQueue.poll());
        }

        try {
            codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);

            // check the formats
            MediaCodecInfo codecInfo = codec.getCodecInfo();
            MediaCodecInfo.CodecCapabilities capabilities = codecInfo.getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_AVC);
            // Leading and trailing commas let indexOf match whole entries: for formats 2135033992
            // and 21 the string is ",2135033992,21," and ",21," matches only the exact 21.
            String supportedColorFormats = ",";
            for(int i=0;i<capabilities.colorFormats.length;i++) {
                supportedColorFormats += capabilities.colorFormats[i] + ",";
            }
            Iridium.d("HWMediaEncoder", "Support formats: " + supportedColorFormats);
            MediaFormat mediaFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
            // Format 21 (YUV420SemiPlanar) is preferred over 19 (YUV420Planar) when both are
            // listed.
            if(supportedColorFormats.indexOf(",21,") >= 0) {
                colorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
            } else if(supportedColorFormats.indexOf(",19,") >= 0) {
                colorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar;
            }
            mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat);
            // bitrate is scaled by the pixel count: 360x640 with bitrate 4 gives 230400 * 4 =
            // 921600 bits per second.
            mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, width * height * bitrate);
            mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
            // KEY_I_FRAME_INTERVAL is in seconds, so a key frame every 5 seconds.
            mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 5);
            codec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();
            // Cleared so the drain thread opens a new muxer once the codec has produced output and
            // its output format is known.
            muxer = null;
            startDrainThread();
        } catch (IOException e) {
            // Only IOException is caught here; exceptions from configure or start reach the
            // caller, and no drain thread is started.
            return 0;
        }

        // init time
        // Frame timestamps are measured from this moment.
        startTimeMs = new Date().getTime();

        return 1;
    }

    @SuppressLint("NewApi")
    private static void releaseCodec() {
        try { codec.stop(); codec.release(); } catch (Exception e) {}
    }

    @SuppressLint("NewApi")
    public static void stopEncoding() {

        Iridium.d("Over","Over");
        // Clearing running ends the drain loop and makes feedFrame drop frames. The codec and the
        // muxer are released once the drain thread has left them.
        running = false;

        try {
            // Waits for the drain loop to exit so the codec is never released while the thread
            // uses it; if no thread was ever started the resulting exception is ignored.
            drainThread.join();
        } catch (Exception e) {}
        releaseCodec();
        // Stop and release errors are caught separately, so a failed stop still releases the muxer.
        try { muxer.stop(); } catch (Exception e) {}
        try { muxer.release(); } catch (Exception e) {}

    }

    /**
     * Copies the frame into a pooled buffer. When the queue is full, the oldest frame goes back to
     * the pool. Frames that arrive before startDrainThread sets running are discarded. length must
     * not exceed 1280*720*4 bytes.
     */
    public static void feedFrame(byte[] frameBytes, int length, long incomingTimeMs) {
        if(running == false) {
            // While stopped, queued frames are dropped and the incoming frame is ignored.
            frameQueue.clear();
            return;
        }

        // ArrayBlockingQueue.add throws when full, so the oldest frame is recycled first to make
        // room.
        if(frameQueue.size() >= queueCapacity) {
            framePool.add(frameQueue.poll());
        }

        if(framePool.empty()) {
            framePool.push(new FrameBuffer());
        }
        FrameBuffer frame = framePool.pop();
        if(frame.data == null) {
            frame.data = new byte[1280 * 720 * 4];
        }
        System.arraycopy(frameBytes, 0, frame.data, 0, length);
        // Milliseconds since start.
        frame.timeMs = (int) (incomingTimeMs - startTimeMs);
        // With room made above, the add succeeds when this method is the only producer.
        frameQueue.add(frame);
    }

    /**
     * Sets running, then loops on one thread: poll a frame, convert it into nv12, return the raw
     * buffer to the pool, queue nv12 to the codec, then drain every ready output buffer into the
     * muxer.
     */
    public static void startDrainThread() {
        // Set before the thread starts, so a stopEncoding that comes first is not undone.
        running = true;
        drainThread = new Thread(new Runnable() {

            @SuppressLint("NewApi")
            @Override
            public void run() {
                // One holder reused for every frame; its data always points at the shared nv12
                // array.
                FrameBuffer frame = new FrameBuffer();
                FrameBuffer polledFrame = null;
                long frameCount = 0;
                byte[] nv12 = null;
                while (running) {
                    polledFrame = null;
                    if(frameQueue.size() > 0) {
                        polledFrame = frameQueue.poll();
                        if(nv12 == null) {
                            // YUV 4:2:0 size, allocated once per thread from the current size:
                            // 360x640 gives 360 * 640 * 3 / 2 = 345600 bytes.
                            nv12 = new byte[(width * height * 3) / 2];
                        }
                        // Only for a 360-wide, 640-high output is the input passed to
                        // Rhodium.Scale480pTo360p before conversion; its return value is not used.
                        if(height == 640 && width == 360) {
                            Rhodium.Scale480pTo360p(polledFrame.data);
                        }
                        if(colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
                            convertYuv21ToNv12(polledFrame.data, nv12, width, height);
                        } else if(colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar) {
                            convertYuv19ToNv12(polledFrame.data, nv12, width, height);
                        }
                        frame.data = nv12;
                        frame.timeMs = polledFrame.timeMs;
                        // The raw buffer can go back to the pool at once because its content now
                        // lives in nv12.
                        framePool.push(polledFrame);
                    }
                    if(polledFrame == null) {
                        // An empty queue costs a 5 ms sleep before the next check.
                        try { Thread.sleep(5); } catch (InterruptedException e) {}
                        continue;
                    }

                    // Any Throwable from this pass is swallowed and the loop continues while
                    // running is set.
                    try {
                        ByteBuffer[] inputBuffers = codec.getInputBuffers();
                        ByteBuffer[] outputBuffers = codec.getOutputBuffers();
                        // A timeout of -1 blocks until the codec frees an input buffer.
                        int inputBufferIndex = codec.dequeueInputBuffer(-1);
                        if (inputBufferIndex >= 0) {
                            // Converts the frame's millisecond offset to microseconds, for example
                            // 40 ms gives 40132.
                            long pts = frameTimeUs(frame.timeMs);
                            ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
                            inputBuffer.clear();
                            inputBuffer.put(frame.data);

                            codec.queueInputBuffer(inputBufferIndex, 0, frame.data.length, pts, 0);
                            ++frameCount;
                        }

                        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                        int outputBufferIndex = codec.dequeueOutputBuffer(bufferInfo, timeoutUs);
                        while (outputBufferIndex >= 0) {
                            // The muxer is created at the first output buffer, when
                            // getOutputFormat carries the codec configuration the track needs; a
                            // failure clears running so the loop ends.
                            if(muxer == null) {
                                try {
                                    muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                                    MediaFormat format = codec.getOutputFormat();
                                    trackIndex = muxer.addTrack(format);
                                    muxer.start();
                                } catch (IOException ioe) {
                                    running = false;
                                } catch (Exception ex) {
                                    running = false;
                                }
                            }

                            ByteBuffer outputBuffer = outputBuffers[outputBufferIndex];

                            muxer.writeSampleData(trackIndex, outputBuffer, bufferInfo);
                            writtenBytes += bufferInfo.size;

                            codec.releaseOutputBuffer(outputBufferIndex, false);
                            // Keeps draining until no output is ready within timeoutUs, then
                            // returns to the queue.
                            outputBufferIndex = codec.dequeueOutputBuffer(bufferInfo, timeoutUs);
                        }
                    } catch (Throwable t) {}
                }
            }

        });
        drainThread.start();
    }

    private static void convertYuv21ToNv12(byte[] yuv21, byte[] nv12, int width, int height) {
        Rhodium.NV21Build("YUVToNV12CF21", yuv21, nv12, width, height);
    }

    /**
     * Conversion used when the codec takes color format 19; the drain thread calls it once per
     * frame.
     */
    private static void convertYuv19ToNv12(byte[] yuv19, byte[] nv12, int width, int height) {
        Rhodium.NV21Build("YUVToNV12CF19", yuv19, nv12, width, height);
    }

    // milliseconds to microseconds, with a fixed offset
    private static long frameTimeUs(int timeMs) {
        // For example 1000 ms becomes 1000 * 1000 + 132 = 1000132 microseconds.
        return (timeMs * 1000L) + 132;
    }
}
