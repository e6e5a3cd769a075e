package common.utils;

import android.graphics.Bitmap;
import android.media.ExifInterface;

import java.io.IOException;

public class ExifUtils {

	private ExifUtils() {
	}

	/**
	 * Turns the JPEG at path upright by its EXIF orientation. When it needs turning, the file is
	 * written again upright (without the orientation tag). Returns the upright bitmap.
	 */
	public static Bitmap rotateBitmap(String path, Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		try {
			ExifInterface exif = new ExifInterface(path);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			Bitmap rotated = ImageConvertUtil.rotateBitmap(bitmap, orientation);
			if (rotated != bitmap) {
				FileUtils.createImageFile(path,
						ImageConvertUtil.convertBitmapToByteArray(rotated, Bitmap.CompressFormat.JPEG, 100));
			}
			return rotated;
		} catch (IOException e) {
			e.printStackTrace();
			return bitmap;
		}
	}
}
