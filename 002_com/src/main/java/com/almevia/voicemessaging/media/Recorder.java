/*
 * Records audio to an AAC file through an AACRecorder and reports the start and the stop to a
 * RecorderListener. A caller builds it with newInstance, then calls startRecording and later
 * stopRecording. The Context passed to newInstance must be an Activity, because the
 * end-of-encoding callback is posted with runOnUiThread. stopRecording keeps any failure text in
 * stopRecordingMessage, and the encodingFinished callback later hands that text to
 * onStopRecording; the isRecording flag follows those two calls.
 */
package com.almevia.voicemessaging.media;

import android.app.Activity;
import android.content.Context;

import com.aacenc.AACRecorder;
import com.utils.FileUtils;

import java.io.File;

public class Recorder {
	
	private Context context;
	private AACRecorder aacRecorder;
	private RecorderListener recorderListener;
	private boolean isRecording;
	private boolean isAlreadyRunOnStopRecordingCallback;
	/**
	 * Null after a stop that succeeded; otherwise it holds the exception message from the failed
	 * stop.
	 */
	private String stopRecordingMessage = null;
	
	public static Recorder newInstance(Context context, RecorderListener recorderListener) {
		Recorder recorder = new Recorder();
		recorder.context = context;
		recorder.recorderListener = recorderListener;
		return recorder;
	}
	
	public static String getRecordFilePath(Context context, String expandedString) {
		String outputFile = new File(context.getFilesDir(), getRecordFileName(context, expandedString)).getAbsolutePath();
		return outputFile;
	}
	
	public static String getRecordFileName(Context context, String expandedString) {
		// The name is fixed, so every context and expandedString give the same file, and a new
		// recording replaces the previous one.
		String fileName = "record.aac";
		return fileName;
	}
	
	public void setup(String audioPath) {
		FileUtils.deleteFile(audioPath);
		aacRecorder = new AACRecorder();
	}
	
	public void startRecording(String audioPath) {
		try {
			Runtime.getRuntime().gc();
			// A fresh recorder is built on each start, replacing any recorder made by setup.
			aacRecorder = new AACRecorder();
			aacRecorder.startRecording(audioPath);
			// The callback is attached only after startRecording has returned on the new recorder.
			aacRecorder.setListener(new AACRecorder.AACRecorderCallbacks() {
				
				@Override
				public void encodingFinished() {
					((Activity)context).runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							recorderListener.onStopRecording(stopRecordingMessage);
						}
					});
				}
			});
			setRecording(true);
			recorderListener.onStartRecording();
		} catch (Exception e) {
			e.printStackTrace();
			// On a failed start the listener gets onStopRecording with the exception message
			// instead of onStartRecording, and the recorder is dropped so stopRecording skips it.
			recorderListener.onStopRecording(e.getMessage());
			aacRecorder = null;
		}
	}
	
	public void stopRecording() {
		if (aacRecorder != null) {
			isAlreadyRunOnStopRecordingCallback = false;
			try {
				aacRecorder.stopRecording();
				isAlreadyRunOnStopRecordingCallback = true;
				stopRecordingMessage = null;
			} catch (Exception e) {
				if (!isAlreadyRunOnStopRecordingCallback) {
					e.printStackTrace();
					stopRecordingMessage = e.getMessage();
				}
			}
		}
		// Reached even when no recorder exists, so the flag is false after every stop.
		aacRecorder = null;
		setRecording(false);
	}
	
	public interface RecorderListener{
		public void onStartRecording();
		public void onStopRecording(String message);
	}
	
	public boolean isRecording() {
		return isRecording;
	}

	public void setRecording(boolean isRecording) {
		this.isRecording = isRecording;
	}
	
}
