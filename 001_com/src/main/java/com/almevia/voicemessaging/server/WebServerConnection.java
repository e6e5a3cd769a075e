/*
 * Wraps the client side of the messaging server's HTTP API. Each public static method builds a
 * list of name-value pairs and hands it to one of the AsyncTask subclasses below, then forwards
 * that task's callbacks to a listener supplied by the caller. Form and query requests go through
 * HttpURLConnectionTask, multipart uploads go through the two OkHttp multipart tasks, and file
 * downloads go through OKHttpDownloadAsyncTask. getHello runs a self-rescheduling loop on a shared
 * static Timer and shares the static since value with setSince, getSinceAlways and HelloAsyncTask.
 * After each successful hello, the audio (and, for photo messages, the image) of every new message
 * is prefetched and the outcome is broadcast to MainService's receiver.
 */
package com.almevia.voicemessaging.server;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.almevia.voicemessaging.R;
import com.almevia.voicemessaging.base.SharedPreferencesManager;
import com.almevia.voicemessaging.database.SystemSettingDao;
import com.almevia.voicemessaging.database.helper.DatabaseHelper;
import com.almevia.voicemessaging.database.helper.DatabaseQueryHelper;
import com.almevia.voicemessaging.model.error.ErrorObj;
import com.almevia.voicemessaging.model.hello.HelloObj;
import com.almevia.voicemessaging.model.status.NewMessageObj;
import com.almevia.voicemessaging.model.status.NoticesObj;
import com.almevia.voicemessaging.model.status.StatusObj;
import com.almevia.voicemessaging.page.register.RegisterActivity;
import com.almevia.voicemessaging.service.MainService;
import com.almevia.voicemessaging.smartwatch.AndroidWearSmartWatchProvider;
import com.almevia.voicemessaging.smartwatch.BaseSmartWatchProvider;
import com.almevia.voicemessaging.smartwatch.TizenSmartWatchProvider;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import common.utils.ExifUtils;
import common.utils.FileUtils;
import common.utils.Foreground;
import common.utils.NetworkConnectivityUtils;
import common.utils.PopupUtils;
import common.utils.StringUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main class for talking to the server
 */
public class WebServerConnection {

	public static final String APP_HOST_NAME = "api.messaging.example";
	
	// The JVM setting api.url (e.g. -Dapi.url=http://127.0.0.1:8080) points the app at another server.
	public static final String APP_DOMAIN_URL = System.getProperty("api.url", "https://" + APP_HOST_NAME);
	/**
	 * Every endpoint constant below appends a path to this versioned base; for example,
	 * HELLO_API_URL is this base followed by /hello.
	 */
	public static final String APP_API_URL = APP_DOMAIN_URL + "/1.0";
	
	/**
	 * These two endpoint URLs are not final, unlike the rest, but nothing in this class reassigns
	 * them.
	 */
	private static String AUTH_REQUEST_API_URL = APP_API_URL + "/auth_request";
	private static String AUTHENTICATE_API_URL = APP_API_URL + "/authenticate";
	private static final String ADDRESSBOOK_API_URL = APP_API_URL + "/addressbook"; 
	
	private static final String PROFILE_ME_API_URL = APP_API_URL + "/me";
	
	private static final String PROFILE_API_URL = APP_API_URL + "/profiles";
	private static final String PROFILE_UPDATE_API_URL = APP_API_URL + "/update_profile";
	
	private static final String HELLO_API_URL = APP_API_URL + "/hello";
	private static final String STATUS_API_URL = APP_API_URL + "/status";
	private static final String MESSAGE_PLAY_API_URL = APP_API_URL + "/play";
	private static final String MESSAGE_SEND_API_URL = APP_API_URL + "/send";
	private static final String MESSAGE_PHOTO_API_URL = APP_API_URL + "/photo";
	
	private static final String BLOCK_USER_API_URL = APP_API_URL + "/blocks";
	private static final String MARK_INACTIVE_API_URL = APP_API_URL + "/mark_inactive"; 
	private static final String ADD_SOUND_API_URL = APP_API_URL + "/add_sound";
	
	/**
	 * Read and write timeout in milliseconds for the multipart uploads: message send, profile
	 * update and add sound. 60000 ms is one minute.
	 */
	public static final int SEND_MESSAGE_TIME_OUT = 60000;
	
	/**
	 * Connect timeout of 10 s applied by every OkHttp task here, and the default for both
	 * HttpURLConnection tasks; READ_TIMEOUT of 30 s is the default read timeout only for those two
	 * HttpURLConnection tasks.
	 */
	private static final int CONNECTION_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 30000;
	
	public static final String API_VERSION_NAME = "1.0";
	public static final int API_VERSION_CODE = 1;
	
	/**
	 * Filled from DatabaseHelper inside getSinceAlways just before the new since value is written
	 * to the database.
	 */
	private static SystemSettingDao systemSettingDao;
	
	/**
	 * Minimum age in milliseconds of the last stored status sync before getHello runs
	 * getSinceAlways again: 1*45*60*1000 = 2,700,000 ms, which is 45 minutes.
	 */
	public static final long DELAY_SINCE = (1*45*60*1000);
	
	/**
	 * Read timeout for photo downloads: 1*60*1000 = 60000 ms, one minute.
	 */
	public static final int GET_PHOTO_MESSAGE_TIME_OUT = 1*60*1000;
	
	/**
	 * Read timeout for voice message downloads and prefetches: 60000 ms, one minute.
	 */
	public static final int GET_VOICE_MESSAGE_TIME_OUT = 1*60*1000;
	
	/**
	 * Set for each new message while hello results are prefetched.
	 */
	public static boolean isPhoto = true;
	
	/**
	 * get ok http client for calling to server using the platform certificate checks
	 * @return
	 */
	private static OkHttpClient getOkHttpClient() {
	    // Passing null key and trust managers to init makes the TLS context use the platform's
	    // default ones. Any failure is rethrown unchecked, so a caller gets either a fully
	    // configured client or an exception.
	    try {
	        // Use the platform's default trust managers
	        final SSLContext sslContext = SSLContext.getInstance("TLS");
	        sslContext.init(null, null, new java.security.SecureRandom());

	        final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

	        OkHttpClient okHttpClient = new OkHttpClient();
	        okHttpClient.setSslSocketFactory(sslSocketFactory);
	        okHttpClient.setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
	        return okHttpClient;
	    } catch (Exception e) {
	        throw new RuntimeException(e);
	    }
	}
	
	/**
	 * Runs on the shared thread pool instead of AsyncTask's default serial executor, so this
	 * upload does not wait behind other queued tasks. The returned task is the caller's handle on
	 * it.
	 */
	public static MultipartFormDataRequestAsyncTask makeMultipartFormDataRequest(Context context, String url, int timeOut, ArrayList<NameValuePair> requestValue, 
			ArrayList<NameValuePair> imagePathList, ArrayList<NameValuePair> filePathList, MultipartFormDataRequestCallback multipartFormDataRequestCallback, boolean useProgressDialog) {
		MultipartFormDataRequestAsyncTask multipartFormDataRequestAsyncTask = new MultipartFormDataRequestAsyncTask(context, url, timeOut, requestValue, imagePathList, filePathList, multipartFormDataRequestCallback, useProgressDialog);
		multipartFormDataRequestAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		return multipartFormDataRequestAsyncTask;
	}
	
	/**
	 * Apply the platform certificate and host name checks to the connection
	 * 
	 * @param httpsURLConnection
	 */
	public static void applyDefaultSSLChecks(HttpsURLConnection httpsURLConnection) {
		// Same default-context setup as getOkHttpClient, applied to an existing connection. If
		// setup fails, the error is only printed and the connection keeps whatever socket factory
		// and host name verifier it already had.
		try {
			// Use the platform's default trust managers
			SSLContext sc = SSLContext.getInstance("TLS");
			sc.init(null, null, new java.security.SecureRandom());
			httpsURLConnection.setSSLSocketFactory(sc.getSocketFactory());

			// Use the platform's default host name verifier
			HostnameVerifier defaultHostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
			httpsURLConnection.setHostnameVerifier(defaultHostnameVerifier);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * get JSON string for the given name value pairs
	 * @param params
	 * @return
	 */
	public static String getJSONString(List<NameValuePair> params) {
		// Builds a flat JSON object with one string member per pair, in list order. A later
		// duplicate name replaces an earlier one because put overwrites. If put throws a
		// JSONException, the empty string is returned.
		String result = "";
		JSONObject jsonObj = new JSONObject();
		try {
			for (NameValuePair pair : params) {
				jsonObj.put(pair.getName(), pair.getValue());
			}
			result = jsonObj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}
	
	/**
	 * Creates a string of parameters for a URL request.
	 */
	public static String getQuery(List<NameValuePair> params) throws UnsupportedEncodingException {
		// Form-encodes each pair as name=value with UTF-8 percent encoding and joins the pairs
		// with ampersands. For example, pairs (auth_code, "a b") and (since, "5") give
		// auth_code=a+b&since=5. An empty list gives an empty string. The output is plain ASCII,
		// which HttpURLConnectionTask relies on for its Content-length.
		StringBuilder result = new StringBuilder();
		// Keeps the ampersand out in front of the first pair and puts one before every later pair.
		boolean first = true;
		for (NameValuePair pair : params) {
			if (first) {
				first = false;
			} else {
				result.append("&");
			}
			result.append(URLEncoder.encode(pair.getName(), "UTF-8"));
			result.append("=");
			result.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
		}
		return result.toString();
	}
	
	/**
	 * check if the result contains no error
	 * 
	 * @param result
	 * @return
	 */
	public static boolean isRequestSuccess(String result, Context context) {
		// Empty text counts as failure. Otherwise, an "error" member that is a JSON object means
		// failure. If that lookup throws, the body is parsed again and an "error" boolean decides.
		// If both lookups throw, the result stays true. Examples: {"error":{"code":"x"}} gives
		// false, {"error":false} gives true, and {"data":1} gives true because neither lookup
		// finds an error.
		boolean isSuccess = true;
		if (StringUtils.isStringEmpty(result)) {
			isSuccess = false;
		}
		else {
			try {
				JSONObject jsonObject = new JSONObject(result);
				JSONObject error = jsonObject.getJSONObject("error");
				if (error == null) {
					isSuccess = true;
				}
				else {
					isSuccess = false;
				}
			} catch (JSONException e) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					boolean isError = jsonObject.getBoolean("error");
					if (!isError) {
						isSuccess = true;
					}
					else {
						isSuccess = false;
					}
				} catch (JSONException e2) {
				}
			}
		}
		return isSuccess;
	}
	
	/**
	 * check if result is invalid auth code message
	 * 
	 * @param result
	 * @return
	 */
	public static boolean checkInvalidAuthCodeMessage(Context context, String result) {
		// Returns true only when the body is JSON whose "error" object, mapped to ErrorObj by
		// Gson, has the code invalid_auth_code exactly. A parse failure or a missing error object
		// leaves the result false. HelloAsyncTask uses this check to decide whether to clear local
		// data and open registration.
		boolean isInvalidAuthCode = false;
		if (!StringUtils.isStringEmpty(result)) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				Gson gson = new Gson();
				JSONObject error = jsonObject.getJSONObject("error");
				if (error != null) {
					ErrorObj errorObj = gson.fromJson(error.toString(), ErrorObj.class);
					if (errorObj != null) {
						if (errorObj.getCode().equals("invalid_auth_code")) {
							isInvalidAuthCode = true;
						}
					}
				}
			} catch (JSONException e) {
			}
		}
		return isInvalidAuthCode;
	}
	
	/**
	 * get file path list for adding sound
	 * @param voiceMessageFilePath
	 * @return
	 */
	private static ArrayList<NameValuePair> getFilePathListForSendingAddSoung(String voiceMessageFilePath) {
		// The sound file is sent as the single part named file.
		// AddSoundMultipartFormDataRequestAsyncTask drops this part if the path is empty or the
		// file does not exist, and sends the text fields anyway.
		ArrayList<NameValuePair> filePathList = new ArrayList<NameValuePair>();
		filePathList.add(new BasicNameValuePair("file", voiceMessageFilePath));
		return filePathList;
	}
	
	/**
	 * Numeric arguments go out as decimal text, for example catId 7 becomes "7". Any pair whose
	 * value StringUtils.isStringEmpty reports as empty is left out of the form by the upload task.
	 */
	private static ArrayList<NameValuePair> getRequestValueForAddSound(String authCode, String title, int duration, int catId, String createdBy, String lang) {
		ArrayList<NameValuePair> requestValue = new ArrayList<NameValuePair>();
		requestValue.add(new BasicNameValuePair("auth_code", authCode));
		requestValue.add(new BasicNameValuePair("title", title));
		requestValue.add(new BasicNameValuePair("catId", String.valueOf(catId)));
		requestValue.add(new BasicNameValuePair("lang", lang));
		requestValue.add(new BasicNameValuePair("created_by", createdBy));
		requestValue.add(new BasicNameValuePair("duration", String.valueOf(duration)));
		return requestValue;
	}
	
	/**
	 * Same pooled launch as makeMultipartFormDataRequest, but for the add-sound task, which takes
	 * no image list.
	 */
	public static AddSoundMultipartFormDataRequestAsyncTask makeMultipartFormDataRequestAddSound(Context context, String url, int timeOut, ArrayList<NameValuePair> requestValue, 
			ArrayList<NameValuePair> filePathList, MultipartFormDataRequestCallback multipartFormDataRequestCallback, boolean useProgressDialog) {
		AddSoundMultipartFormDataRequestAsyncTask multipartFormDataRequestAsyncTask = new AddSoundMultipartFormDataRequestAsyncTask(context, url, timeOut, requestValue, filePathList, multipartFormDataRequestCallback, useProgressDialog);
		multipartFormDataRequestAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		return multipartFormDataRequestAsyncTask;
	}
	
	// //////////UPLOAD SOUND
	
	/**
	 * Uploads a recorded sound with its title, category, language, creator and duration. The
	 * listener is called from the upload's worker thread.
	 */
	public static AddSoundMultipartFormDataRequestAsyncTask addSound(Context context, String authCode, String title, int duration, int catId, String createdBy, String lang, String soundFilePath, final RequestProgressListener requestProgressListener) {
		// onStart runs on the calling thread before the task is even queued. On error, the code
		// passed on is always 0. For an HTTP failure, the message is "Unexpected code " followed
		// by the response description.
		requestProgressListener.onStart();
		return makeMultipartFormDataRequestAddSound(context, ADD_SOUND_API_URL, SEND_MESSAGE_TIME_OUT, getRequestValueForAddSound(authCode, title, duration, catId, createdBy, lang), getFilePathListForSendingAddSoung(soundFilePath), new MultipartFormDataRequestCallback() {
			
			@Override
			public void onRequestCompleted(Exception exp, String result) {
				if (exp != null) {
					requestProgressListener.onError(exp.getMessage(), 0);
				}
				else {
					requestProgressListener.onCompleted(result);
				}
			}
		}, false);
	}
	
	/**
	 * make auth request
	 * 
	 * @param context
	 * @param phoneNumber
	 * @param deviceId
	 * @param requestProgressListener
	 */
	public static void makeAuthRequest(Context context, String phoneNumber, String deviceId, final RequestProgressListener requestProgressListener) {
		// Posts number and device_id as a form body. HttpURLConnectionTask calls the start,
		// success and error methods on the UI thread, and this wrapper passes each to the listener
		// unchanged.
		String gcmRegistrationId = SharedPreferencesManager.getGCMRegistrationId(context);
		HttpURLConnectionTask httpURLConnectionTask = new HttpURLConnectionTask(context, HttpURLConnectionTask.Method.POST, getRequestValueForAuthRequest(phoneNumber, deviceId, gcmRegistrationId), new HttpURLConnectionTaskCallback() {
			
			@Override
			public void onHttpURLConnectionTaskPostExecute(String result) {
				requestProgressListener.onCompleted(result);
			}
			
			@Override
			public void onHttpURLConnectionTaskPreExecute() {
				requestProgressListener.onStart();
			}
			
			@Override
			public void onHttpURLConnectionTaskError(String message, int errorCode) {
				requestProgressListener.onError(message, errorCode);
			}
		});
		// The endpoint goes in as params[0], which doInBackground uses as the URL. POST requests
		// get no query string appended.
		httpURLConnectionTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, AUTH_REQUEST_API_URL);
	}
	
	/**
	 * 
	 * @param phoneNumber
	 * @param deviceId
	 * @param gcmRegistrationId
	 */
	private static ArrayList<NameValuePair> getRequestValueForAuthRequest(String phoneNumber, String deviceId, String gcmRegistrationId) {
		ArrayList<NameValuePair> requestValue = new ArrayList<NameValuePair>();
		requestValue.add(new BasicNameValuePair("number", phoneNumber));
		requestValue.add(new BasicNameValuePair("device_id", deviceId));
		return requestValue;
	}

	/**
	 * do authenticate
	 * 
	 * @param context
	 * @param phoneNumber
	 * @param deviceId
	 * @param otp
	 * @param requestProgressListener
	 */
	public static void doAuthenticate(Context context, boolean isBaidu, String phoneNumber, String deviceId, String otp, final RequestProgressListener requestProgressListener) {
		// The notify token depends on isBaidu. When it is set, the stored userId and channelId are
		// wrapped in a JSON object whose text becomes the token, for example
		// {"userId":"u","channelId":"c"}. Otherwise the stored GCM registration id is used. If
		// building the JSON throws, the token stays empty.
		String gcmRegistrationId = "";
		
		if (isBaidu) {
			String user_id = SharedPreferencesManager.getBAIDUuserId(context);
			String channel_id = SharedPreferencesManager.getBAIDUchannelId(context);
			
			JSONObject notify_token = new JSONObject();
			try {
				notify_token.put("userId", user_id);
				notify_token.put("channelId", channel_id);
				gcmRegistrationId = notify_token.toString();
				PopupUtils.showDebugLog("justtest", "notify_token :" + gcmRegistrationId);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			
		} else {
			gcmRegistrationId = SharedPreferencesManager.getGCMRegistrationId(context); 
		}
		// The client field carries the app's version_name string resource.
		String clientVersion = context.getString(R.string.version_name);
		ArrayList<NameValuePair> requestValue = getRequestValueForAuthentication(isBaidu, gcmRegistrationId, phoneNumber, deviceId, otp, clientVersion);
		final HttpURLConnectionTask httpURLConnectionTask = new HttpURLConnectionTask(context, HttpURLConnectionTask.Method.POST, requestValue, new HttpURLConnectionTaskCallback() {

			@Override
			public void onHttpURLConnectionTaskPreExecute() {
				requestProgressListener.onStart();
			}

			@Override
			public void onHttpURLConnectionTaskPostExecute(String result) {
				requestProgressListener.onCompleted(result);
			}

			@Override
			public void onHttpURLConnectionTaskError(String message, int errorCode) {
				requestProgressListener.onError(message, errorCode);
			}
		});
		httpURLConnectionTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, AUTHENTICATE_API_URL);
	}
	
	/**
	 * 
	 * @param gcmRegistrationId
	 * @param phoneNumber
	 * @param deviceId
	 * @param otp
	 */
	private static ArrayList<NameValuePair> getRequestValueForAuthentication(boolean isBaidu, String gcmRegistrationId, String phoneNumber, String deviceId, String otp, String clientVersion) {
		// The type literal, baidu or gcm_a, matches how the token was built in doAuthenticate.
		// updateProfile builds the same token and type pair, so both calls send the server one
		// format.
		ArrayList<NameValuePair> requestValue = new ArrayList<NameValuePair>();
		requestValue.add(new BasicNameValuePair("number", phoneNumber));
		requestValue.add(new BasicNameValuePair("device_id", deviceId));
		requestValue.add(new BasicNameValuePair("otp", otp));
		requestValue.add(new BasicNameValuePair("notify_token", StringUtils.getSafeString(gcmRegistrationId, " ")));
		requestValue.add(new BasicNameValuePair("type", (isBaidu ? "baidu":"gcm_a" )));
		requestValue.add(new BasicNameValuePair("client", clientVersion));
		return requestValue;
	}

	// //////////// ADDRESS BOOK

	/**
	 * send address book
	 * 
	 * @param context
	 * @param authCode
	 * @param contacts
	 * @param requestProgressListener
	 */
	
	public static void sendAddressBook(Context context, String authCode, String contacts, final RequestProgressListener requestProgressListener) {
		// contacts is sent unchanged as the single contact_list form value next to auth_code. Any
		// serialisation of the address book has to happen before this call.
		HttpURLConnectionTask httpURLConnectionTask = new HttpURLConnectionTask(context, HttpURLConnectionTask.Method.POST, getRequestValueForAddressbook(authCode, contacts), new HttpURLConnectionTaskCallback() {
			
			@Override
			public void onHttpURLConnectionTaskPreExecute() {
				requestProgressListener.onStart();
			}
			
			@Override
			public void onHttpURLConnectionTaskPostExecute(String result) {
				requestProgressListener.onCompleted(result);
			}
			
			@Override
			public void onHttpURLConnectionTaskError(String message, int errorCode) {
				requestProgressListener.onError(message, errorCode);
			}
		});
		httpURLConnectionTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ADDRESSBOOK_API_URL);
	}
	
	/**
	 * 
	 * @param authCode
	 * @param contacts
	 */
	private static ArrayList<NameValuePair> getRequestValueForAddressbook(String authCode, String contacts) {
		ArrayList<NameValuePair> requestValue = new ArrayList<NameValuePair>();
		requestValue.add(new BasicNameValuePair("auth_code", authCode));
		requestValue.add(new BasicNameValuePair("contact_list", contacts));
		return requestValue;
	}
	
	// //////////// PROFILES

	/**
	 * get profile
	 * 
	 * @param authCode
	 * @param numbers
	 * @param requestProgressListener
	 */
	public static void getUserProfiles(Context context, String authCode, String numbers, final RequestProgressListener requestProgressListener) {
		// Uses GET, so HttpURLConnectionTask appends auth_code and numbers as a query string to
		// the profiles endpoint instead of writing a body. numbers is sent as one encoded string.
		HttpURLConnectionTask httpURLConnectionTask = new HttpURLConnectionTask(context, HttpURLConnectionTask.Method.GET, getRequestValueForUserProfile(authCode, numbers), new HttpURLConnectionTaskCallback() {
			
			@Override
			public void onHttpURLConnectionTaskPreExecute() {
				requestProgressListener.onStart();
			}
			
			@Override
			public void onHttpURLConnectionTaskPostExecute(String result) {
				requestProgressListener.onCompleted(result);
			}
			
			@Override
			public void onHttpURLConnectionTaskError(String message, int errorCode) {
				requestProgressListener.onError(message, errorCode);
			}
		});
		httpURLConnectionTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, PROFILE_API_URL);
	}

	/**
	 * 
	 * @param authCode
	 * @param numbers
	 */
	private static ArrayList<NameValuePair> getRequestValueForUserProfile(String authCode, String numbers) {
		ArrayList<NameValuePair> requestValue = new ArrayList<NameValuePair>();
		requestValue.add(new BasicNameValuePair("auth_code", authCode));
		requestValue.add(new BasicNameValuePair("numbers", numbers));
		return requestValue;
	}

	/**
	 * update profile
	 * 
	 * @param authCode
	 * @param name
	 * @param photoFilePath
	 * @param requestProgressListener
	 * @return
	 */
	public static AsyncTask updateProfile(Context context, String authCode, String name, String photoFilePath, final RequestProgressListener requestProgressListener) {
		// When authCode is empty, this returns null and calls no listener method at all. Otherwise
		// onStart fires at once on the calling thread, and the returned task is the running
		// multipart upload.
		AsyncTask asyncTask = null;
		if (!StringUtils.isStringEmpty(authCode)) {
			
			// Same token and type selection as doAuthenticate, except that the isBaidu choice
			// comes from stored preferences instead of a parameter.
			boolean isBaidu = SharedPreferencesManager.getBAIDUstatus(context);
			
			String gcmRegistrationId = "";
			if (isBaidu) {
				String user_id = SharedPreferencesManager.getBAIDUuserId(context);
				String channel_id = SharedPreferencesManager.getBAIDUchannelId(context);
				
				JSONObject notify_token = new JSONObject();
				try {
					notify_token.put("userId", user_id);
					notify_token.put("channelId", channel_id);
					gcmRegistrationId = notify_token.toString();
					PopupUtils.showDebugLog("justtest", "notify_token :" + gcmRegistrationId);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				
			} else {
				gcmRegistrationId = SharedPreferencesManager.getGCMRegistrationId(context); 
			}
			
			File photoFile = null;
			if (!StringUtils.isStringEmpty(photoFilePath)) {
				photoFile = new File(photoFilePath);
			}
			
			int timeout = SEND_MESSAGE_TIME_OUT;
			requestProgressListener.onStart();
			
			// watch defaults to the NONE name. It changes only when the last recorded smart-watch
			// broadcast action equals TizenSmartWatchProvider's get action, checked first, or
			// AndroidWearSmartWatchProvider's.
			String watchString = BaseSmartWatchProvider.WatchType.NONE.watchName();
			String lastBroadcastAction = SharedPreferencesManager.getLatestSmartWatchBroadcastAction(context);
			if (!StringUtils.isStringEmpty(lastBroadcastAction)) {
				if (lastBroadcastAction.equals(TizenSmartWatchProvider.getBroadcastGetAction())) {
					watchString =BaseSmartWatchProvider.WatchType.TIZEN.watchName();
				}
				else if (lastBroadcastAction.equals(AndroidWearSmartWatchProvider.getBroadcastGetAction())) {
					watchString = BaseSmartWatchProvider.WatchType.ANDROID_WEAR.watchName();
				}
			}
			
			// preferred_language is taken from the localize_language string resource of the
			// current context.
			ArrayList<NameValuePair> requestValue = getRequestValueForUpdateProfile(authCode, name, watchString, gcmRegistrationId, (isBaidu ? "baidu":"gcm_a" ), context.getString(R.string.localize_language));
			ArrayList<NameValuePair> imagePathList = null;
			// If the photo path is empty or names no existing file, imagePathList stays null and
			// the upload carries only the text fields.
			if (photoFile != null) {
				if (photoFile.exists()) {
					imagePathList = getRequestValueForUpdateProfileImage(photoFile.getAbsolutePath());
				}
			}
			
			// Read and write timeouts are 60 s. The error path always reports code 0.
			asyncTask = makeMultipartFormDataRequest(context, PROFILE_UPDATE_API_URL, timeout, requestValue, imagePathList, null, new MultipartFormDataRequestCallback() {
				
				@Override
				public void onRequestCompleted(Exception exp, String result) {
					if (exp != null) {
		            	exp.printStackTrace();
		            	requestProgressListener.onError(exp.getMessage(), 0);
		            }
		            else {
		            	requestProgressListener.onCompleted(result);
		            }
				}
			}, false);
		}
		return asyncTask;
	}

	/**
	 * get request value for update profile
	 * 
	 * @param authCode
	 * @param name
	 */
	private static ArrayList<NameValuePair> getRequestValueForUpdateProfile(String authCode, String name, String watch, String notifyToken, String type , String preferredLanguage) {
		ArrayList<NameValuePair> requestValue = new ArrayList<NameValuePair>();
		requestValue.add(new BasicNameValuePair("auth_code", authCode));
		requestValue.add(new BasicNameValuePair("name", StringUtils.getSafeString(name, " ")));
		requestValue.add(new BasicNameValuePair("watch", watch));
		requestValue.add(new BasicNameValuePair("notify_token", StringUtils.getSafeString(notifyToken, " ")));
		requestValue.add(new BasicNameValuePair("type", StringUtils.getSafeString(type, " ")));
		requestValue.add(new BasicNameValuePair("preferred_language", StringUtils.getSafeString(preferredLanguage, " ")));
		return requestValue;
	}

	/**
	 * get request value for update profile image
	 * 
	 * @param imagePath
	 * @return
	 */
	private static ArrayList<NameValuePair> getRequestValueForUpdateProfileImage(String imagePath) {
		ArrayList<NameValuePair> requestValue = new ArrayList<NameValuePair>();
		requestValue.add(new BasicNameValuePair("photo", imagePath));
		return requestValue;
	}

	// //////////////// MY PROFILE

	/**
	 * get my profile
	 * 
	 * @param authCode
	 * @param requestProgressListener
	 */
	public static void getMyProfile(Context context, String authCode, final RequestProgressListener requestProgressListener) {
		// GET to the me endpoint with auth_code as the only query parameter.
		HttpURLConnectionTask httpURLConnectionTask = new HttpURLConnectionTask(context, HttpURLConnectionTask.Method.GET, getRequestValueForMyProfile(authCode), new HttpURLConnectionTaskCallback() {
			
			@Override
			public void onHttpURLConnectionTaskPreExecute() {
				requestProgressListener.onStart();
			}
			
			@Override
			public void onHttpURLConnectionTaskPostExecute(String result) {
				requestProgressListener.onCompleted(result);
			}
			
			@Override
			public void onHttpURLConnectionTaskError(String message, int errorCode) {
				requestProgressListener.onError(message, errorCode);
			}
		});
		httpURLConnectionTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, PROFILE_ME_API_URL);
	}

	/**
	 * get request value for my profile
	 * 
	 * @param authCode
	 * @return
	 */
	private static ArrayList<NameValuePair> getRequestValueForMyProfile(String authCode) {
		ArrayList<NameValuePair> requestValue = new ArrayList<NameValuePair>();
		requestValue.add(new BasicNameValuePair("auth_code", authCode));
		return requestValue;
	}

	// ///////////// HELLO , STATUS

	public static boolean useLongPollingForHello = true;
	/**
	 * Set to true by HelloAsyncTask once it has credentials and is about to send a request.
	 */
	public static boolean isLongPollingRunning = false;
	
	/**
	 * Single static slots shared by all getHello calls. Each call cancels what they hold and then
	 * replaces helloTask, so only the newest pending hello and the newest hello request are
	 * tracked.
	 */
	private static TimerTask helloTask;
	private static Timer helloTimer;
	private static HelloAsyncTask helloAsyncTask;
	/**
	 * Read timeout for the hello request: 300000 ms, five minutes. This lets the server hold the
	 * request open for a long time before answering.
	 */
	private static final int HELLO_LONG_POLLING_CONNECTION_TIME_OUT = 300000;
	/**
	 * Pause between the end of one hello round and the start of the next: 2*2000 = 4000 ms.
	 */
	public static final long DELAY_HELLO_API_CALL_TIME = (2*2000);
	/**
	 * Wait in milliseconds before checking again while the device reports no network.
	 */
	public static final long DELAY_HELLO_API_CALL_TIME_WHEN_CONNECTION_DROP = 7000;
	
	/**
	 * The current since value. setSince, getHello and HelloAsyncTask all write it; HelloAsyncTask
	 * stores each hello's meta until. A scheduled hello reads this field when it fires, not the
	 * value that was passed to getHello.
	 */
	private static long statusLastSyncTime = 0;

	/**
	 * stop hello long polling
	 */
	public static void stopUseLongPollingForHello() {
		if(helloAsyncTask != null && helloTimer != null && helloTask != null) {
		}
	}

	/**
	 * set the since time used by hello
	 */
	public static void setSince(long lastTime){
		// getSinceAlways calls this after a successful status sync, so the next scheduled hello
		// starts from the server's until time.
		PopupUtils.showDebugLog("justtest", "set statusLastSyncTime:"+lastTime);
		statusLastSyncTime = lastTime;
	}
	
	/**
	 * get hello
	 */
	public static void getHello(final Context context, final long since, long delayTime, final HelloProgressListener helloProgressListener) {
		// Overwrites the shared value immediately, so a hello already waiting on the timer will
		// also use it when it fires.
		statusLastSyncTime = since;
			
		final long current_time = System.currentTimeMillis();
		long delayTimeSince = SharedPreferencesManager.getDelayTimeSince(context);
		// For example, if the stored sync time is 50 minutes old, this exceeds the 45-minute limit
		// and a status request is sent first to refresh since. That request runs asynchronously,
		// so the hello scheduled below may still start from the older value.
		if((current_time - delayTimeSince) > DELAY_SINCE){
			
			String authCode = SharedPreferencesManager.getAuthenticationCode(context);
			getSinceAlways(context, authCode);
			
		}
		
		// stop old call when connection drop
		if (helloAsyncTask != null) {
			// cancel(true) asks AsyncTask to interrupt the previous hello's worker thread. Results
			// that worker has already delivered to the listener are not withdrawn.
			helloAsyncTask.cancel(true);
		}
		if (helloTask != null) {
			// A cancelled TimerTask that has not yet fired will never run. purge then removes
			// cancelled tasks from the timer's queue.
			helloTask.cancel();
		}
		if (helloTimer != null) {
			helloTimer.purge();
		}
		
		// The Timer is created once and then reused. Its single background thread runs every
		// scheduled hello, so run() executes off the UI thread.
		if (helloTimer == null) {
			helloTimer = new Timer();
		}
		PopupUtils.showDebugLog("justtest", "(since)======getHello========since:"+since);
		helloTask = null;
		// With no network, the task only reschedules itself after 7 s, and only if long polling is
		// still enabled. With network, it calls onStart on the timer thread and launches a
		// HelloAsyncTask.
		helloTask = new TimerTask() {

			@Override
			public void run() {
				boolean isConnectedToNetwork = NetworkConnectivityUtils.isConnectedToNetwork(context);
				if(!isConnectedToNetwork){
					
					if(useLongPollingForHello)
						getHello(context, statusLastSyncTime, DELAY_HELLO_API_CALL_TIME_WHEN_CONNECTION_DROP,helloProgressListener);
				}else{
					
					helloProgressListener.onStart();
					
					// The task is built with the since value current when the timer fires. Its
					// completion callback runs on the pool thread, reports success or error, and
					// then schedules the next hello 4 s later; this is what keeps the loop going.
					// Clearing useLongPollingForHello ends the loop after the current round.
					helloAsyncTask = new HelloAsyncTask(context, statusLastSyncTime,new HelloAsyncProgressListener() {
						
						@Override
						public void onCompleted(HelloObj hello, String result) {
							if (hello == null) {
								helloProgressListener.onError(result, 0);
								if(useLongPollingForHello)
									getHello(context, statusLastSyncTime, DELAY_HELLO_API_CALL_TIME,helloProgressListener);
							}else{
								helloProgressListener.onCompleted(result, statusLastSyncTime, hello);
								if(useLongPollingForHello)
									getHello(context, statusLastSyncTime, DELAY_HELLO_API_CALL_TIME,helloProgressListener);
							}
						}
					});
					// execute task
					helloAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			}
		};
		// delayTime is in milliseconds. The first call's delay comes from the caller; later rounds
		// use DELAY_HELLO_API_CALL_TIME or DELAY_HELLO_API_CALL_TIME_WHEN_CONNECTION_DROP.
		helloTimer.schedule(helloTask, delayTime);
	}

	/**
	 * get request value for hello
	 * 
	 * @param authCode
	 * @param addressBookHash
	 * @param since
	 * @return
	 */
	private static ArrayList<NameValuePair> getRequestValueForHello(String authCode, String addressBookHash, long since) {
		ArrayList<NameValuePair> requestValue = new ArrayList<NameValuePair>();
		requestValue.add(new BasicNameValuePair("auth_code", authCode));
		requestValue.add(new BasicNameValuePair("address_book_hash", addressBookHash));
		// since is sent as its decimal long value, for example 12345 becomes since=12345.
		requestValue.add(new BasicNameValuePair("since", String.valueOf(since)));
		return requestValue;
	}
	
	// ///////////// GET STATUS

	/**
	 * get status
	 * 
	 * @param authCode
	 * @param addressBookHash
	 * @param requestProgressListener
	 */
	public static void getStatus(Context context, String authCode, String addressBookHash, final RequestProgressListener requestProgressListener) {
		// getSinceAlways uses this to refresh since. It is a GET with auth_code and
		// address_book_hash in the query.
		HttpURLConnectionTask httpURLConnectionTask = new HttpURLConnectionTask(context, HttpURLConnectionTask.Method.GET, getRequestValueForStatus(authCode, addressBookHash), new HttpURLConnectionTaskCallback() {
			
			@Override
			public void onHttpURLConnectionTaskPreExecute() {
				requestProgressListener.onStart();
			}
			
			@Override
			public void onHttpURLConnectionTaskPostExecute(String result) {
				requestProgressListener.onCompleted(result);
			}
			
			@Override
			public void onHttpURLConnectionTaskError(String message, int errorCode) {
				requestProgressListener.onError(message, errorCode);
			}
		});
		httpURLConnectionTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, STATUS_API_URL);
	}

	/**
	 * 
	 * @param authCode
	 * @param addressBookHash
	 * @return
	 */
	private static ArrayList<NameValuePair> getRequestValueForStatus(String authCode, String addressBookHash) {
		ArrayList<NameValuePair> requestValue = new ArrayList<NameValuePair>();
		requestValue.add(new BasicNameValuePair("auth_code", authCode));
		requestValue.add(new BasicNameValuePair("address_book_hash", addressBookHash));
		return requestValue;
	}
	
	// ///////////// Voice Message
	
	public OKHttpDownloadAsyncTask downloadVoiceMessageAsyncTask;

	/**
	 * play message
	 * 
	 * @param authCode
	 * @param messageServerID
	 * @param downloadFilePath
	 * @param voiceMessageDownloadProgressListener
	 */
	public static OKHttpDownloadAsyncTask playVoiceMessage(Context context, String authCode, final String messageServerID, String downloadFilePath, final VoiceMessageDownloadProgressListener voiceMessageDownloadProgressListener) {
		String completeURL = "";
		try {
			// The URL is built for a GET to the play endpoint with auth_code and message_id and no
			// type. The same pair builder adds type prefetch or type delete for
			// prefetchPlayVoiceMessage and prefetchDeleteVoiceMessage.
			String params = getQuery(getRequestValueForPlayVoiceMessage(authCode, messageServerID, null));
			completeURL = MESSAGE_PLAY_API_URL + "?" + params;	
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Start and progress arrive on the UI thread through AsyncTask. Completion hands back the
		// message id, so one listener can tell concurrent downloads apart. On failure, filePath is
		// null and exp is the cause; for a bad status, exp's message is just the status code.
		OKHttpDownloadAsyncTask downloadAsyncTask = new OKHttpDownloadAsyncTask(context, completeURL, downloadFilePath, GET_VOICE_MESSAGE_TIME_OUT, new OKHttpDownloadAsyncTaskListener() {
			
			@Override
			public void onStart() {
				voiceMessageDownloadProgressListener.onStart();
			}
			
			@Override
			public void onProgress(long progressValue) {
				voiceMessageDownloadProgressListener.onProgress(progressValue);
			}
			
			@Override
			public void onCompleted(String filePath, Exception exp) {
				voiceMessageDownloadProgressListener.onCompleted(messageServerID, filePath, exp);
				if (exp != null) {
					exp.printStackTrace();
				}
			}
		});
		downloadAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		return downloadAsyncTask;
	}
	
	/**
	 * 
	 * @param context
	 * @param authCode
	 * @param messageServerID
	 * @param downloadFilePath
	 * @param voiceMessageDownloadProgressListener
	 */
	public static OKHttpDownloadAsyncTask downloadMessagePhoto(Context context, String authCode, final String messageServerID, String downloadFilePath, final VoiceMessageDownloadProgressListener voiceMessageDownloadProgressListener) {
		// Same download flow as playVoiceMessage, but against the photo endpoint and with the
		// photo timeout. The listener type is shared with voice downloads.
		String completeURL = "";
		try {
			
			String params = getQuery(getRequestValueForPlayVoiceMessage(authCode, messageServerID, null));
			completeURL = MESSAGE_PHOTO_API_URL + "?" + params;	
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		OKHttpDownloadAsyncTask downloadAsyncTask = new OKHttpDownloadAsyncTask(context, completeURL, downloadFilePath, GET_PHOTO_MESSAGE_TIME_OUT, new OKHttpDownloadAsyncTaskListener() {
			
			@Override
			public void onStart() {
				voiceMessageDownloadProgressListener.onStart();
			}
			
			@Override
			public void onProgress(long progressValue) {
				voiceMessageDownloadProgressListener.onProgress(progressValue);
			}
			
			@Override
			public void onCompleted(String filePath, Exception exp) {
				voiceMessageDownloadProgressListener.onCompleted(messageServerID, filePath, exp);
				if (exp != null) {
					exp.printStackTrace();
				}
			}
		});
		downloadAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		return downloadAsyncTask;
	}
	
	/**
	 * 
	 * @param authCode
	 * @param messageServerID
	 * @param type
	 * @return
	 */
	private static ArrayList<NameValuePair> getRequestValueForPlayVoiceMessage(String authCode, String messageServerID, String type) {
		// type is added only when it is not empty. null gives two pairs, auth_code and message_id;
		// "prefetch" or "delete" adds a third pair.
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("auth_code", authCode));
		nameValuePairs.add(new BasicNameValuePair("message_id", messageServerID));
		if (!StringUtils.isStringEmpty(type)) {
			nameValuePairs.add(new BasicNameValuePair("type", type));
		}
		return nameValuePairs;
	}

	/**
	 * 
	 * @param authCode
	 * @param recipientArray
	 * @param voiceMessageFilePath
	 * @param durationInSeconds
	 * @param requestProgressListener
	 */
	public static void sendVoiceMessage(Context context, String authCode, ArrayList<String> recipientArray, String voiceMessageFilePath, final String photoPath, int durationInSeconds, final RequestProgressListener requestProgressListener, boolean useProgressDialog) {
		// The recipient list must contain at least one entry, because this log line reads its
		// first element before anything else runs.
		PopupUtils.showDebugLog("justtest", "SEND: " + "==Recipient: " + recipientArray.get(0) + "==Path: " + voiceMessageFilePath + "==Duration: " + durationInSeconds);
		requestProgressListener.onStart();
		// When photoPath is not null, the photo goes into the image list as part photo typed
		// image/jpeg. The recording goes into the file list as part message.
		MultipartFormDataRequestAsyncTask multipartFormDataRequestAsyncTask = makeMultipartFormDataRequest(context, MESSAGE_SEND_API_URL, SEND_MESSAGE_TIME_OUT, getRequestValueForSendingVoiceMessage(authCode, recipientArray, durationInSeconds), getFilePathListForSendingVoiceMessagePhoto(photoPath), getFilePathListForSendingVoiceMessage(voiceMessageFilePath), new MultipartFormDataRequestCallback() {
			
			@Override
			public void onRequestCompleted(Exception exp, String result) {
				if (exp != null) {
	            	exp.printStackTrace();
	            	requestProgressListener.onError(exp.getMessage(), 0);
	            }
	            else {
	            	// The local photo file is deleted only after a successful upload; after an
	            	// error it is kept.
	            	FileUtils.deleteFile(photoPath);
	            	requestProgressListener.onCompleted(result);
	            }
			}
		}, useProgressDialog);
	}

	/**
	 * 
	 * @param authCode
	 * @param recipientArray
	 * @param durationInSeconds
	 */
	private static ArrayList<NameValuePair> getRequestValueForSendingVoiceMessage(String authCode, ArrayList<String> recipientArray, int durationInSeconds) {
		// Recipients are joined with commas into one recipient_number value; for example, 111 and
		// 222 give "111,222". A null or empty list leaves the field out entirely.
		ArrayList<NameValuePair> requestValue = new ArrayList<NameValuePair>();
		requestValue.add(new BasicNameValuePair("auth_code", authCode));
		requestValue.add(new BasicNameValuePair("seconds", String.valueOf(durationInSeconds)));
		
		if (recipientArray != null && recipientArray.size() > 0) {
			int recipientArraySize = recipientArray.size();
			StringBuilder recipientParamsStringBuilder = new StringBuilder();
			for (int i = 0; i < recipientArraySize; i++) {
				if (i != 0) {
					recipientParamsStringBuilder.append(",");
				}
				recipientParamsStringBuilder.append(recipientArray.get(i));
			}
			requestValue.add(new BasicNameValuePair("recipient_number", recipientParamsStringBuilder.toString()));
		}
		return requestValue;
	}

	/**
	 * get file path list for sending message
	 * @param voiceMessageFilePath
	 * @return
	 */
	private static ArrayList<NameValuePair> getFilePathListForSendingVoiceMessage(String voiceMessageFilePath) {
		ArrayList<NameValuePair> filePathList = new ArrayList<NameValuePair>();
		filePathList.add(new BasicNameValuePair("message", voiceMessageFilePath));
		return filePathList;
	}
	
	/**
	 * 
	 * @param voiceMessagePhotoFilePath
	 * @return
	 */
	private static ArrayList<NameValuePair> getFilePathListForSendingVoiceMessagePhoto(String voiceMessagePhotoFilePath) {
		// A null path returns a null list, which makes the upload skip the image section. Any
		// other path, even an empty one, produces a one-entry list, and the upload filters that
		// entry again.
		ArrayList<NameValuePair> filePathList = null;
		if (voiceMessagePhotoFilePath == null) {
			filePathList = null;
		}
		else {
			filePathList = new ArrayList<NameValuePair>();
			filePathList.add(new BasicNameValuePair("photo", voiceMessagePhotoFilePath));
		}
		return filePathList;
	}

	/**
	 * get send message result
	 * 
	 * @param response
	 * @return
	 */
	public static boolean isSendMessageResultSuccess(String response) {
		// Returns true only when the response is JSON with a success member that reads as true.
		// Empty text, invalid JSON or a missing success member all give false.
		boolean isSuccess = false;
		if (!StringUtils.isStringEmpty(response)) {
			PopupUtils.showDebugLog("justtest", "send message result: " + response);
			try {
				JSONObject responseJsonObject = new JSONObject(response);
				isSuccess = responseJsonObject.getBoolean("success");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return isSuccess;
	}
	
	// ///////////// mark__inactive
	
	public static void markInactive(Context context) {
	}
	
	// ///////////// block users

	/**
	 * block users
	 * 
	 * @param blockListHash
	 * @param requestProgressListener
	 * @return
	 */
	public static AsyncTask blockUsers(Context context, ArrayList<String> blockListHash, final RequestProgressListener requestProgressListener) {
		// When no auth code is stored, this returns null without calling the listener.
		AsyncTask asyncTask = null;
		
		String authCode = SharedPreferencesManager.getAuthenticationCode(context);
		if (!StringUtils.isStringEmpty(authCode)) {
			// The numbers value is built by hand as a JSON array of strings: entries a and b give
			// ["a","b"], and an empty list gives []. Entries are placed between quotes exactly as
			// they are, without escaping.
			String blockListHashSend = "[";
			int blockListSize = blockListHash.size();
			for (int i = 0; i < blockListSize; i++) {
				blockListHashSend += "\"" + blockListHash.get(i) + "\"";
				
				if (i < blockListSize - 1) {
					blockListHashSend += ",";
				}
				
			}
			blockListHashSend += "]";
			
			PopupUtils.showDebugLog("justtest", "Block: " + blockListHash);
			ArrayList<NameValuePair> blockUserValue = new ArrayList<NameValuePair>();
			blockUserValue.add(new BasicNameValuePair("auth_code", authCode));
			blockUserValue.add(new BasicNameValuePair("numbers", blockListHashSend));
			HttpURLConnectionTask httpURLConnectionTask = new HttpURLConnectionTask(context, HttpURLConnectionTask.Method.POST, blockUserValue, new HttpURLConnectionTaskCallback() {
				
				@Override
				public void onHttpURLConnectionTaskPreExecute() {
					PopupUtils.showDebugLog("justtest", "blockUserValue: START");
					requestProgressListener.onStart();
				}
				
				@Override
				public void onHttpURLConnectionTaskError(String message, int errorCode) {
					PopupUtils.showDebugLog("justtest", "blockUserValue: ERROR " + message);
					requestProgressListener.onError(message, errorCode);
				}
				
				@Override
				public void onHttpURLConnectionTaskPostExecute(String result) {
					PopupUtils.showDebugLog("justtest", "blockUserValue: END " + result);
					requestProgressListener.onCompleted(result);
				}
			});
			// executeOnExecutor returns the task itself, which is passed back to the caller.
			asyncTask = httpURLConnectionTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, BLOCK_USER_API_URL);
		}
		return asyncTask;
	}
	
	/**
	 * Same download as playVoiceMessage except that type=prefetch is added to the query.
	 * HelloAsyncTask calls this once for every new message in a hello.
	 */
	public static OKHttpDownloadAsyncTask prefetchPlayVoiceMessage(Context context, String authCode, final String messageServerID, String downloadFilePath, final VoiceMessageDownloadProgressListener voiceMessageDownloadProgressListener) {
		String completeURL = "";
		try {
			String params = getQuery(getRequestValueForPlayVoiceMessage(authCode, messageServerID, "prefetch"));
			completeURL = MESSAGE_PLAY_API_URL + "?" + params;	
			PopupUtils.showDebugLog("justtest", "--->prefetchPlayVoiceMessage : " + messageServerID);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		OKHttpDownloadAsyncTask downloadAsyncTask = new OKHttpDownloadAsyncTask(context, completeURL, downloadFilePath, GET_VOICE_MESSAGE_TIME_OUT, new OKHttpDownloadAsyncTaskListener() {
			
			@Override
			public void onStart() {
				voiceMessageDownloadProgressListener.onStart();
			}
			
			@Override
			public void onProgress(long progressValue) {
				voiceMessageDownloadProgressListener.onProgress(progressValue);
			}
			
			@Override
			public void onCompleted(String filePath, Exception exp) {
				voiceMessageDownloadProgressListener.onCompleted(messageServerID, filePath, exp);
				if (exp != null) {
					exp.printStackTrace();
				}
			}
		});
		downloadAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		return downloadAsyncTask;
	}
	
	public static void prefetchDeleteVoiceMessage(Context context, boolean firstback, String authCode, String messageServerID, String downloadFilePath, final RequestProgressListener requestProgressListener) {
		// Sends a GET to the play endpoint with type=delete through HttpURLConnectionTask and
		// passes the response text to the listener. Nothing is written to a file.
		HttpURLConnectionTask httpURLConnectionTask = new HttpURLConnectionTask(context, HttpURLConnectionTask.Method.GET, getRequestValueForPlayVoiceMessage(authCode, messageServerID, "delete"), new HttpURLConnectionTaskCallback() {
			
			@Override
			public void onHttpURLConnectionTaskPreExecute() {
				requestProgressListener.onStart();
			}
			
			@Override
			public void onHttpURLConnectionTaskPostExecute(String result) {
				requestProgressListener.onCompleted(result);
			}
			
			@Override
			public void onHttpURLConnectionTaskError(String message, int errorCode) {
				requestProgressListener.onError(message, errorCode);
			}
		});
		httpURLConnectionTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, MESSAGE_PLAY_API_URL);
	}
	
	/**
	 * Second step for photo messages, run after their audio prefetch finishes. It downloads the
	 * image to the photo path for the same id, then does the bookkeeping that voice messages get
	 * directly in HelloAsyncTask: it clears the prefetching mark and broadcasts
	 * check.play.message.
	 */
	public static void downloadPhoto(final String authCode, final String messageId,final Context context) {
		String filePath = FileUtils.getPhotoMessagePath(context, messageId);
		downloadMessagePhoto(context, authCode, messageId, filePath, new VoiceMessageDownloadProgressListener() {
			
			@Override
			public void onStart() {}
			@Override
			public void onProgress(long progressValue) {}
			@Override
			public void onCompleted(final String messageServerID, final String filePath, final Exception exp) {
				
				// The image is decoded and passed, with its path, to ExifUtils.rotateBitmap before
				// the broadcast is sent.
				Bitmap bitmap = BitmapFactory.decodeFile(filePath);
				
				ExifUtils.rotateBitmap(filePath, bitmap);
				
				PopupUtils.showDebugLog("justtest", ".............>prefetchPlayVoiceMessage onCompleted : " + messageServerID);
				PopupUtils.showDebugLog("justtest", "--->prefetchPlayVoiceMessage onCompleted filePath: " + filePath);
				PopupUtils.showDebugLog("justtest", "--->prefetchPlayVoiceMessage onCompleted ex: " + exp);
				
				SharedPreferencesManager.removeMessageToPrefetchDownloading(context, messageServerID);
				
				Intent intent = new Intent(MainService.BROADCAST_RECEIVER);
				intent.putExtra("action", "check.play.message");
				intent.putExtra("value", messageServerID);
				// result reflects only whether the photo download raised an exception. The outcome
				// of the earlier audio prefetch plays no part.
				if (exp == null) {
					intent.putExtra("result", "success");
				}
				else {
					intent.putExtra("result", "error");
				}
				// Uses the same MainService.BROADCAST_RECEIVER action and the same action, value
				// and result extras as the voice branch in HelloAsyncTask.
				context.sendBroadcast(intent);
			}
		});
	}
	
	/**
	 * Refreshes since from the status endpoint. Start and error callbacks are ignored, so a failed
	 * request leaves since and the stored sync time unchanged.
	 */
	public static void getSinceAlways(final Context mContext, String authCode){
			
			 String addressBookHash = SharedPreferencesManager.getAddressBookHash(mContext);
			 
			 WebServerConnection.getStatus(mContext, authCode, addressBookHash, new RequestProgressListener() {
					
					@Override
					public void onStart() {
					}
					
					@Override
					public void onError(String message, int errorCode) {
					}
					
					@Override
					public void onCompleted(String result) {
						
						if (WebServerConnection.isRequestSuccess(result, mContext)) {
							
							PopupUtils.showDebugLog("justtest", "status: " + result);
							
							Gson gson = new Gson();
							StatusObj statusObj = gson.fromJson(result, StatusObj.class);
						
							// Only the first notice is shown. A fatal notice returns before since
							// and the sync time are saved. The stored time then stays old, so
							// getHello's 45-minute check keeps calling this method on every hello
							// until a non-fatal status arrives.
							if (statusObj.getNotices() != null && statusObj.getNotices().size() > 0) {
								NoticesObj noticesObj = statusObj.getNotices().get(0);
								
								// This callback runs in HttpURLConnectionTask's onPostExecute on
								// the UI thread, which is where the dialog gets created.
								PopupUtils.createCommonSingleOKDialog(mContext, noticesObj.getMessage(), new PopupUtils.CommonSingleOKDialog() {
									
									@Override
									public void onClick() {
										if(SharedPreferencesManager.getNoticeIsFatal(mContext)){
										}
									}
								});
								
								SharedPreferencesManager.setNoticeIsFatal(mContext, noticesObj.isFatal());
								
								if (noticesObj.isFatal()) {
									return; 	
								}
							}
							else {
								SharedPreferencesManager.setNoticeIsFatal(mContext, false);
							}
							
							systemSettingDao = DatabaseHelper.getSystemSettingDao();
							// The until value from the status meta is written to the system
							// setting row, then becomes the in-memory since, and then the current
							// time is stored as the sync time that getHello compares against.
							DatabaseQueryHelper.setSystemUpdateSince(mContext, systemSettingDao, statusObj.getMeta().getUntil());
							WebServerConnection.setSince(statusObj.getMeta().getUntil());
							SharedPreferencesManager.storeCurrentTimeSince(mContext,System.currentTimeMillis());
						}
					}
				});
	}
	
	/**
	 * Runs one hello request on a pool thread and reports the outcome to the listener directly
	 * from doInBackground. onPostExecute adds nothing, and the Boolean result is not used.
	 */
	public static class HelloAsyncTask extends AsyncTask<Void, Void, Boolean> {
		
		private Context context;
		/**
		 * Captured at construction. getHello passes statusLastSyncTime as it stands when the timer
		 * fires.
		 */
		private long since;
		private HelloAsyncProgressListener helloAsyncProgressListener;
		
		public HelloAsyncTask(Context context, long since, HelloAsyncProgressListener helloAsyncProgressListener) {
			this.context = context;
			this.since = since;
			this.helloAsyncProgressListener = helloAsyncProgressListener;
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			final String authCode = SharedPreferencesManager.getAuthenticationCode(context);
			String addressBookHash = SharedPreferencesManager.getAddressBookHash(context);
			// If the auth code or the address book hash is missing, long polling is switched off
			// and the task returns without calling the listener. No further hello is then
			// scheduled, including the no-network retry.
			if (StringUtils.isStringEmpty(authCode) || StringUtils.isStringEmpty(addressBookHash)) {
				// without credentials long polling cannot continue
				useLongPollingForHello = false;
				return false;
			}
			
			isLongPollingRunning = true;
			
			//create client
			OkHttpClient client = new OkHttpClient();
			// Connect timeout is 10 s; read timeout is five minutes, so the request can stay open
			// until the server answers.
			client.setConnectTimeout(CONNECTION_TIMEOUT, TimeUnit.MILLISECONDS);
			client.setReadTimeout(HELLO_LONG_POLLING_CONNECTION_TIME_OUT, TimeUnit.MILLISECONDS);
			
			String helloURL = null;
			try {
				helloURL = HELLO_API_URL + "?" + getQuery(getRequestValueForHello(authCode, addressBookHash, since));
				PopupUtils.showDebugLog("justtest", "==============addressBookHash:" + addressBookHash);
				PopupUtils.showDebugLog("justtest", "(since)==============since:" + since);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			//create request
			Request request = new Request.Builder().url(helloURL).build();
			Call call = client.newCall(request);
			
			try {
				Response response = call.execute();
				// A non-2xx response whose body carries invalid_auth_code clears the database and,
				// only while Foreground.isForeground is set, starts RegisterActivity as a new task
				// with a cleared back stack. In both cases it returns without calling the
				// listener, which stops the loop. Every other non-2xx response becomes an
				// IOException.
				if (response.isSuccessful() == false) {
					if (response.body() != null) {
						String error = response.body().string();
						if (checkInvalidAuthCodeMessage(context, error)) {
							try {
								if (Foreground.isForeground) {
									DatabaseQueryHelper.clearAllDatabase(context);
									Intent regisIntent = new Intent(context, RegisterActivity.class);
									regisIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
									context.startActivity(regisIntent);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							return false;
						}
					}
					throw new IOException("Unexpected code " + response);
				}
				
				String result = response.body().string();
				PopupUtils.showDebugLog("HELLO", "onSuccess Hello: " + result);
				Gson gson = new Gson();
				HelloObj hello = gson.fromJson(result, HelloObj.class);
				if (hello != null) {
					// statusLastSyncTime takes the response's meta until before the listener runs,
					// so the next hello scheduled from onCompleted starts from that value.
					statusLastSyncTime = hello.getMeta().getUntil();
					helloAsyncProgressListener.onCompleted(hello, result);
					
					// prefetch every new message
					int totalNewMessages = hello.getNewMessages().size();
					for (int i = 0; i < totalNewMessages; i++) {
						NewMessageObj newMessage = hello.getNewMessages().get(i);
						final String messageId = newMessage.getId();
						String filePath = FileUtils.getMessagePath(context, newMessage.getId());
						String isPhotoValue = newMessage.getIsPhoto();
						// Any isPhoto value other than null or the exact text false counts as a
						// photo, for example "true" or "1".
						if (isPhotoValue != null && !isPhotoValue.equals("false")) {
							isPhoto = true;
						}
						else {
							isPhoto = false;
						}
						// Each callback keeps its own message's flag; the static field holds the last one by then.
						final boolean messageIsPhoto = isPhoto;
						// onStart records the id as prefetching in preferences. That record is
						// removed either here or in downloadPhoto once the outcome is broadcast.
						prefetchPlayVoiceMessage(context, authCode, messageId, filePath, new VoiceMessageDownloadProgressListener() {
							
							@Override
							public void onStart() {
								PopupUtils.showDebugLog("justtest", ".........>prefetchPlayVoiceMessage : ");
								SharedPreferencesManager.addMessageToPrefetchDownloading(context, messageId);
							}
							
							@Override
							public void onProgress(long progressValue) {}
							
							@Override
							public void onCompleted(String messageServerID, String filePath, Exception exp) {
								// Photo messages leave the bookkeeping and broadcast to
								// downloadPhoto. Voice messages clear the mark and broadcast here,
								// with result set from the audio download's exception.
								if (messageIsPhoto) {
									downloadPhoto(authCode, messageId, context);
								}
								else {
									SharedPreferencesManager.removeMessageToPrefetchDownloading(context, messageServerID);
									Intent intent = new Intent(MainService.BROADCAST_RECEIVER);
									intent.putExtra("action", "check.play.message");
									intent.putExtra("value", messageServerID);
									if (exp == null) {
										intent.putExtra("result", "success");
									}
									else {
										intent.putExtra("result", "error");
									}
									context.sendBroadcast(intent);
								}
							}
						});
					}
				}
				else {
					helloAsyncProgressListener.onCompleted(null, "hello null");
				}
			}
			catch (IOException ignore) {
				// Network errors and any other exception both reach the listener as a null hello
				// with the exception's message. The listener then schedules the next attempt.
				helloAsyncProgressListener.onCompleted(null, ignore.getMessage());
				ignore.printStackTrace();
			}
			catch (Exception ex) {
				helloAsyncProgressListener.onCompleted(null, ex.getMessage());
				ex.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected void onPostExecute(Boolean aBoolean) {
			super.onPostExecute(aBoolean);
		}
	}
	
	/**
	 * Builds an OkHttp multipart form POST from three lists: text pairs, image files typed
	 * image/jpeg, and other files typed from the string "file". The callback is called on the
	 * worker thread, either with the body and a null exception or with an exception and a null
	 * body.
	 */
	public static class MultipartFormDataRequestAsyncTask extends AsyncTask<Void, Long, Boolean> {
		
		private Context context;
		private String url;
		private int timeOut;
		private ArrayList<NameValuePair> requestValue;
		private ArrayList<NameValuePair> imagePathList;
		private ArrayList<NameValuePair> filePathList;
		private MultipartFormDataRequestCallback multipartFormDataRequestCallback;
		private boolean useProgressDialog;//false
		
		public MultipartFormDataRequestAsyncTask(Context context, String url, int timeOut, ArrayList<NameValuePair> requestValue, 
				ArrayList<NameValuePair> imagePathList, ArrayList<NameValuePair> filePathList, MultipartFormDataRequestCallback multipartFormDataRequestCallback, boolean useProgressDialog) {
			this.context = context;
			this.url = url;
			this.timeOut = timeOut;
			this.requestValue = requestValue;
			this.imagePathList = imagePathList;
			this.filePathList = filePathList;
			this.multipartFormDataRequestCallback = multipartFormDataRequestCallback;
			this.useProgressDialog = useProgressDialog;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			PopupUtils.showDebugLog("justtest", "URL: " + url);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			
			MultipartBuilder multipartBuilder = new MultipartBuilder().type(MultipartBuilder.FORM);
			
			// Text fields go first, then images, then files, and the parts appear in the body in
			// that order. Pairs whose value is empty are skipped.
			if (requestValue != null && requestValue.size() > 0) {
				int requestValueSize = requestValue.size();
				for (int i = 0; i  < requestValueSize; i++) {
					String value = requestValue.get(i).getValue();
					if (!StringUtils.isStringEmpty(value)) {
						multipartBuilder = multipartBuilder.addFormDataPart(requestValue.get(i).getName(), value);
					}
				}
			}
			
			if (imagePathList != null && imagePathList.size() > 0) {
				int imagePathListSize = imagePathList.size();
				for (int i = 0; i  < imagePathListSize; i++) {
					String imagePath = imagePathList.get(i).getValue();
					if (!StringUtils.isStringEmpty(imagePath)) {
						File file = new File(imagePath);
						if (file.exists()) {
							// The part name comes from the pair's name and the filename from the
							// file itself; for example, (photo, /x/p.jpg) gives name photo and
							// filename p.jpg. Paths of files that do not exist are skipped.
							multipartBuilder = multipartBuilder.addFormDataPart(imagePathList.get(i).getName(), file.getName(), RequestBody.create(MediaType.parse("image/jpeg"), file));
						}
					}
				}
			}
			
			if (filePathList != null && filePathList.size() > 0) {
				int filePathListSize = filePathList.size();
				for (int i = 0 ; i < filePathListSize; i++) {
					String filePath = filePathList.get(i).getValue();
					if (!StringUtils.isStringEmpty(filePath)) {
						File file = new File(filePath);
						if (file.exists()) {
							multipartBuilder = multipartBuilder.addFormDataPart(filePathList.get(i).getName(), file.getName(), RequestBody.create(MediaType.parse("file"), file));
						}
					}
				}
			}
			
			RequestBody requestBody = multipartBuilder.build();
			//create request
			Request request = new Request.Builder().url(url).post(requestBody).build();
			//create client
			OkHttpClient client = new OkHttpClient();

			client.setFollowRedirects(true);
			client.setFollowSslRedirects(true);
			client.setConnectTimeout(CONNECTION_TIMEOUT, TimeUnit.MILLISECONDS);
			// A timeout of zero or less leaves OkHttp's default read and write timeouts in place.
			// The 10 s connect timeout is always set.
			if (timeOut > 0) {
				client.setReadTimeout(timeOut, TimeUnit.MILLISECONDS);
				client.setWriteTimeout(timeOut, TimeUnit.MILLISECONDS);
			}
			
			try {
				Response response = client.newCall(request).execute();
				// The body of a non-2xx response is logged and the response is turned into an
				// IOException, so the callback receives it as an error rather than as a result.
				if (response.isSuccessful() == false) {
					PopupUtils.showDebugLog("justtest", "response code: " + response.code());
					if (response.body() != null) {
						PopupUtils.showDebugLog("justtest", "response content: " + response.body().string());
					}
					throw new IOException("Unexpected code " + response);
				}
				// The body is read to a string on this worker thread and passed to the callback
				// here.
				multipartFormDataRequestCallback.onRequestCompleted(null, response.body().string());
			}
			catch (IOException ignore) {
				ignore.printStackTrace();
				multipartFormDataRequestCallback.onRequestCompleted(ignore, null);
			}
			catch (Exception ex) {
				ex.printStackTrace();
				multipartFormDataRequestCallback.onRequestCompleted(ex, null);
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Long... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Boolean aBoolean) {
			super.onPostExecute(aBoolean);
		}
	}
	
	/**
	 * Same flow as MultipartFormDataRequestAsyncTask without the image list. Fields first, then
	 * files; empty values and missing files are skipped; same timeout rules and callback contract.
	 */
	public static class AddSoundMultipartFormDataRequestAsyncTask extends AsyncTask<Void, Long, Boolean> {
		
		private Context context;
		private String url;
		private int timeOut;
		private ArrayList<NameValuePair> requestValue;
		private ArrayList<NameValuePair> filePathList;
		private MultipartFormDataRequestCallback multipartFormDataRequestCallback;
		private boolean useProgressDialog;//false
		
		public AddSoundMultipartFormDataRequestAsyncTask(Context context, String url, int timeOut, ArrayList<NameValuePair> requestValue, 
				ArrayList<NameValuePair> filePathList, MultipartFormDataRequestCallback multipartFormDataRequestCallback, boolean useProgressDialog) {
			this.context = context;
			this.url = url;
			this.timeOut = timeOut;
			this.requestValue = requestValue;
			this.filePathList = filePathList;
			this.multipartFormDataRequestCallback = multipartFormDataRequestCallback;
			this.useProgressDialog = useProgressDialog;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			PopupUtils.showDebugLog("justtest", "URL: " + url);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			
			MultipartBuilder multipartBuilder = new MultipartBuilder().type(MultipartBuilder.FORM);
			
			if (requestValue != null && requestValue.size() > 0) {
				int requestValueSize = requestValue.size();
				for (int i = 0; i  < requestValueSize; i++) {
					String value = requestValue.get(i).getValue();
					if (!StringUtils.isStringEmpty(value)) {
						multipartBuilder = multipartBuilder.addFormDataPart(requestValue.get(i).getName(), value);
					}
				}
			}
			
			if (filePathList != null && filePathList.size() > 0) {
				int filePathListSize = filePathList.size();
				for (int i = 0 ; i < filePathListSize; i++) {
					String filePath = filePathList.get(i).getValue();
					if (!StringUtils.isStringEmpty(filePath)) {
						File file = new File(filePath);
						if (file.exists()) {
							multipartBuilder = multipartBuilder.addFormDataPart(filePathList.get(i).getName(), file.getName(), RequestBody.create(MediaType.parse("file"), file));
						}
					}
				}
			}
			
			RequestBody requestBody = multipartBuilder.build();
			Log.d("111","requestBody"+ requestBody.toString());
			//create request
			Request request = new Request.Builder().url(url).post(requestBody).build();
			//create client
			OkHttpClient client = new OkHttpClient();
			client.setFollowRedirects(true);
			client.setFollowSslRedirects(true);
			client.setConnectTimeout(CONNECTION_TIMEOUT, TimeUnit.MILLISECONDS);
			if (timeOut > 0) {
				client.setReadTimeout(timeOut, TimeUnit.MILLISECONDS);
				client.setWriteTimeout(timeOut, TimeUnit.MILLISECONDS);
			}
			
			try {
				Response response = client.newCall(request).execute();
				if (response.isSuccessful() == false) {
					PopupUtils.showDebugLog("justtest", "response code: " + response.code());
					if (response.body() != null) {
						PopupUtils.showDebugLog("justtest", "response content: " + response.body().string());
					}
					throw new IOException("Unexpected code " + response);
				}
				multipartFormDataRequestCallback.onRequestCompleted(null, response.body().string());
			}
			catch (IOException ignore) {
				ignore.printStackTrace();
				multipartFormDataRequestCallback.onRequestCompleted(ignore, null);
			}
			catch (Exception ex) {
				ex.printStackTrace();
				multipartFormDataRequestCallback.onRequestCompleted(ex, null);
			}
			return null;
		}

	}
	
	/**
	 * Called once from the worker thread: with a null exp and the body on success, or with exp set
	 * and a null result on failure.
	 */
	private interface MultipartFormDataRequestCallback {
		public void onRequestCompleted(Exception exp, String result);
	}
	
	/**
	 * A null hello means failure, and strResult then holds an exception message or the text hello
	 * null.
	 */
	public interface HelloAsyncProgressListener {
		public void onCompleted(HelloObj result ,String strResult );
	}
	
	/**
	 * Called through AsyncTask on the UI thread: onStart from onPreExecute, onProgress with the
	 * byte count so far, and onCompleted from onPostExecute.
	 */
	public interface OKHttpDownloadAsyncTaskListener {
		public void onStart();
		public void onProgress(long progressValue);
		public void onCompleted(String filePath, Exception exp);
	}
	
	/**
	 * Streams a GET response into filePath and then reports either the path or null together with
	 * the stored exception. If the task is cancelled, AsyncTask calls onCancelled instead of
	 * onPostExecute, so the listener receives no completion.
	 */
	public static class OKHttpDownloadAsyncTask extends AsyncTask<Void, Long, Boolean> {
		
		private Context context;
		private String url = "";
		private long readTimeOut = 0;
		private OKHttpDownloadAsyncTaskListener okHttpDownloadAsyncTaskListener;
		private String filePath = "";
		/**
		 * Set by doInBackground on failure and read by onPostExecute. A byte-count mismatch
		 * returns false while this is still null, so onCompleted then receives null for both
		 * arguments.
		 */
		private Exception exp;
		
		public OKHttpDownloadAsyncTask(Context context, String url, String filePath, long readTimeOut, OKHttpDownloadAsyncTaskListener okHttpDownloadAsyncTaskListener) {
			this.context = context;
			this.url = url;
			this.okHttpDownloadAsyncTaskListener = okHttpDownloadAsyncTaskListener;
			this.readTimeOut = readTimeOut;
			this.filePath = filePath;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// onStart therefore runs on the UI thread before any network work starts.
			okHttpDownloadAsyncTaskListener.onStart();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			
			//create client
			OkHttpClient httpClient = new OkHttpClient();
			httpClient.setConnectTimeout(CONNECTION_TIMEOUT, TimeUnit.MILLISECONDS);
			// The read timeout is applied only when it is positive; otherwise OkHttp's default is
			// kept.
			if (readTimeOut > 0) {
				httpClient.setReadTimeout(readTimeOut, TimeUnit.MILLISECONDS);
			}
			httpClient.setFollowRedirects(true);
			httpClient.setFollowSslRedirects(true);
			
			//create request
			Request request = new Request.Builder().url(url).get().build();
			Call call = httpClient.newCall(request);
			
			try {
				Response response = call.execute();
				if (response.isSuccessful()) {
					File file = new File(filePath);
					// The file is created or truncated only after a successful status, so an error
					// response leaves any existing file at that path untouched.
					OutputStream outStream = new FileOutputStream(file);
					InputStream inputStream = null;
					try {
						inputStream = response.body().byteStream();
						byte[] buff = new byte[4*1024];
						long downloaded = 0;
						long target = response.body().contentLength();
						
						// The first update reports 0 bytes. target is -1 when the response gives
						// no length.
						publishProgress(new Long[]{0L, target});
						do {
							int readed = inputStream.read(buff);
							if(readed == -1) {
								break;
							}
							outStream.write(buff, 0, readed);
							downloaded += readed;
							publishProgress(new Long[]{downloaded, target});
							
							// Cancellation is checked after each 4 KiB chunk. Returning here
							// leaves the partly written file in place, and the finally block still
							// closes both streams.
							if(isCancelled()) {
								return false;
							}
							
						}
						while(true);
						outStream.flush();
						// Success needs the byte count to equal the announced length, for example
						// 8192 of 8192. With an unknown length of -1, reading to the end is success.
						return target == -1 || downloaded == target;
					}
					catch (IOException ignore) {
						// An IOException in the middle of the stream is kept in exp. The finally
						// block closes the streams, and control then falls through to return
						// false.
						exp = ignore;
					}
					finally {
						if(inputStream != null) {
							inputStream.close();
						}
						if(outStream != null) {
							outStream.close();
						}
					}
				}
				else {
					// A non-2xx status becomes an Exception whose message is only the status code,
					// for example 404.
					exp = new Exception(String.valueOf(response.code()));
				}
			} catch (IOException e) {
				e.printStackTrace();
				exp = e;
			}
			return false;
		}

		@Override
		protected void onProgressUpdate(Long... values) {
			// Only the byte count downloaded so far is forwarded; the total in the second slot is
			// not.
			okHttpDownloadAsyncTaskListener.onProgress(values[0]);
		}

		@Override
		protected void onPostExecute(Boolean success) {
			if(success) {
				okHttpDownloadAsyncTaskListener.onCompleted(filePath, null);
			}
			else {
				okHttpDownloadAsyncTaskListener.onCompleted(null, exp);
			}
		}
	}
	
	/**
	 * Apache HttpClient GET with a Bearer Authorization header built from authToken. Any status
	 * that comes with an entity returns that body, so an error page reaches
	 * onGETRequestTaskPostExecute in the same way as a success. A missing entity, an empty URL or
	 * an exception yields null.
	 */
	public static class GETRequestTask extends AsyncTask<String, Void, String> {

		private Context context;
		private GETRequestTaskCallback callback;
		private String authToken;
		
		public GETRequestTask(Context context, String authToken, GETRequestTaskCallback callback) {
			this.context = context;
			this.callback = callback;
			this.authToken = authToken;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			callback.onGETRequestTaskPreExecute();
		}
		
		@Override
		protected String doInBackground(String... params) {
			String response = null;
			if (!StringUtils.isStringEmpty(params[0])) {
				HttpClient client = new DefaultHttpClient();
				HttpGet request = new HttpGet(params[0]);
				request.setHeader("Authorization", "Bearer " + authToken);
				try {
					HttpResponse httpResponse = client.execute(request);
					PopupUtils.showDebugLog("justtest", "Response of GET request: " + httpResponse.getStatusLine().toString());
					HttpEntity entity = httpResponse.getEntity();
					if (entity != null) {
						InputStream is = entity.getContent();
						response = StringUtils.convertStreamToString(is);
						is.close();
						return response.toString();
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return response;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			callback.onGETRequestTaskPostExecute(result);
		}
	}
	
	/**
	 * Sends one request to the http or https URL given as params[0]. Any option set through the setters
	 * must be set before execute, because it is read in onPreExecute and doInBackground. The
	 * callbacks run on the UI thread. A success passes the body, or a Location header, to
	 * onHttpURLConnectionTaskPostExecute. A failure passes the error text and a code, which is the
	 * HTTP status, or 0 for exceptions and empty bodies. A cancelled task calls neither callback.
	 */
	public static class HttpURLConnectionTask extends AsyncTask<String, Void, String> {

		/**
		 * Written by doInBackground on the worker thread and read in onPostExecute on the UI
		 * thread. AsyncTask orders those two steps, so no locking is used.
		 */
		private String errorMessage = "";
		private int errorCode = 0;
		
		private Context context;
		private HttpURLConnectionTaskCallback callback;
		private ArrayList<NameValuePair> requestValue;
		private Method method;
		private String userAgent;
		
		private boolean useCache = false;
		
		private boolean useProgressDialog = false;
		private ProgressDialog progressDialog;
		private boolean cancelable = false;
		
		private boolean isUseContentTypeJSON = false;
		
		/**
		 * Text of the optional progress dialog, shown only when useProgressDialog is set.
		 */
		private String dialogString = "Loading...";
		
		/**
		 * Defaults are a 30 s read timeout and a 10 s connect timeout; the setters can change them
		 * before execute.
		 */
		private int readTimeOut = READ_TIMEOUT;

		private int connectionTimeOut = CONNECTION_TIMEOUT;
		
		public enum Method {
			POST, GET
		}
		
		public HttpURLConnectionTask(Context context, Method method, ArrayList<NameValuePair> requestValue, HttpURLConnectionTaskCallback callback) {
			this.callback = callback;
			this.context = context;
			this.requestValue = requestValue;
			this.method = method;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The caller's start callback fires before the dialog appears. If cancelable is set,
			// cancelling the dialog cancels this task, and onCancelled then dismisses the dialog.
			callback.onHttpURLConnectionTaskPreExecute();
			if (useProgressDialog) {
				progressDialog = new ProgressDialog(context);
				progressDialog.setMessage(dialogString);
				progressDialog.setCancelable(cancelable);
				
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
						if(HttpURLConnectionTask.this != null && !HttpURLConnectionTask.this.isCancelled()) {
							HttpURLConnectionTask.this.cancel(true);
						}
					}
				});
				progressDialog.show();
			}
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			
			// An HTTP 200 whose stream is null, or whose body reads as empty, ends with a null
			// result, the error text input stream null and code 0.
			String result = " ";
							
			HttpURLConnection connection = null;
			try {
				String urlSring = params[0];
				// For GET, a non-null requestValue is appended as a query string, for example the
				// me endpoint plus ?auth_code=abc. An empty list still adds a bare question mark.
				if (Method.GET == method) {
					if (requestValue != null) {
						urlSring = urlSring + "?";
						urlSring += getQuery(requestValue);
					}
				}
				PopupUtils.showDebugLog("justtest", "URL: " + params[0]);
				
				URL url = new URL(urlSring);
				connection = (HttpURLConnection) url.openConnection();
				
				connection.setInstanceFollowRedirects(true);
				// setFollowRedirects is static, so it affects every HttpURLConnection created
				// afterwards in the process, not only this one. The 3xx branch below handles only
				// the redirects that were not followed automatically.
				HttpsURLConnection.setFollowRedirects(true);
				
				if (!StringUtils.isStringEmpty(userAgent)) {
					connection.setRequestProperty("User-Agent", userAgent);
				}
				// For POST, the content type follows isUseContentTypeJSON. GET sends no body and
				// no content type.
				if (Method.POST == method) {
					if (isUseContentTypeJSON) {
						connection.setRequestProperty("Content-Type", "application/json; utf-8");
					}else
						connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					connection.setRequestMethod("POST");
					connection.setDoOutput(true);
					connection.setDoInput(true);
				} else {
					connection.setRequestMethod("GET");
				}

				connection.setConnectTimeout(connectionTimeOut);
				connection.setReadTimeout(readTimeOut);
				connection.setUseCaches(useCache);
				
				// A POST with a null or empty requestValue keeps its method and content type but
				// writes no body.
				if (Method.POST == method && requestValue != null && requestValue.size() > 0) {
					
					if(isUseContentTypeJSON){
						
						String jsonInputString = getJSONString(requestValue);
						byte[] outputBytes = jsonInputString.getBytes("UTF-8");
						// Content-length is the UTF-8 byte count, not the character count. For
						// example, {"a":"é"} is 9 characters but 10 bytes.
						connection.addRequestProperty("Content-length", String.valueOf(outputBytes.length));
						connection.connect();
						OutputStream os = connection.getOutputStream();
						os.write(outputBytes);
						os.close();
					}else{
						
						String content = getQuery(requestValue);
						// The character count equals the byte count here because getQuery
						// percent-encodes everything outside ASCII; for example, é becomes %C3%A9.
						connection.addRequestProperty("Content-length", String.valueOf(content.length()));
						connection.connect();
						OutputStream os = connection.getOutputStream();
						BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(os,"UTF-8"));
						bw.write(content);
						bw.flush();
						bw.close();
						os.close();
					}
				}
				// When the POST branch has already connected, this call does nothing. For GET, and
				// for a POST without a body, this is where the connection is opened.
				connection.connect();
				int status = connection.getResponseCode();
				// Only status 200 counts as success. Other 2xx codes such as 201 or 204 go to the
				// final branch and are reported with their code.
				if (HttpURLConnection.HTTP_OK == status) {
					InputStream is = connection.getInputStream();
					if (is != null) {
						BufferedReader reader = new BufferedReader(new InputStreamReader(is));
						StringBuffer response = new StringBuffer();
						String line;
						while ((line = reader.readLine()) != null) {
							response.append(line);
							// Each line is followed by a carriage return, so the returned body
							// ends with one and loses its original line endings.
							response.append('\r');
						}
						result = response.toString();
						reader.close();
						reader = null;
					}
					if (is == null || StringUtils.isStringEmpty(result)) {
						result = null;
						errorMessage = "input stream null";
						errorCode = 0;
					}
				} else if (HttpsURLConnection.HTTP_MOVED_TEMP == status
						 ||  HttpsURLConnection.HTTP_MOVED_PERM == status
						 ||  HttpsURLConnection.HTTP_SEE_OTHER == status) {
					// For 301, 302 and 303, the Location header is returned as the success result.
					// A missing header gives null, which is then reported as an error with the
					// current message and code 0.
					String redirectURL = connection.getHeaderField("Location"); 
					PopupUtils.showDebugLog("justtest",  "redirect URL: " + redirectURL);
					result = redirectURL;
				} else {
					// Other statuses read the error stream into errorMessage and report the HTTP
					// status as errorCode. If there is no error stream, the message keeps its
					// empty default.
					InputStream is = connection.getErrorStream();
					if (is != null) {
						BufferedReader reader = new BufferedReader(new InputStreamReader(is));
						StringBuffer response = new StringBuffer();
						String line;
						while ((line = reader.readLine()) != null) {
							response.append(line);
							response.append('\r');
						}
						errorMessage = response.toString();
						reader.close();
						reader = null;
					}
					PopupUtils.showDebugLog("justtest", "http responsecode: " + connection.getResponseCode() + ":" + connection.getResponseMessage() + " errorMessage: " + errorMessage); 
					result = null;
					errorCode = connection.getResponseCode();
				}
			} catch (UnknownHostException e) {
				e.printStackTrace();
				result = null;
				errorMessage = e.getMessage();
				errorCode = 0;
			} catch (MalformedURLException e) {
				e.printStackTrace();
				result = null;
				errorMessage = e.getMessage();
				errorCode = 0;
			} catch (SocketTimeoutException e) {
				e.printStackTrace();
				result = null;
				errorMessage = e.getMessage();
				errorCode = 0;
			} catch (IOException e) {
				e.printStackTrace();
				result = null;
				errorMessage = e.getMessage();
				errorCode = 0;
			}
			catch (Exception e) {
				e.printStackTrace();
				result = null;
				errorMessage = e.getMessage();
				errorCode = 0;
			}
			// Runs on success and on every failure, because all exceptions are caught above.
			if (connection != null) {
				connection.disconnect();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			 // A non-null result, including a redirect URL, goes to the post-execute callback;
			 // null goes to the error callback with the stored message and code.
			 if (result != null) {
					callback.onHttpURLConnectionTaskPostExecute(result);
			 } else {
				callback.onHttpURLConnectionTaskError(errorMessage, errorCode);
			 }
		}
		
		public boolean isUseContentTypeJSON() {
			return isUseContentTypeJSON;
		}

		public void setUseContentTypeJSON(boolean isUseContentTypeJSON) {
			this.isUseContentTypeJSON = isUseContentTypeJSON;
		}

		public int getReadTimeOut() {
			return readTimeOut;
		}

		public void setReadTimeOut(int readTimeOut) {
			this.readTimeOut = readTimeOut;
		}

		public int getConnectionTimeOut() {
			return connectionTimeOut;
		}

		public void setConnectionTimeOut(int connectionTimeOut) {
			this.connectionTimeOut = connectionTimeOut;
		}

		public boolean isUseCache() {
			return useCache;
		}

		public void setUseCache(boolean useCache) {
			this.useCache = useCache;
		}

		public boolean isUseProgressDialog() {
			return useProgressDialog;
		}

		public void setUseProgressDialog(boolean useProgressDialog) {
			this.useProgressDialog = useProgressDialog;
		}

		public boolean isCancelable() {
			return cancelable;
		}

		public void setCancelable(boolean cancelable) {
			this.cancelable = cancelable;
		}

		public String getDialogString() {
			return dialogString;
		}

		public void setDialogString(String dialogString) {
			this.dialogString = dialogString;
		}
		
	}
	
	/**
	 * Hand-built multipart POST that writes one file part and then the text fields, over a raw
	 * HttpURLConnection. The outcome goes to the last two methods of the callback on the UI
	 * thread.
	 */
	public static class HttpURLConnectionMultipartTask extends AsyncTask<String, Void, Boolean> {

		private String responseMessage = "";
		private int responseCode = 0;

		private HttpURLConnectionTaskCallback callback;
		private ArrayList<NameValuePair> requestValue;
		private String filePath;
		private String fileField;
		private String fileMimeType;

		private int connectionTimeOut = CONNECTION_TIMEOUT;
		private int readTimeOut = READ_TIMEOUT;
		
		public HttpURLConnectionMultipartTask(ArrayList<NameValuePair> requestValue, String filePath, String fileField, String fileMimeType,
				HttpURLConnectionTaskCallback callback) {
			this.requestValue = requestValue;
			this.filePath = filePath;
			this.fileField = fileField;
			this.fileMimeType = fileMimeType;
			this.callback = callback;
		}

		private void setConnectionTimeOut(int connectionTimeOut) {
			this.connectionTimeOut = connectionTimeOut;
		}

		private void setReadTimeOut(int readTimeOut) {
			this.readTimeOut = readTimeOut;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {

			String urlTo = params[0];
			Boolean result = true;
			HttpURLConnection connection = null;
			String twoHyphens = "--";
			// The boundary wraps the current time in milliseconds, for example *****12345*****. It
			// is unique enough for a single request.
			String boundary = "*****" + Long.toString(System.currentTimeMillis())
					+ "*****";
			String lineEnd = "\r\n";
			int maxBufferSize = 1024 * 1024;
			// The filename sent is the last path segment; for example, /a/b/rec.m4a gives rec.m4a.
			String[] pathSegments = filePath.split("/");
			int idx = pathSegments.length - 1;

			try {
				File file = new File(filePath);
				FileInputStream fileInputStream = new FileInputStream(file);

				URL url = new URL(urlTo);
				connection = (HttpURLConnection) url.openConnection();
				connection.setDoInput(true);
				connection.setDoOutput(true);
				connection.setUseCaches(false);

				connection.setConnectTimeout(connectionTimeOut);
				connection.setReadTimeout(readTimeOut);

				connection.setRequestMethod("POST");
				connection.setRequestProperty("User-Agent",
						"Android Multipart HTTP Client 1.0");
				connection.setRequestProperty("Content-Type",
						"multipart/form-data; boundary=" + boundary);

				connection.setRequestProperty("x-rim-authentication-passthrough",
						"true");
				String dateFormatString = DateFormat.getDateTimeInstance().format(new Date());
				connection.setRequestProperty("If-Modified-Since", dateFormatString);
				connection.setRequestProperty("Cache-Control",
						"no-store, no-cache, must-revalidate");

				DataOutputStream outputStream = new DataOutputStream(
						connection.getOutputStream());
				outputStream.writeBytes(twoHyphens + boundary + lineEnd);
				outputStream.writeBytes("Content-Disposition: form-data; name=\""
						+ fileField + "\"; filename=\"" + pathSegments[idx] + "\"" + lineEnd);
				outputStream.writeBytes("Content-Type: " + fileMimeType + lineEnd);
				outputStream.writeBytes("Content-Transfer-Encoding: binary" + lineEnd);
				outputStream.writeBytes(lineEnd);

				// The file is copied in chunks sized by available() and capped at 1 MiB. The loop
				// stops as soon as a read returns 0 or less.
				int bytesAvailable = fileInputStream.available();
				int bufferSize = Math.min(bytesAvailable, maxBufferSize);
				byte[] buffer = new byte[bufferSize];
				int bytesRead = fileInputStream.read(buffer, 0, bufferSize);
				while (bytesRead > 0) {
					outputStream.write(buffer, 0, bytesRead);
					bytesAvailable = fileInputStream.available();
					bufferSize = Math.min(bytesAvailable, maxBufferSize);
					bytesRead = fileInputStream.read(buffer, 0, bufferSize);
				}

				outputStream.writeBytes(lineEnd);

				// Text fields follow the file part, each typed text/plain. writeBytes keeps only
				// the low byte of each char, so values outside ASCII are not sent as entered.
				if (requestValue != null && requestValue.size() > 0) {
					for (NameValuePair valuePair : requestValue) {
						String key = valuePair.getName();
						String value = valuePair.getValue();
						outputStream.writeBytes(twoHyphens + boundary + lineEnd);
						outputStream
								.writeBytes("Content-Disposition: form-data; name=\""
										+ key + "\"" + lineEnd);
						outputStream.writeBytes("Content-Type: text/plain" + lineEnd);
						outputStream.writeBytes(lineEnd);
						outputStream.writeBytes(value);
						outputStream.writeBytes(lineEnd);
					}
				}

				// send multipart form data necesssary after file data
				outputStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
				// close streams
				if (HttpURLConnection.HTTP_OK != connection.getResponseCode()) {
					// Any status other than 200 fails with its code and reason phrase. Calling
					// getResponseCode is what sends the body written so far.
					responseCode = connection.getResponseCode();
					responseMessage = connection.getResponseMessage();
					result = false;
				} else {
					InputStream inputStream = connection.getInputStream();
					responseMessage = StringUtils.convertStreamToString(inputStream);
					fileInputStream.close();
					inputStream.close();
					outputStream.flush();
					outputStream.close();
				}

			} catch (Exception e) {
				e.printStackTrace();
				
				try {
					if (connection != null)
						PopupUtils.showDebugLog("justtest", connection.getResponseCode() + " " + connection.getResponseMessage());
				} catch (IOException exp) {
				}
				// An exception fails with its message. responseCode stays 0 unless a status had
				// already been recorded.
				responseMessage = e.getMessage();
				result = false;
			}
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// true sends the response body to the post-execute callback; false sends the message
			// and code to the error callback. This task does not call the pre-execute callback.
			if (result) {
				callback.onHttpURLConnectionTaskPostExecute(responseMessage);
			} else {
				callback.onHttpURLConnectionTaskError(responseMessage, responseCode);
			}
		}
	}
	
	/**
	 * HttpURLConnectionTask calls all three on the UI thread. HttpURLConnectionMultipartTask calls
	 * only the last two.
	 */
	public interface HttpURLConnectionTaskCallback {
		public void onHttpURLConnectionTaskPreExecute();
		public void onHttpURLConnectionTaskPostExecute(String result); 
		public void onHttpURLConnectionTaskError(String message, int errorCode);
	}
	
	/**
	 * The thread depends on the wrapper. Wrappers over HttpURLConnectionTask call this on the UI
	 * thread. Multipart wrappers call onCompleted and onError from the worker thread, and start
	 * from the calling thread.
	 */
	public interface RequestProgressListener {
		public void onStart();
		public void onError(String message, int errorCode);
		public void onCompleted(String result);
	}
	
	/**
	 * onStart runs on the timer thread; onCompleted and onError run on the hello worker thread.
	 * since is the value after the hello updated it.
	 */
	public interface HelloProgressListener {
		public void onStart();
		public void onError(String message, int errorCode);
		public void onCompleted(String result, long since, HelloObj hello);
	}
	
	/**
	 * GETRequestTask calls only the first two methods.
	 */
	public interface GETRequestTaskCallback {
		public void onGETRequestTaskPreExecute();
		public void onGETRequestTaskPostExecute(String result); 
		public void onGETRequestTaskError(String message, int errorCode);
	}
	
	/**
	 * Shared by voice and photo downloads. onCompleted repeats the message id so one listener can
	 * serve several downloads at once.
	 */
	public interface VoiceMessageDownloadProgressListener {
		public void onStart();
		public void onProgress(long progressValue);
		public void onCompleted(String messageServerID, String filePath, Exception exp);
	}
	
	/**
	 * Apache HttpClient form POST. A 200 with a non-empty body reaches onCompleted on the UI
	 * thread. A 200 whose body is empty produces no callback at all.
	 */
	public static class POSTRequestTask extends AsyncTask<String, Void, String> {
	
		private Context context;
		private ArrayList<NameValuePair> postData;
		
		private RequestProgressListener listener;
	
		public POSTRequestTask(Context context, ArrayList<NameValuePair> postData, RequestProgressListener listener) {
			this.context = context;
			this.listener = listener;
			this.postData = postData;
		}
	
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			listener.onStart();
		}
	
		@Override
		protected String doInBackground(String... params) {
			String result = null;
			String errorMessage = "";
			int errorCode = 0;
	
			String url = params[0];
			PopupUtils.showDebugLog("justtest", "URL: " + url);
			if (!StringUtils.isStringEmpty(url)) {
				
				HttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(url);
				httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded");
	
				try {
					httpPost.setEntity(new UrlEncodedFormEntity(postData));
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				try {
					HttpResponse response = httpClient.execute(httpPost);
					PopupUtils.showDebugLog("justtest", "Http Post Response: " + response.getStatusLine().toString());
					HttpEntity entity = response.getEntity();
					// Non-200 responses record the status line and code as the error; the body is
					// read only for the debug log.
					if (response.getStatusLine().getStatusCode() == 200) {
						if (entity != null) {
							InputStream is = entity.getContent();
							result = StringUtils.convertStreamToString(is);
							is.close();
							return result.toString();
						}
					} else {
						errorMessage = response.getStatusLine().toString();
						errorCode = response.getStatusLine().getStatusCode();
						if (entity != null) {
							InputStream is = entity.getContent();
							result = StringUtils.convertStreamToString(is);
							is.close();
							PopupUtils.showDebugLog("justtest", "POSTRequestTask error:" + result.toString());
						}
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					errorMessage = e.getMessage();
				} catch (IOException e) {
					e.printStackTrace();
					errorMessage = e.getMessage();
				}
			}
			// Reached on every path that does not return a body, including a 200 without an entity
			// and an empty URL. Unlike onCompleted, it runs on the worker thread.
			listener.onError(errorMessage, errorCode);
			return null;
		}
	
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (!StringUtils.isStringEmpty(result)) {
				listener.onCompleted(result);
			}
	
		}
	}
}
