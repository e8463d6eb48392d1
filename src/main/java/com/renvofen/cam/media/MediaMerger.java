/*
 * Joins a video file and an audio file into one MP4 by copying compressed samples through
 * MediaExtractor and MediaMuxer without re-encoding. mergeMedia removes any old destination, falls
 * back to a rename when the audio file is missing, otherwise adds both tracks to a muxer and
 * copies samples through one reused buffer. Cleanup in its finally block releases the muxer and
 * both extractors on success and on failure.
 */
package com.renvofen.cam.media;

import android.annotation.SuppressLint;
import android.app.Application;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.File;
import java.nio.ByteBuffer;

public class MediaMerger {
	public static Application application = null;
    public static void setApplication(Application app) {
    	application = app;
    }
	
	/**
	 * Writes track 0 of videoPath, then track 0 of audioPath, into dstPath as MP4. If audioPath is
	 * missing, videoPath is renamed to dstPath instead. Returns 1, or 0 when the merge fails.
	 */
	@SuppressLint("NewApi")
	public static int mergeMedia(String dstPath, String videoPath, String audioPath) {
        // The muxer or the rename below writes to dstPath, so any earlier file there is removed
        // first.
        File oldFile = new File(dstPath);
        oldFile.delete();

        if(new File(audioPath).exists() == false) {
        	// The video file is moved, not copied; 1 is returned whatever renameTo reports.
        	new File(videoPath).renameTo(new File(dstPath));
        	return 1;
        }
		
		MediaExtractor videoExtractor = null;
		MediaExtractor audioExtractor = null;
		MediaMuxer muxer = null;
		try {
	        videoExtractor = new MediaExtractor();
	        videoExtractor.setDataSource(videoPath);
	        audioExtractor = new MediaExtractor();
	        audioExtractor.setDataSource(audioPath);
	 
	        muxer = new MediaMuxer(dstPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
	        // Only track 0 of each file is used.
	        videoExtractor.selectTrack(0);
	        MediaFormat videoFormat = videoExtractor.getTrackFormat(0);
	        // MediaMuxer accepts tracks only before start, so both are added first.
	        int videoTrackIndex = muxer.addTrack(videoFormat);
	        audioExtractor.selectTrack(0);
	        MediaFormat audioFormat = audioExtractor.getTrackFormat(0);
	        int audioTrackIndex = muxer.addTrack(audioFormat);
	        // Every sample is read to the start of the buffer, so offset stays zero.
	        int offset = 0;
	        // One 1 MiB buffer is reused for every sample of both tracks.
	        int bufferSize = 1024 * 1024;
	        int videoSampleSize = 0;
	        int audioSampleSize = 0;
	        muxer.start();
	        ByteBuffer buffer = ByteBuffer.allocate(bufferSize);
	        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
	        
	        while (true) {
	            // readSampleData returns a negative size once the track has no more samples, which
	            // ends the loop.
	            videoSampleSize = videoExtractor.readSampleData(buffer, offset);
	            if (videoSampleSize >= 0) {
	                bufferInfo.size = videoSampleSize;
	            }
	 
	            if (videoSampleSize < 0) {
	                break;
	            } else {
	                bufferInfo.presentationTimeUs = videoExtractor.getSampleTime();
	                bufferInfo.offset = offset;
	                bufferInfo.flags = videoExtractor.getSampleFlags();
	                muxer.writeSampleData(videoTrackIndex, buffer, bufferInfo);
	                videoExtractor.advance();
	            }
	        }

	        // Audio samples are written only after the whole video track has been copied.
	        while (true) {
	            audioSampleSize = audioExtractor.readSampleData(buffer, offset);
	            if (audioSampleSize >= 0) {
	                bufferInfo.size = audioSampleSize;
	            }
	 
	            if (audioSampleSize < 0) {
	                break;
	            } else {
	                bufferInfo.presentationTimeUs = audioExtractor.getSampleTime();
	                bufferInfo.offset = offset;
	                bufferInfo.flags = audioExtractor.getSampleFlags();
	                muxer.writeSampleData(audioTrackIndex, buffer, bufferInfo);
	                audioExtractor.advance();
	            }
	        }
		} catch (Exception e) {
			// The finally block still runs before this return, so the extractors and muxer are
			// released on failure too.
			return 0;
		} finally {
	        // Each call has its own try, so a null muxer or a failed stop still lets release and
	        // the extractor cleanup run.
	        try { muxer.stop(); } catch (Exception e) {}
	        try { muxer.release(); } catch (Exception e) {}
	        if (videoExtractor != null) {
	            videoExtractor.release();
	        }
	        if (audioExtractor != null) {
	            audioExtractor.release();
	        }
		}
		return 1;
	}
}
