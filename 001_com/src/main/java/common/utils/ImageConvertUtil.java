package common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.ByteArrayOutputStream;

public class ImageConvertUtil {

	/** Longest side of a photo sent with a voice message. */
	private static final int PHOTO_MESSAGE_MAX_SIZE = 640;
	/** Longest side of a photo sent to the watch. */
	private static final int WATCH_PHOTO_MAX_SIZE = 320;
	private static final int PHOTO_MESSAGE_QUALITY = 80;

	private ImageConvertUtil() {
	}

	public static Bitmap convertByteArrayToBitmap(byte[] data) {
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	/**
	 * Decodes data at about reqWidth x reqHeight (never below it), to save memory.
	 */
	public static Bitmap convertByteArrayToBitmap(byte[] data, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	/** Returns null when the file can't be decoded. */
	public static Bitmap decodeSampledBitmapFromPath(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		if (reqWidth > 0 && reqHeight > 0) {
			while (options.outWidth / (inSampleSize * 2) >= reqWidth
					&& options.outHeight / (inSampleSize * 2) >= reqHeight) {
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}

	/** JPEG at full quality. */
	public static byte[] convertBitmapToByteArray(Bitmap bitmap) {
		return convertBitmapToByteArray(bitmap, Bitmap.CompressFormat.JPEG, 100);
	}

	public static byte[] convertBitmapToByteArray(Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		bitmap.compress(format, quality, outputStream);
		return outputStream.toByteArray();
	}

	/** JPEG at quality 50. */
	public static byte[] convertBitmapToByteArray50(Bitmap bitmap) {
		return convertBitmapToByteArray(bitmap, Bitmap.CompressFormat.JPEG, 50);
	}

	/**
	 * Like convertBitmapToByteArray, first scaled down to fit the watch's screen.
	 */
	public static byte[] convertBitmapToByteArrayForWatch(Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
		return convertBitmapToByteArray(fitInto(bitmap, WATCH_PHOTO_MAX_SIZE), format, quality);
	}

	/**
	 * Makes a photo taken for a voice message ready to send: at most PHOTO_MESSAGE_MAX_SIZE on its
	 * longer side, as a JPEG. Returns the data unchanged when it can't be decoded.
	 */
	public static byte[] compressImage(byte[] data, Context context) {
		Bitmap bitmap = convertByteArrayToBitmap(data);
		if (bitmap == null) {
			return data;
		}
		return convertBitmapToByteArray(fitInto(bitmap, PHOTO_MESSAGE_MAX_SIZE), Bitmap.CompressFormat.JPEG,
				PHOTO_MESSAGE_QUALITY);
	}

	/**
	 * {width, height} for a photo message: the given size scaled down, keeping its shape, until
	 * its longer side is at most PHOTO_MESSAGE_MAX_SIZE.
	 */
	public static int[] calculatorPhotoSize(int width, int height) {
		int longerSide = Math.max(width, height);
		if (longerSide <= PHOTO_MESSAGE_MAX_SIZE) {
			return new int[] { width, height };
		}
		float scale = (float) PHOTO_MESSAGE_MAX_SIZE / longerSide;
		return new int[] { Math.max(1, Math.round(width * scale)), Math.max(1, Math.round(height * scale)) };
	}

	private static Bitmap fitInto(Bitmap bitmap, int maxSize) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int longerSide = Math.max(width, height);
		if (longerSide <= maxSize) {
			return bitmap;
		}
		float scale = (float) maxSize / longerSide;
		return resizeBitmap(bitmap, Math.max(1, Math.round(width * scale)), Math.max(1, Math.round(height * scale)));
	}

	public static Bitmap resizeBitmap(Bitmap bitmap, int width, int height) {
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	public static Bitmap cropBitmap(Bitmap bitmap, int x, int y, int width, int height) {
		return Bitmap.createBitmap(bitmap, x, y, width, height);
	}

	/**
	 * Turns a bitmap upright according to its EXIF orientation (ExifInterface.ORIENTATION_*).
	 */
	public static Bitmap rotateBitmap(Bitmap bitmap, int orientation) {
		Matrix matrix = new Matrix();
		switch (orientation) {
		case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
			matrix.setScale(-1, 1);
			break;
		case ExifInterface.ORIENTATION_ROTATE_180:
			matrix.setRotate(180);
			break;
		case ExifInterface.ORIENTATION_FLIP_VERTICAL:
			matrix.setRotate(180);
			matrix.postScale(-1, 1);
			break;
		case ExifInterface.ORIENTATION_TRANSPOSE:
			matrix.setRotate(90);
			matrix.postScale(-1, 1);
			break;
		case ExifInterface.ORIENTATION_ROTATE_90:
			matrix.setRotate(90);
			break;
		case ExifInterface.ORIENTATION_TRANSVERSE:
			matrix.setRotate(-90);
			matrix.postScale(-1, 1);
			break;
		case ExifInterface.ORIENTATION_ROTATE_270:
			matrix.setRotate(-90);
			break;
		default:
			return bitmap;
		}
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	public static Bitmap rotatePictureWithDegree(Bitmap bitmap, int degree) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * For the front camera: rotates and mirrors left to right, so the photo looks like the preview.
	 */
	public static Bitmap rotatePictureWithDegreeWithYCoordinate(Bitmap bitmap, int degree) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		matrix.postScale(-1, 1);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
