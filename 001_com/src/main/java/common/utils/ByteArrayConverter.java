/*
 * Converts byte arrays to and from Base64 text using Android's Base64.
 */
package common.utils;

import android.util.Base64;

public class ByteArrayConverter {

	private ByteArrayConverter() {
	}

	public static String convertByteArrayToBase64String(byte[] data) {
		// NO_WRAP keeps the result on one line.
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	public static byte[] convertBase64StringToByteArray(String base64String) {
		return Base64.decode(base64String, Base64.DEFAULT);
	}
}
