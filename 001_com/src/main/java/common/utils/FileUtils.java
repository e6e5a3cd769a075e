package common.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Files of the app live in its private files folder (getFilesDir()).
 */
public class FileUtils {

	private FileUtils() {
	}

	/**
	 * Where a voice message is kept. The photo of the same message is this path with ".jpg" in
	 * place of the last four characters (getPhotoMessagePath).
	 */
	public static String getMessagePath(Context context, String messageId) {
		return new File(context.getFilesDir(), messageId + ".aac").getAbsolutePath();
	}

	public static String getPhotoMessagePath(Context context, String messageId) {
		return new File(context.getFilesDir(), messageId + ".jpg").getAbsolutePath();
	}

	/**
	 * Writes data to getFilesDir()/fileName, replacing an older file of that name.
	 */
	public static void saveFile(Context context, String fileName, byte[] data) {
		createImageFile(new File(context.getFilesDir(), fileName).getAbsolutePath(), data);
	}

	/**
	 * Writes data to path and returns the file, or null when it can't be written.
	 */
	public static File createImageFile(String path, byte[] data) {
		File file = new File(path);
		FileOutputStream outputStream = null;
		try {
			outputStream = new FileOutputStream(file);
			outputStream.write(data);
			return file;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static void deleteFile(String path) {
		if (path != null) {
			File file = new File(path);
			if (file.exists()) {
				file.delete();
			}
		}
	}

	public static void copyFile(File source, File destination) throws IOException {
		InputStream inputStream = new FileInputStream(source);
		try {
			OutputStream outputStream = new FileOutputStream(destination);
			try {
				copyStream(inputStream, outputStream);
			} finally {
				outputStream.close();
			}
		} finally {
			inputStream.close();
		}
	}

	/** Copies what is left of the input to the output; neither is closed. */
	public static void copyStream(InputStream inputStream, OutputStream outputStream) throws IOException {
		byte[] buffer = new byte[8192];
		int read;
		while ((read = inputStream.read(buffer)) != -1) {
			outputStream.write(buffer, 0, read);
		}
	}

	/**
	 * Decodes getFilesDir()/fileName at about reqWidth x reqHeight; null when there is no such file.
	 */
	public static Bitmap getImageBitmapFromInternalStorage(Context context, String fileName, int reqWidth, int reqHeight) {
		File file = new File(context.getFilesDir(), fileName);
		if (!file.exists()) {
			return null;
		}
		return ImageConvertUtil.decodeSampledBitmapFromPath(file.getAbsolutePath(), reqWidth, reqHeight);
	}
}
