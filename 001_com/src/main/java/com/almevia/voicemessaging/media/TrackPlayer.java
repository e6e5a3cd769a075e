/*
 * Plays a raw resource as 11025 Hz mono 16-bit PCM through one streaming AudioTrack built in the
 * constructor and shared by every Play task. playSound runs a Play task: onStartPlaying on the UI
 * thread, then the resource is copied to the track in 512-byte chunks on a background thread, then
 * onStopPlaying back on the UI thread.
 */
package com.almevia.voicemessaging.media;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;

public class TrackPlayer {
	
	private AudioTrack mAudioTrack;
	private Context context;
	
	public TrackPlayer(Context context) {
		this.context = context;
		
		int minBufferSize = AudioTrack.getMinBufferSize(11025,
		        AudioFormat.CHANNEL_CONFIGURATION_MONO,
		        AudioFormat.ENCODING_PCM_16BIT);

		mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 11025,
				AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT,
		        minBufferSize, AudioTrack.MODE_STREAM);
	}
	
	public void playSound(int resID, TrackPlayerListener trackPlayerListener) {
		new Play(trackPlayerListener).execute(resID);
	}

	public interface TrackPlayerListener {
		void onStartPlaying();
		void onStopPlaying();
	}
	
	public class Play extends AsyncTask<Integer, Void, Void> {
		TrackPlayerListener listener;
		
		public Play(TrackPlayerListener listener) {
			this.listener = listener;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			listener.onStartPlaying();
		}
		
		@Override
		protected Void doInBackground(Integer... params) {
			mAudioTrack.play();
			
		    byte[] buffer= new byte[512];
		    int read;
		    
		    // Bytes go to the track unchanged, so the resource must hold headerless PCM in the
		    // track's format.
		    InputStream inputStream = context.getResources().openRawResource(params[0]);	    
		    
		    try {
		        // In stream mode write blocks until the chunk is queued, so the loop runs at about
		        // playback speed.
		        while( (read=inputStream.read(buffer)) != -1 )
		            mAudioTrack.write(buffer, 0, read);
		    } catch (IOException e) {
				e.printStackTrace();
			}
		    
		    try {
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			listener.onStopPlaying();
		}	
	}	
}
