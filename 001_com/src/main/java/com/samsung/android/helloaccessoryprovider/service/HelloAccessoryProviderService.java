/*
 * Runs a Samsung Accessory SDK service that exchanges byte messages with a Tizen watch on channel
 * 104. Service connection requests are accepted, and successful sockets are stored in a map keyed
 * by a small connection id. Whichever connection last received data becomes the static handler
 * that sendMessageToWatch writes to from a background thread, and the received text is passed to
 * TizenSmartWatchProvider. When a send fails, a broadcast to this service's own receiver starts a
 * new peer-agent search, and the search response requests a fresh service connection.
 */
package com.samsung.android.helloaccessoryprovider.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.almevia.voicemessaging.gcm.GcmManager;
import com.almevia.voicemessaging.smartwatch.TizenSmartWatchProvider;
import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.accessory.SA;
import com.samsung.android.sdk.accessory.SAAgent;
import com.samsung.android.sdk.accessory.SAAuthenticationToken;
import com.samsung.android.sdk.accessory.SAPeerAgent;
import com.samsung.android.sdk.accessory.SASocket;

import common.utils.PopupUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.HashMap;

import javax.security.cert.X509Certificate;

public class HelloAccessoryProviderService extends SAAgent {
	public static final String TAG = "HelloAccessoryProviderService";
	public static final String BROADCAST_RECEIVER = "com.samsung.android.helloaccessoryprovider.broadcast.receiver";
	public static final String BROADCAST_GET_ACTION = "com.samsung.android.helloaccessoryprovider.service.action";

	public static final int HELLOACCESSORY_CHANNEL_ID = 104;
	private static final Class<HelloAccessoryProviderConnection> SOCKET_CLASS = HelloAccessoryProviderConnection.class;
	private final IBinder mBinder = new LocalBinder();
	/**
	 * Connection that last received data from the watch; it is null until then, and
	 * sendMessageToWatch does nothing while it is null.
	 */
	private static HelloAccessoryProviderConnection uHandler;
	public Boolean isAuthentication = false;
	public Context mContext = null;
	public static final int SERVICE_CONNECTION_RESULT_OK = 0;
	HashMap<Integer, HelloAccessoryProviderConnection> mConnectionsMap = null;

	public HelloAccessoryProviderService() {
		super(TAG, SOCKET_CLASS);
	}

	public static HelloAccessoryProviderConnection getHandler() {
		return uHandler;
	}

	/**
	 * Blocks a second peer search until onFindPeerAgentResponse reports on the first one.
	 */
	private boolean isFindingPeerAgents = false;
	
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if (!isFindingPeerAgents) {
				PopupUtils.showDebugLog("justtest", "From watch: find new peer");
				
				isFindingPeerAgents = true;
				findPeerAgents();
			}
		}
	};
	@Override
	public void onCreate() {
		super.onCreate();
		// The receiver is registered only after the SDK initializes; on an unsupported device the
		// service keeps running without it, while any other failure stops the service.
		SA mAccessory = new SA();
		try {
			mAccessory.initialize(this);
			registerReceiver(broadcastReceiver, new IntentFilter(BROADCAST_RECEIVER));
			
		} catch (SsdkUnsupportedException e) {
		} catch (Exception e1) {
			e1.printStackTrace();
			/*
			 * Your application can not use Samsung Accessory SDK. Your
			 * application should work smoothly without using this SDK, or you
			 * may want to notify user and close your application gracefully
			 * (release resources, stop Service threads, close UI threads, etc.)
			 */
			stopSelf();
		}
	}

	public static void sendMessageToWatch( Context context, String text ) {
		sendMessageToWatch(context, text.getBytes());
	}
	private static Thread sendMessageThread = null;
	/**
	 * Writes on a new thread so the caller does not wait on socket I/O; nothing is sent unless a
	 * handler exists.
	 */
	public static void sendMessageToWatch( final Context context, final byte[] messageByteArray ) {
		if (uHandler != null) {
			sendMessageThread = new Thread( new Runnable() {
				
				@Override
				public void run() {
					try {
						PopupUtils.showDebugLog("justtest", "==========send");
						uHandler.send(HELLOACCESSORY_CHANNEL_ID, messageByteArray);
						PopupUtils.showDebugLog("justtest", "==========send done");
						
					} catch (IOException e) {
						e.printStackTrace();
						// On an I/O failure, while GcmManager reports that notifications are going
						// to the watch, this broadcast reaches the receiver above and starts a new
						// peer search; the receiver does not read the connection-lost extra.
						if (GcmManager.isSendingNotificationToWatch) {
							Intent i = new Intent(BROADCAST_RECEIVER);
							i.putExtra(TizenSmartWatchProvider.INTENT_KEY_CONNECTION_LOST, true);
							context.sendBroadcast(i);
							PopupUtils.showDebugLog("justtest", "From mobile: send request connection");
						}
					} catch ( Exception e ) {
						e.printStackTrace();
					}
				}
			});
			sendMessageThread.start();
		}
	}

	/**
	 * Returns the encoded public key from the first signing certificate, or null when the context,
	 * package info or signatures are missing or when a certificate exception is caught.
	 */
	private static byte[] getApplicationCertificate(Context mContext) {
		byte[] myAppCert = null;
		X509Certificate x509cert = null;
		if (mContext == null)
			return null;
		String pkgName = mContext.getPackageName();
		try {
			CertificateFactory certFactory = null;
			InputStream in = null;
			if (mContext != null) {
				PackageInfo packageInfo = mContext.getPackageManager()
						.getPackageInfo(pkgName, PackageManager.GET_SIGNATURES);
				if (packageInfo == null) {
					return null;
				}
				Signature[] signatures = packageInfo.signatures;
				if (signatures != null) {
					certFactory = CertificateFactory.getInstance("X.509");
					in = new ByteArrayInputStream(signatures[0].toByteArray());
					x509cert = X509Certificate.getInstance(in);
					myAppCert = x509cert.getPublicKey().getEncoded();
				}

			} else {
				myAppCert = null;
			}

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (CertificateException e) {
			e.printStackTrace();
		} catch (javax.security.cert.CertificateException e) {
			e.printStackTrace();
		}
		return myAppCert;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// onCreate registers the receiver only when the accessory SDK initializes.
		try {
			unregisterReceiver(broadcastReceiver);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}
	@Override
	protected void onServiceConnectionRequested(SAPeerAgent peerAgent) {
		// Because the flag is cleared just before the test, every request takes the accept branch
		// without the authentication step.
		isAuthentication = false;
		if (isAuthentication == true) {
			PopupUtils.showDebugLog("justtest", "Authentication On!");
			authenticatePeerAgent(peerAgent);
		} else {
			PopupUtils.showDebugLog("justtest", "Authentication Off!");
			acceptServiceConnectionRequest(peerAgent);
		}
	}

	@Override
	protected void onAuthenticationResponse(SAPeerAgent uPeerAgent,
			SAAuthenticationToken authToken, int error) {
		// The peer key must match this app's key in length and in every byte before the request is
		// accepted; a null key or any mismatch means the request is never accepted.
		if (authToken.getAuthenticationType() == 1548) {
			boolean isKeyEqual = true;
			mContext = getApplicationContext();
			byte[] myAppKey = getApplicationCertificate(mContext);
			if (authToken.getKey() != null) {
				if (authToken.getKey().length != myAppKey.length) {
					isKeyEqual = false;
				} else {
					for (int i = 0; i < authToken.getKey().length; i++) {
						if (authToken.getKey()[i] != myAppKey[i]) {
							isKeyEqual = false;
						}
					}
				}

				if (isKeyEqual) {
					acceptServiceConnectionRequest(uPeerAgent);

				}
			}
		} else if (authToken.getAuthenticationType() == 1547) {
			Log.e(TAG, "onAuthenticationResponse : CERT_TYPE(NONE)");
		}
	}
	/**
	 * Not read anywhere in this class.
	 */
	private int authCount = 1;
	
	@Override
	protected void onFindPeerAgentResponse(SAPeerAgent peerAgent, int result) {
		Log.d(TAG, "onFindPeerAgentResponse  SAPeerAgent =" + peerAgent
				+ " " + result);
		// The search has ended, found or not, so a later request may search again.
		isFindingPeerAgents = false;
		try {
			PopupUtils.showDebugLog(TAG, "peer Agent ====================");
			// Requests a connection with whatever agent the response carries; any exception is
			// only logged.
			requestServiceConnection(peerAgent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onServiceConnectionResponse(SAPeerAgent peerAgent,
			SASocket thisConnection, int result) {
		// Only successful connections are stored, and the map is created when the first one
		// arrives.
		if (result == SERVICE_CONNECTION_RESULT_OK) {
			if (thisConnection != null) {
				HelloAccessoryProviderConnection myConnection = (HelloAccessoryProviderConnection) thisConnection;

				if (mConnectionsMap == null) {
					mConnectionsMap = new HashMap<Integer, HelloAccessoryProviderConnection>();
				}

				// The id is the low eight bits of the clock, so it lies from 0 to 255; for
				// example, a reading ending in 1000 ms gives 1000 & 255 = 232.
				myConnection.mConnectionId = (int) (System.currentTimeMillis() & 255);
				mConnectionsMap.put(myConnection.mConnectionId, myConnection);
			}
		} else if (result == 1029) {
			Log.e(TAG, "onServiceConnectionResponse, CONNECTION_ALREADY_EXIST");
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	/**
	 * Lets components in the same process that bind to this service reach the instance directly.
	 */
	public class LocalBinder extends Binder {
		public HelloAccessoryProviderService getService() {
			return HelloAccessoryProviderService.this;
		}
	}

	public class HelloAccessoryProviderConnection extends SASocket {
		private int mConnectionId;

		public HelloAccessoryProviderConnection() {
			super(HelloAccessoryProviderConnection.class.getName());
		}

		@Override
		public void onError(int channelId, String errorString, int error) {
		}

		@Override
		public void onReceive(int channelId, byte[] data) {
			// The lookup uses this connection's own id, so the connection that just received data
			// becomes the handler for outgoing messages.
			uHandler = mConnectionsMap.get(Integer
					.parseInt(String.valueOf(mConnectionId)));
			String message = new String(data);
			TizenSmartWatchProvider.doActionAndSendMessage(message, HelloAccessoryProviderService.this, BROADCAST_GET_ACTION);
		}

		@Override
		protected void onServiceConnectionLost(int errorCode) {
			// The map stays null if no connection ever succeeded; otherwise the closed connection
			// is removed by its id.
			if (mConnectionsMap != null) {
				mConnectionsMap.remove(mConnectionId);
			}
		}
	}
}
