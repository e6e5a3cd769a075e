/*
 * Reports whether the device has a network connection it can use now.
 */
package common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkConnectivityUtils {

	private NetworkConnectivityUtils() {
	}

	public static boolean isConnectedToNetwork(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager == null) {
			return false;
		}
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// Null info means no active network; a network still connecting is not counted as
		// connected.
		return networkInfo != null && networkInfo.isConnected();
	}
}
