/*
 * Plays short voice clips from a raw resource or a local file, and for files switches between
 * loudspeaker and earpiece with the proximity sensor. play(String) creates the players. The inner
 * Player task prepares them on one file descriptor, and onPostExecute then keeps the screen on and
 * registers the sensor. The sensor listener hands the playback position from one player to the
 * other and dims the display near the ear. stop and pause release both players, unregister the
 * sensor and restore the speaker state and audio mode saved in static fields.
 */
package com.almevia.voicemessaging.media;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;

import com.almevia.voicemessaging.R;

import common.utils.CommonUtilities;
import common.utils.PopupUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class AudioPlayer {
	private Context context;
	private MediaPlayer mediaPlayer;
	private MediaPlayer mediaPlayerForEarpiece;
	private boolean isUseProximitySensor = true;

	private AudioManager audioManager;

	private SensorManager sensorManager;

	private Sensor proximitySensor;
	private boolean isProximityRangeChanging = false;
	private boolean isProximityInRange = false;
	private boolean useSpeaker = true;
	
	private Dialog dimDisplayDialog;
	
	/**
	 * Listener given to newInstance and used by file playback; resource playback reports to the
	 * listener passed to play instead.
	 */
	private AudioPlayerListener audioPlayerListener;
	
	/**
	 * Millisecond position handed from one player to the other when routing switches; reset to 0
	 * whenever the sensor is started.
	 */
	private int currentPosition = 0;
	
	private boolean hasAlreadyChanged = true;
	
	/**
	 * Stream type for players created from raw resources; being public and static, a change
	 * applies to every instance.
	 */
	public static int currentStream = AudioManager.STREAM_MUSIC;
	
	/**
	 * Speaker state and audio mode saved by storeDefaultSetting and written back by
	 * setDefaultSetting; being static, the latest newInstance call sets the values that all
	 * instances restore.
	 */
	private static boolean isSpeakerPhoneOn;
	
	private static int oldAudioMode;
	
	/**
	 * Thread that builds the resource player; being static, a new resource play call on any
	 * instance interrupts the one still pending.
	 */
	private static Thread setUpMediaPlayerThread;
	
	public static interface AudioPlayerListener {
		void onStartPlaying(MediaPlayer mediaPlayer);
		void onStopPlaying();
	}

	/**
	 * The sensor and dim dialog are set up only when proximity use is requested, and the current
	 * speaker state and mode are saved here, before any playback changes them.
	 */
	public static AudioPlayer newInstance(Context context, boolean isUseProximitySensor, AudioPlayerListener audioPlayerListener) {
		AudioPlayer audioPlayer = new AudioPlayer();
		audioPlayer.context = context;
		audioPlayer.audioPlayerListener = audioPlayerListener;
		audioPlayer.isUseProximitySensor = isUseProximitySensor;
		if(audioPlayer.isUseProximitySensor()) {
			audioPlayer.initSensor(context);
		}

		audioPlayer.audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		
		audioPlayer.storeDefaultSetting();
		return audioPlayer;
	}

	/**
	 * isProximityRangeChanging is raised only when a reading flips isProximityInRange, so repeated
	 * readings on the same side change nothing.
	 */
	private SensorEventListener proximitySensorEventListener = new SensorEventListener() {
		public void onSensorChanged(SensorEvent event) {
			try {
				PopupUtils.showDebugLog("Sensor Change", ""+event.sensor.getType());
				if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
					// hardware that only supports FAR and NEAR reports either 0 or the maximum range
					float distance = event.values[0];
		            // Example: with a maximum range of 5.0, a reading of 0 counts as near and a
		            // reading of 5.0 counts as far.
		            if (distance < proximitySensor.getMaximumRange()) {
		                // Near.
		            	if(!isProximityInRange) {
		            		isProximityRangeChanging  = true;
		            	}
		                isProximityInRange = true;
		            } else {
		                // Far.
		            	if(isProximityInRange) {
		            		isProximityRangeChanging = true;
		            	}
		                isProximityInRange = false;
		            }
		            
		            if(isProximityRangeChanging) {
		            	
		            	isProximityRangeChanging = false;
		            	
			            if(isProximityInRange) {
			                // use earpiece
			            	dimDisplay();
							
			            	useSpeaker = false;
			            }
			            else {
			                // use speaker
			            	undimDisplay();
							
			            	useSpeaker = true;
			            }
			
						if (audioManager != null) {
							
							hasAlreadyChanged = false;
							
							if(useSpeaker != audioManager.isSpeakerphoneOn()) {
								audioManager.setSpeakerphoneOn(useSpeaker);
							}
							
							if (useSpeaker) {
								// The switch runs only when the audio mode does not already match,
								// so playback is not restarted for a state that is already in
								// place.
								if(audioManager.getMode() != AudioManager.MODE_NORMAL) {
									
	 								audioManager.setMode (AudioManager.MODE_NORMAL);
	 								
	 								
	 								if(mediaPlayerForEarpiece != null && mediaPlayerForEarpiece.isPlaying()) {
										mediaPlayerForEarpiece.pause();
										currentPosition = mediaPlayerForEarpiece.getCurrentPosition();
									}
									// The speaker player resumes from the position the earpiece
									// player reached, so the clip continues rather than
									// restarting.
									mediaPlayer.seekTo(currentPosition);
									mediaPlayer.start();
									hasAlreadyChanged = true;
								}
							} else {
								if(audioManager.getMode() != AudioManager.MODE_IN_CALL) {
									audioManager.setMode (AudioManager.MODE_IN_CALL);
	
									if(mediaPlayer != null && mediaPlayer.isPlaying()) {
										mediaPlayer.pause();
										currentPosition = mediaPlayer.getCurrentPosition();
									}
									// The earpiece player, on the voice-call stream, continues
									// from the position the speaker player reached.
									mediaPlayerForEarpiece.seekTo(currentPosition);
									mediaPlayerForEarpiece.start();
									
									hasAlreadyChanged = true;
								}
							}
						}
		            }
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};
	
	
	/**
	 * True for A2DP, SCO or a wired headset; in that case play(String) creates no earpiece player
	 * and startProximitySensor does not register.
	 */
	public static boolean isConnectedToWiredHeadsetOrBluetoothMediaDevice(AudioManager audioManager) {
	    return audioManager.isBluetoothA2dpOn() || audioManager.isBluetoothScoOn() || audioManager.isWiredHeadsetOn(); 
	}
	
	/**
	 * Only RINGER_MODE_NORMAL yields true; silent, vibrate and any other value yield false.
	 */
	public static boolean isRingerModeNormal(AudioManager audioManager) {
		boolean isNormal = false;
		switch (audioManager.getRingerMode()) {
			case AudioManager.RINGER_MODE_SILENT:
				isNormal = false;
				break;
		    case AudioManager.RINGER_MODE_VIBRATE:
			   isNormal = false;
			   break;
		    case AudioManager.RINGER_MODE_NORMAL:
			   isNormal = true;
			   break;
		}
	    return isNormal; 
	}
	
	
	/**
	 * The dim dialog is created even when the device has no proximity sensor; startProximitySensor
	 * then skips registration.
	 */
	private void initSensor(Context context) {
		dimDisplayDialog = PopupUtils.createDialogFullscreenAndTransparent(context, R.layout.dialog_dim_display);
		
		sensorManager = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);
		if (sensorManager != null) {
			proximitySensor = sensorManager
					.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		}

		if (proximitySensor == null) {
			PopupUtils.showDebugLog("justtest", "No Proximity Sensor!");
		}
	}

	/**
	 * Resets the routing state so each session starts on the speaker. It then listens only when no
	 * headset is attached, a sensor exists and proximity use is enabled.
	 */
	public void startProximitySensor() {
		PopupUtils.showDebugLog("start proximity", "start");
		
		isProximityRangeChanging = false;
		isProximityInRange = false;
		useSpeaker = true;
		
		hasAlreadyChanged = true;
		currentPosition = 0;
		
		if(!isConnectedToWiredHeadsetOrBluetoothMediaDevice(audioManager)  && sensorManager != null && proximitySensor != null
				&& isUseProximitySensor) {
			sensorManager.registerListener(proximitySensorEventListener, proximitySensor,
					SensorManager.SENSOR_DELAY_NORMAL);
			PopupUtils.showDebugLog("register sensor", "RES");
		}
	}

	/**
	 * Runs through stop and pause at the end of every session. The saved speaker state and mode
	 * are restored even when the listener was never registered.
	 */
	public void stopProximitySensor() {
			try {
				PopupUtils.showDebugLog("Stop proximity", "stop");
				
				setDefaultSetting();
				undimDisplay();
				
				if (proximitySensorEventListener != null
						&& sensorManager != null) {
					sensorManager.unregisterListener(proximitySensorEventListener);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
	}
	
	public void setDefaultSetting() {
		if(audioManager != null) {
			PopupUtils.showDebugLog("Set default proximity setting", "default");
			PopupUtils.showDebugLog("is speaker on", ""+isSpeakerPhoneOn);
			audioManager.setSpeakerphoneOn(isSpeakerPhoneOn);
			
			PopupUtils.showDebugLog("mode", ""+oldAudioMode);
			audioManager.setMode(oldAudioMode);
		}
	}
	
	public void storeDefaultSetting() {
		if(audioManager != null) {
			isSpeakerPhoneOn = audioManager.isSpeakerphoneOn();
			oldAudioMode = audioManager.getMode();
		}
	}
	
	public void undimDisplay() {
		if(dimDisplayDialog != null && dimDisplayDialog.isShowing()) {
			dimDisplayDialog.dismiss();
		}
	}

	public void dimDisplay() {
		if(dimDisplayDialog != null && !dimDisplayDialog.isShowing()) {
			dimDisplayDialog.show();
		}
	}

	/**
	 * Has effect only when the context is an Activity; with other contexts the window flags stay
	 * as they are, and exceptions are swallowed.
	 */
	public void clearKeepScreenOnFlag() {
		try {
			if(this.context instanceof Activity) {
				Activity currActivity = (Activity)this.context;
				if(currActivity != null) {
					currActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
			}
		} catch (Exception ex) {
			
		}
	}
	
	public void setKeepScreenOnFlag() {
		try {
			if(this.context instanceof Activity) {
				Activity currActivity = (Activity)this.context;
				if(currActivity != null) {
					WindowManager.LayoutParams winParams = currActivity.getWindow()
							.getAttributes();
					winParams.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
					currActivity.getWindow().setAttributes(winParams);
				}
			}
		} catch (Exception ex) {
			
		}
	}

	/**
	 * Plays a raw resource only while the ringer is normal; in silent or vibrate mode the listener
	 * hears onStopPlaying at once. This path uses neither the proximity sensor nor the earpiece
	 * player.
	 */
	public void play(final Context context, final int audioRes, final AudioPlayerListener audioListener) {
		
		if(isRingerModeNormal(audioManager)) {
			// release
			try {
				if(mediaPlayer != null) {
					mediaPlayer.release();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			
			// Puts back the saved speaker state and mode before the new clip starts.
			setDefaultSetting();
			
			try {
				// A setup thread left pending by an earlier call is interrupted and dropped, so
				// only the newest request is tracked.
				if(setUpMediaPlayerThread != null) {
					setUpMediaPlayerThread.interrupt();
					setUpMediaPlayerThread = null;
				}
			} catch (Exception ex) {
				
			}
			
			setUpMediaPlayerThread = new Thread(new Runnable() {
				@Override
				public void run() {
					// Create
					if(audioRes != 0) {
						mediaPlayer = MediaPlayer.create(context, audioRes);
					}
					else {
						// An audioRes of 0 plays nothing and triggers a vibration; playback then ends
						// at once, on the main thread as a completion would.
						CommonUtilities.forceVibratime(context, 1);
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								stop();
								
								if(audioListener != null) {
									audioListener.onStopPlaying();
								}
							}
						});
						return;
					}

					// On completion, stop releases the player and clears the screen flag. The
					// caller's listener is then told, not the one given to newInstance.
					mediaPlayer.setAudioStreamType(currentStream); 
					mediaPlayer.start();
					
					// on complete
					mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							stop();
							
							if(audioListener != null) {
								audioListener.onStopPlaying();
							}
						}
					});
				}
			});
			setUpMediaPlayerThread.start();
			
		} else {
			if(audioListener != null) {
				audioListener.onStopPlaying();
			}
		}
	}
	
	// Prepares and starts playback of a local audio file off the UI thread.
	class Player extends AsyncTask<String, Void, Boolean> 
	{
		/**
		 * strings[0] is a file path, and both players read from the same descriptor. It is closed
		 * in finally, after both prepare calls. Any exception makes the result false.
		 */
		@Override
		protected Boolean doInBackground(String... strings) 
		{
			Boolean prepared;
			FileInputStream fis= null;
		    try 
		    {
		    	fis = new FileInputStream(new File(strings[0]));
		    	
				// The earpiece player is prepared on the voice-call stream but not started here;
				// the sensor listener starts it when the phone comes near.
				if(!isConnectedToWiredHeadsetOrBluetoothMediaDevice(audioManager)) {
					if(mediaPlayerForEarpiece != null) {
						mediaPlayerForEarpiece.setDataSource(fis.getFD());
						mediaPlayerForEarpiece.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
						mediaPlayerForEarpiece.prepare();
						
						mediaPlayerForEarpiece.setOnCompletionListener(new OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								
								// Each completion listener detaches the other player's listener
								// before calling stop, so the end of playback on either player
								// reports onStopPlaying once.
								if(mediaPlayer != null) {
									mediaPlayer.setOnCompletionListener(null);
								}
								
								stop();
								
								if(audioPlayerListener != null) {
									audioPlayerListener.onStopPlaying();
								}
							}
						});
					}
				}

				mediaPlayer.setDataSource(fis.getFD());
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				
				mediaPlayer.prepare();
				mediaPlayer.start();
				
				// The start callback needs an Activity to reach the UI thread. With another
				// context the cast throws, the callback is skipped and playback continues.
				try {
					((Activity)context).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if(audioPlayerListener != null) {
								audioPlayerListener.onStartPlaying(mediaPlayer);
							}
						}
					});
				} catch (Exception ex) {
					ex.printStackTrace();
				}
		    	
		    	prepared = true;
		
		    	
		    	// on complete
				mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						PopupUtils.showDebugLog("on complete listener", "on complete");
						
						if(mediaPlayerForEarpiece != null) {
							mediaPlayerForEarpiece.setOnCompletionListener(null);
						}
						
						stop();
						
						if(audioPlayerListener != null) {
							PopupUtils.showDebugLog("on stop playing", "stoppppp");
							audioPlayerListener.onStopPlaying();
						}
					}
				});
		    }
		    catch (IllegalArgumentException e) 
		    {
		    	prepared = false;
		    	e.printStackTrace();
		    } 
		    catch (SecurityException e) 
		    {
		    	prepared = false;
		    	e.printStackTrace();
		    } 
		    catch (IllegalStateException e) 
		    {
		    	prepared = false;
		    	e.printStackTrace();
		    } 
		    catch (IOException e) 
		    {
		    	prepared = false;
		    	e.printStackTrace();
		    } catch (Exception ex) {
		    	prepared = false;
		    	ex.printStackTrace();
			} finally 
			{
		    	if(fis != null)
		    	{
		    		try 
		    		{
		    			fis.close();
					} 
		    		catch (IOException e) 
					{
					}
		    	}
			}
		    
		    return prepared;
		}

		@Override
		protected void onPostExecute(Boolean isPrepared) 
		{
			super.onPostExecute(isPrepared);
			PopupUtils.showDebugLog("is prepare", ""+isPrepared);
			
			// The screen is kept on and the sensor registered only after preparation succeeds. On
			// failure, both players are released and the listener hears onStopPlaying.
			if(isPrepared)
			{
				setKeepScreenOnFlag();
				
				startProximitySensor();
			}
			else {
				stop();
				
				if(audioPlayerListener != null) {
					audioPlayerListener.onStopPlaying();
				}
			}
		}
		
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
		}

	}
	
	/**
	 * Releases any previous players and restores the saved audio settings. A non-empty path then
	 * starts the Player task; a null or empty path ends here with no callback.
	 */
	public void play(String audioURI) {
		// release
		try {
			if(mediaPlayer != null) {
				mediaPlayer.release();
			}
			
			if(mediaPlayerForEarpiece != null) {
				mediaPlayerForEarpiece.release();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		setDefaultSetting();
		
		if(audioURI != null && audioURI.length() > 0) {
			mediaPlayer = new MediaPlayer();

			// Both branches set MODE_NORMAL and differ only in whether the earpiece player exists,
			// which Player checks before preparing it.
			if(isConnectedToWiredHeadsetOrBluetoothMediaDevice(audioManager)) {
				audioManager.setMode (AudioManager.MODE_NORMAL);
			}
			else {
				mediaPlayerForEarpiece = new MediaPlayer();
 				
 				audioManager.setMode (AudioManager.MODE_NORMAL);
			}
			
			new Player().execute(audioURI);
		}
	}

	/**
	 * Like stop, this resets and releases both players and ends the session, so the next play
	 * starts a new session from the beginning.
	 */
	public void pause() {
		
		try {
			if(mediaPlayer != null) {
				if(mediaPlayer.isPlaying()) {
					mediaPlayer.pause();
				}
				
				mediaPlayer.reset();
				mediaPlayer.release();
			}
			
			if(mediaPlayerForEarpiece != null) {
				if(mediaPlayerForEarpiece.isPlaying()) {
					mediaPlayerForEarpiece.pause();
				}
				
				mediaPlayerForEarpiece.reset();
				mediaPlayerForEarpiece.release();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			stopProximitySensor();
			
			clearKeepScreenOnFlag();
			
			mediaPlayer = null;
			mediaPlayerForEarpiece = null;
		}
	}

	/**
	 * Calls after the players are gone find null fields and only repeat the sensor, settings and
	 * screen-flag cleanup in finally.
	 */
	public void stop() {
		try {
			if(mediaPlayer != null) {
				if(mediaPlayer.isPlaying()) {
					mediaPlayer.stop();
				}
				
				mediaPlayer.release();
			}
			
			if(mediaPlayerForEarpiece != null) {
				if(mediaPlayerForEarpiece.isPlaying()) {
					mediaPlayerForEarpiece.stop();
				}
				
				mediaPlayerForEarpiece.release();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			stopProximitySensor();
			
			clearKeepScreenOnFlag();
			
			mediaPlayer = null;
			mediaPlayerForEarpiece = null;
		}
	}
	
	public boolean isUseProximitySensor() {
		return isUseProximitySensor;
	}
	
	public void setUseProximitySensor(boolean isUseProximitySensor) {
		this.isUseProximitySensor = isUseProximitySensor;
	}
	
	/**
	 * Reflects the speaker player only; while the earpiece player plays, the speaker player is
	 * paused and this returns false.
	 */
	public boolean isPlaying(){
		return this.mediaPlayer != null && this.mediaPlayer.isPlaying(); 
	}
}
