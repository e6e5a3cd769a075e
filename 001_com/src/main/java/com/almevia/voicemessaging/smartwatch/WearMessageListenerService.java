/*
 * Relays text between the phone and Android Wear nodes over the Wearable message API on the
 * "/message" path. Outgoing text is queued in a shared static list and sent one item at a time on
 * background threads, and each item stays at the head until its send finishes. A failed or
 * disconnected attempt marks the head for resending and reconnects the client, and onConnected
 * resumes the queue. Incoming messages on the same path are decoded and handed to the provider
 * with this service as context.
 */
package com.almevia.voicemessaging.smartwatch;

import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;

import common.utils.PopupUtils;
import common.utils.StringUtils;

import java.util.ArrayList;

public class WearMessageListenerService extends WearableListenerService
		implements MessageApi.MessageListener,
		GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener{
	private static final String WEAR_MESSAGE_PATH = "/message";
	public static final String BROADCAST_RECEIVER = "com.almevia.voicemessaging.smartwatch.WearMessageListenerService.receiver";
	public static final String BROADCAST_GET_ACTION = "com.almevia.voicemessaging.smartwatch.WearMessageListenerService.action";

	private static GoogleApiClient mApiClient;
	/**
	 * Queue of outgoing texts, where index 0 is the one in flight; it is removed only after a send
	 * completes.
	 */
	public static ArrayList<String> sendingMessage = new ArrayList<String>();
	/**
	 * True while a send chain is running, so new messages are only appended instead of starting
	 * another chain.
	 */
	public static boolean isSendingMessage = false;
	/**
	 * Set together with resendPath when a send cannot complete, so that onConnected retries the
	 * head on the same path.
	 */
	public static boolean shouldResend = false;
	private static boolean isPeerDisconnected = false;
	
	private static Thread sendMessageThread = null;
	
	private static String resendPath = "";
	/**
	 * Sends one text on a new thread, and on success sends the next queued text on a further
	 * thread until the queue is empty.
	 */
	private static void sendMessage( final String path, final String text ) {
		if (!isPeerDisconnected
				&& !StringUtils.isStringEmpty(path)
				&& !StringUtils.isStringEmpty(text)) {
			isSendingMessage = true;
		sendMessageThread = new Thread( new Runnable() {
			
				@Override
				public void run() {
					try {
						// When the client is not connected, the resend is recorded and a
						// connection is started; the text goes out again from onConnected.
						if (!mApiClient.isConnected()) {
							PopupUtils.showDebugLog("justtest", "---resend");
							shouldResend = true;
							resendPath = path;
							mApiClient.connect();
						}
						else {
							NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes( mApiClient ).await();
							// The same bytes go to every connected node; with no node the loop is
							// empty, but the head is still removed.
							for ( Node node : nodes.getNodes() ) {
									PopupUtils.showDebugLog("justtest", "node:" +node  + " apiclient: " + mApiClient.isConnected());
									Wearable.MessageApi.sendMessage(mApiClient, node.getId(), path, text.getBytes()).await();
							}
							PopupUtils.showDebugLog("justtest", "---- send message");
							
							if (sendingMessage.size() > 0) {
								sendingMessage.remove(0);
							}
							if (sendingMessage.size() > 0) {
								sendMessage(path, sendingMessage.get(0));
								
							}
							else {
								isSendingMessage = false;
							}
						}
					} catch (Exception e) {
						PopupUtils.showDebugLog("justtest", "---resend");
						shouldResend = true;
						resendPath = path;
						mApiClient.connect();
					}
				}
			});
		sendMessageThread.start();
		}
		else {
			// The queue is kept, so the next sendMessageToWatch call tries the old head again
			// first.
			PopupUtils.showDebugLog("disconnect with android wear", "disconnect" );
			isSendingMessage = false;
		}
	}
	public static void sendMessageToWatch( String message ) {
		try {
			sendingMessage.add(message);
			if (!isSendingMessage) {
				// Sends the head rather than the new message, because older unsent texts stay
				// queued ahead of it.
				sendMessage(WEAR_MESSAGE_PATH, sendingMessage.get(0));
			}
		} catch (Exception s) {
			s.printStackTrace();
		}
	}
	private void initGoogleApiClient() {
		mApiClient = new GoogleApiClient.Builder( getApplicationContext() )
										.addApi( Wearable.API )
										.addConnectionCallbacks(this)
										.addOnConnectionFailedListener(this)
										.build();
		
		isPeerDisconnected = false;
		// The listener keeps isPeerDisconnected current, so sendMessage starts no thread while the
		// watch is away.
		Wearable.NodeApi.addListener(mApiClient, new NodeApi.NodeListener() {
			
			@Override
			public void onPeerDisconnected(Node peer) {
				PopupUtils.showDebugLog("justtest", "onPeerDisconnected");
				
				isPeerDisconnected = true;
			}
			
			@Override
			public void onPeerConnected(Node peer) {
				PopupUtils.showDebugLog("justtest", "onPeerConnected");
				
				isPeerDisconnected = false;
			}
		});
		if( mApiClient != null && !( mApiClient.isConnected() || mApiClient.isConnecting() ) )
			mApiClient.connect();
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		initGoogleApiClient();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();

		mApiClient.disconnect();
	}
	
	@Override
	public void onMessageReceived( final MessageEvent messageEvent ) {
		// Only the shared path is handled; the bytes are decoded with the platform default
		// charset.
		if( messageEvent.getPath().equalsIgnoreCase( WEAR_MESSAGE_PATH ) ) {
			AndroidWearSmartWatchProvider.doActionAndSendMessage(new String(messageEvent.getData()), this, BROADCAST_GET_ACTION);
		}
	}

	@Override
	public void onConnected( Bundle connectionHint ) {
		if (shouldResend) {
			// The flag is cleared before resending, so each recorded failure triggers one retry.
			shouldResend = false;
			if (sendingMessage != null && sendingMessage.size() > 0) {
				sendMessage(resendPath, sendingMessage.get(0));
			}
		}
	}
	
	@Override
	public void onConnectionSuspended( int cause ) {
		PopupUtils.showDebugLog("justtest", "onConnectionSuspended:" + cause);
	}
	
	@Override
	public void onConnectionFailed( ConnectionResult connectionResult ) {
		PopupUtils.showDebugLog("justtest", "onConnectionFailed:" + connectionResult);
	}
}
