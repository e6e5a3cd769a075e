/*
 * Records microphone audio as AAC in an MPEG-4 container and reports start and stop through a
 * RecorderListener. startRecording calls setup only when no MediaRecorder exists, then prepares
 * and starts it; a failure releases it and reports the message. stopRecording stops, releases and
 * reports once, then clears the recorder and the recording flag on every path, so the next start
 * builds a fresh one.
 */
package com.almevia.voicemessaging.media;

import android.content.Context;
import android.media.MediaRecorder;

import common.utils.FileUtils;

import java.io.File;
import java.io.IOException;

public class Recorder {
	private MediaRecorder mediaRecorder;
	private boolean isRecording;
	private Context context;
	private RecorderListener recorderListener;
	
	public static Recorder newInstance(Context context, RecorderListener recorderListener) {
		Recorder recorder =  new Recorder();
		recorder.context = context;
		recorder.recorderListener = recorderListener;
		
		return recorder;
	}
	
	/**
	 * For example, expandedString "42" gives <filesDir>/record42.aac, and the Tizen variant gives
	 * <filesDir>/recordTizen42.amr.
	 */
	public static String getRecordFilePath(Context context, String expandedString) {
		return new File(context.getFilesDir(), getRecordFileName(context, expandedString)).getAbsolutePath();
	}
	
	public static String getRecordFilePathForTizen(Context context, String expandedString) {
		return new File(context.getFilesDir(), getRecordFileNameForTizen(context, expandedString)).getAbsolutePath();
	}

	public static String getRecordFileName(Context context, String expandedString) {
		return new StringBuilder("record").append(expandedString).append(".aac").toString();
	}
	
	public static String getRecordFileNameForTizen(Context context, String expandedString) {
		return new StringBuilder("recordTizen").append(expandedString).append(".amr").toString();
	}	
	
    public void setup(String audioPath) {
    	// Clears any file left at the path before the new recorder writes to it.
    	FileUtils.deleteFile(audioPath);
    	
    	mediaRecorder = new MediaRecorder();
        // MediaRecorder needs the audio source before the output format and the format before the
        // encoder; calls out of this order throw IllegalStateException.
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
    	
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
    	mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
    	
    	mediaRecorder.setAudioChannels(1);
        mediaRecorder.setAudioEncodingBitRate(16000);
        mediaRecorder.setAudioSamplingRate(11025);
    	
        mediaRecorder.setOutputFile(audioPath);
    }
    
    public void startRecording(String audioPath) {
    	if (mediaRecorder == null) {
    		setup(audioPath);    		
    	}
    	
    	if (mediaRecorder != null) {
	        try {
	        	// prepare must run before start; either can throw, and the flag and
	        	// onStartRecording are reached only when both succeed.
	        	mediaRecorder.prepare();
	        	mediaRecorder.start();
	        	
	        	setRecording(true);
	        	recorderListener.onStartRecording();
	        	
	        } catch (IllegalStateException e) {
	        	e.printStackTrace();
	        	
	        	// Releases the native recorder and nulls the field so the next startRecording runs
	        	// setup again.
	        	mediaRecorder.release();
	        	recorderListener.onStopRecording(e.getMessage());
	        	mediaRecorder = null;
	        	
	        } catch (IOException e) {
	            e.printStackTrace();
	        	
	        	mediaRecorder.release();
	        	recorderListener.onStopRecording(e.getMessage());	        	
	        	mediaRecorder = null;
	        }
    	}        
    }
    
    public void stopRecording() {

    	if (mediaRecorder != null) {
    		// Set only after stop and release succeed, so if onStopRecording(null) itself throws,
    		// the catch blocks neither release again nor send a second callback.
    		boolean isAlreadyRunOnStopRecordingCallback = false;
    		try {
	            // stop throws a RuntimeException when no valid audio was captured, for example
	            // right after start.
	            mediaRecorder.stop(); 
	            mediaRecorder.release(); 
	            
	            isAlreadyRunOnStopRecordingCallback = true;
	            
	            recorderListener.onStopRecording(null);
	            
	        } catch (IllegalStateException e) {
	        	if (!isAlreadyRunOnStopRecordingCallback) {
	        		e.printStackTrace();
	        		// A failed stop still gives back the native recorder and the microphone.
	        		mediaRecorder.release();
	        		
	        		recorderListener.onStopRecording(e.getMessage());
	        	}           	
	        	          
	        } catch (RuntimeException e) {
	        	if (!isAlreadyRunOnStopRecordingCallback) {
	        		e.printStackTrace();
	        		mediaRecorder.release();
	        		
	        		recorderListener.onStopRecording(e.getMessage());
	        	}        	
	        }
    	}
    	
    	mediaRecorder = null;
    	setRecording(false);
    }
    
    public boolean isRecording() {
        return isRecording;
    }
    
    public void setRecording(boolean isRecording) {
    	this.isRecording = isRecording;
    }
    
    public static interface RecorderListener {
    	void onStartRecording();
    	/**
    	 * errorMessage is null on a normal stop and the exception message on a failed start or
    	 * stop.
    	 */
    	void onStopRecording(String errorMessage);
    }
}
