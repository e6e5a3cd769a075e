/*
 * Stand-in for the watch's AAC encoder com.aacenc.AACRecorder (no registry serves it): records the microphone to an
 * AAC (ADTS) file with MediaRecorder. After stopRecording the listener's encodingFinished is called on another
 * thread, as an encoder finishing in the background would, also when stopping failed.
 */
package com.aacenc;

import android.media.MediaRecorder;

import java.io.IOException;

public class AACRecorder {

	public interface AACRecorderCallbacks {
		void encodingFinished();
	}

	private MediaRecorder mediaRecorder;
	private volatile AACRecorderCallbacks listener;

	public void startRecording(String path) throws IOException {
		MediaRecorder recorder = new MediaRecorder();
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		recorder.setOutputFile(path);
		try {
			recorder.prepare();
			recorder.start();
		} catch (IOException | RuntimeException e) {
			recorder.release();
			throw e;
		}
		mediaRecorder = recorder;
	}

	public void stopRecording() {
		MediaRecorder recorder = mediaRecorder;
		if (recorder == null) {
			throw new IllegalStateException("not recording");
		}
		mediaRecorder = null;
		try {
			recorder.stop();
		} finally {
			recorder.release();
			new Thread(new Runnable() {
				@Override
				public void run() {
					AACRecorderCallbacks callbacks = listener;
					if (callbacks != null) {
						callbacks.encodingFinished();
					}
				}
			}, "AACRecorder").start();
		}
	}

	public void setListener(AACRecorderCallbacks listener) {
		this.listener = listener;
	}
}
