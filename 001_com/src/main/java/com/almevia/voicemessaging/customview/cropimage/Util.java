package com.almevia.voicemessaging.customview.cropimage;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.Normalizer;

/**
 * Helpers of the photo pages: accent-free names for sorting, and the file of a photo message.
 */
public class Util {

	private static final String PHOTO_MESSAGE_FILE_NAME = "photo_message.jpg";

	/**
	 * "Émile" becomes "Emile": the text is decomposed and its combining marks dropped.
	 */
	public static String removeAccent(String text) {
		if (text == null)
			return null;
		return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
	}

	/**
	 * Writes the compressed photo of a message being recorded to the app's files folder, replacing
	 * the previous one, and returns its absolute path ("" when it can't be written).
	 */
	public static String getPathPhotoMessage(Context context, byte[] photoByteArray) {
		File file = new File(context.getFilesDir(), PHOTO_MESSAGE_FILE_NAME);
		FileOutputStream outputStream = null;
		try {
			outputStream = new FileOutputStream(file);
			outputStream.write(photoByteArray);
			return file.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		} finally {
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
