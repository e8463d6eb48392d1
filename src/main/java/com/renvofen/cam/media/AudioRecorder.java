/*
 * Records microphone audio to an AAC-in-MP4 file through one static MediaRecorder shared by both
 * methods. startAudioRecording builds the recorder on first use or resets the existing one,
 * configures it and starts writing to path; stopAudioRecording stops, releases and nulls it, so
 * the next start builds a new one. Both methods return 1 on every path.
 */
package com.renvofen.cam.media;

import android.app.Application;
import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;

public class AudioRecorder {

	public static MediaRecorder recorder = null;
	public static Application application = null;

	public static void setApplication(Application app) {
    	application = app;
    }

	public static int startAudioRecording(String path) { 
		try {
			if (recorder == null) {
				recorder = new MediaRecorder();
				// On a recorder error the listener resets it, returning it to the idle state a
				// later configure needs.
				recorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
					@Override
					public void onError(MediaRecorder mediaRecorder, int what, int extra) {
						if (mediaRecorder != null) {
							try { mediaRecorder.reset(); }
							catch (IllegalStateException e) {}
							catch (Exception e) {}
						}
					}
				});
			} else {
				// Reset returns a reused recorder to idle so the setters below may be called
				// again.
				recorder.reset();
			}

			// MediaRecorder requires this order: source, then output format, then encoder and
			// file, then prepare and start.
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			recorder.setAudioEncodingBitRate(0x28000);
			recorder.setOutputFile(path);

			recorder.prepare();
			recorder.start();
		} catch (IllegalStateException e) {
		} catch (IOException e) {
		} catch (Exception e) {
			// Only exceptions other than IllegalStateException and IOException reach here; they
			// release the recorder and delete the partial file at path.
			if (recorder != null) {
				recorder.release();
			}
			recorder = null;
			new File(path).delete();
		}

		return 1;
	}

	public static int stopAudioRecording() {
		if (recorder != null) {
			try {
				// The error listener is removed first, so a stop failure does not trigger its
				// reset during teardown.
				recorder.setOnErrorListener(null);
				recorder.setPreviewDisplay(null);
				recorder.stop();
			} catch (IllegalStateException e) {
			} catch (RuntimeException e) {
			} catch (Exception e) {
			} finally {
				// Runs even when stop throws, so the recorder is always released and the next
				// start creates a fresh one.
				recorder.release();
				recorder = null;
			}
		}

		return 1;
	}
}
