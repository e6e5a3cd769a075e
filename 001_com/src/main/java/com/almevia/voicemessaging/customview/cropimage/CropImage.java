package com.almevia.voicemessaging.customview.cropimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;

import common.utils.PopupUtils;

/**
 * The crop screen: crops the centre of the image at EXTRA_PATH to the ratio EXTRA_ASPECT_X :
 * EXTRA_ASPECT_Y, writes it back to the same file and returns RESULT_OK with that path under
 * EXTRA_PATH. A file that can't be read or written gives RESULT_CANCELED. The "scale" extra
 * needs no work here: the caller decodes the result at its own size.
 */
public class CropImage extends Activity {

	public static final String EXTRA_PATH = "path";
	public static final String EXTRA_ASPECT_X = "aspectX";
	public static final String EXTRA_ASPECT_Y = "aspectY";

	/**
	 * The longer side of the decoded image stays under this many pixels.
	 */
	private static final int MAX_DECODE_SIZE = 2048;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		String path = intent.getStringExtra(EXTRA_PATH);
		int aspectX = intent.getIntExtra(EXTRA_ASPECT_X, 1);
		int aspectY = intent.getIntExtra(EXTRA_ASPECT_Y, 1);

		if (path != null && cropCentre(path, aspectX, aspectY)) {
			setResult(RESULT_OK, new Intent().putExtra(EXTRA_PATH, path));
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}

	private boolean cropCentre(String path, int aspectX, int aspectY) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sampleSize = 1;
		while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_DECODE_SIZE)
			sampleSize *= 2;
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			PopupUtils.showDebugLog("justtest", "CropImage: can not decode " + path);
			return false;
		}

		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		if (aspectX <= 0 || aspectY <= 0) {
			aspectX = width;
			aspectY = height;
		}
		// The widest box of the ratio that fits, centred.
		int cropWidth = width;
		int cropHeight = Math.max(1, (int) ((long) width * aspectY / aspectX));
		if (cropHeight > height) {
			cropHeight = height;
			cropWidth = Math.max(1, (int) ((long) height * aspectX / aspectY));
		}
		Bitmap cropped = Bitmap.createBitmap(bitmap, (width - cropWidth) / 2, (height - cropHeight) / 2, cropWidth, cropHeight);

		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		if (!cropped.compress(Bitmap.CompressFormat.JPEG, 90, jpeg))
			return false;
		FileOutputStream outputStream = null;
		try {
			outputStream = new FileOutputStream(path);
			jpeg.writeTo(outputStream);
			return true;
		} catch (Exception e) {
			PopupUtils.showDebugLog("justtest", "CropImage: can not write " + path);
			return false;
		} finally {
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
