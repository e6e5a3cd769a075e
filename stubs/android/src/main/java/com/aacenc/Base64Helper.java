/*
 * Stand-in for the watch's AAC encoder helper com.aacenc.Base64Helper (no registry serves it): a file's bytes as
 * one line of base64 (android.util.Base64, NO_WRAP), as the phone decodes a recording.
 */
package com.aacenc;

import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class Base64Helper {

	/** An unreadable file gives the empty string. */
	public static String encodeFileToString(String path) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		try (InputStream in = new FileInputStream(path)) {
			for (int n; (n = in.read(buffer)) > 0;) {
				bytes.write(buffer, 0, n);
			}
		} catch (IOException e) {
			Log.e("Base64Helper", "can't read " + path + ": " + e);
			return "";
		}
		return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
	}
}
