/*
 * Hosts a full-screen camera page that takes a photo from the camera or the gallery and hands it
 * on in one of three ways: returned as JPEG bytes to a caller, sent to the register-profile page,
 * or passed as a file path to RecordActivity when opened with the recording flag. Camera work is
 * delegated to a CameraFragment, while an orientation listener keeps currentOrientation current so
 * captured images can be rotated. Gallery picks are copied into a private temp file on a
 * background task, then cropped through an external crop intent whose result comes back in
 * onActivityResult. The mode flags set in setupPage decide every later branch.
 */
package com.almevia.voicemessaging.page.photocapture;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.almevia.voicemessaging.R;
import com.almevia.voicemessaging.base.BaseActivity;
import com.almevia.voicemessaging.base.IntentManager;
import com.almevia.voicemessaging.customview.cropimage.Util;
import com.almevia.voicemessaging.fragment.camera.CameraFragment;
import com.almevia.voicemessaging.model.UserInfo;
import com.almevia.voicemessaging.page.record.RecordActivity;

import common.utils.FileUtils;
import common.utils.ImageConvertUtil;
import common.utils.PopupUtils;
import common.utils.ScreenManagerUtils;
import common.utils.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class PhotoCaptureActivity extends BaseActivity implements View.OnClickListener, RecordActivity.onRecFinish{
	/**
	 * Static handle to the live instance, set in onActivityCreate and cleared in onDestroy, so
	 * other code can reach or finish this page.
	 */
	public static Activity photoActivity;
	/**
	 * Indexed by the ordinal of the fragment's flash state, so the order must match that enum:
	 * off, on, auto.
	 */
	private static final int[] CAMERA_FLASH_RESOURCE_ID = new int[] {
			R.drawable.ic_flash_off,
			R.drawable.ic_flash_on,
			R.drawable.ic_flash_auto
	};
	// Maps each 15 degree sector of the device angle to a rotation in degrees.
	private static final int[] ORIENTATION_LOOKUP = new int[] {
		0, 0, 0, //0-44
		90, 90, 90, //45-89
		90, 90, 90, //90-134
		180, 180, 180, //135-179
		180, 180, 180, //180-224
		270, 270, 270, //225-269
		270, 270, 270, //270-314
		0, 0, 0,  //315-359
	
	};
	private CameraFragment cameraFragment;
	private ImageButton btnTurnFlash, btnSwitchCamera, btnGoBack, btnCapture, btnGoToGallery;
	private LinearLayout bottomBar;
	private RelativeLayout topBar;
	
	private byte[] currentPhotoByteArray;
	private UserInfo userInfo;
	private OrientationEventListener orientationEventListener;
	
	private Dialog loadingDialog;
	private File tempImageFile;
	private Bitmap currentCaptureBitmap;
	private boolean isStartPhotoPageForResult = false, isSquareScreen = false, isRecording = false;
	private int currentOrientation = 0;
	private final static int PICK_IMAGE_REQUEST_CODE = 1; 
	private final static int CROP_IMAGE_REQUEST_CODE = 2;
	/**
	 * 8.5 KB, that is 8704 bytes; the JPEG loops keep lowering quality until the encoded size
	 * drops below this.
	 */
	private final static int MAX_IMAGE_FILE_SIZE = (int) (8.5f * 1024);
	public static final int DEFAULT_PHOTO_WIDTH = 360, DEFAULT_PHOTO_HEIGHT = 360;
	public static final int INTENT_START_PHOTO_PAGE_FOR_RESULT = 1;
	public final static String INTENT_ACTION = "action";
	@Override
	public int getResourceLayout() {
		try {
			int[] realScreenSize = ScreenManagerUtils.getRealScreenSize(this);
			int screenWidth = realScreenSize[0];
			int screenHeight = realScreenSize[1];
			if(realScreenSize != null && screenWidth >= screenHeight) {
				isSquareScreen = true;
				return R.layout.activity_photocapture_square_preview;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return R.layout.activity_photocapture;
	}

	@SuppressLint("InlinedApi")
	@Override
	public void onActivityCreate() {
		photoActivity = this;
		// Full screen with the screen kept on; from API 16 the layout also extends behind the
		// system bars.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		if (Build.VERSION.SDK_INT >= 16) {
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored, so the user simply stays on the camera.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				// The gallery pick only starts the copy task; the crop intent, if any, is launched
				// from that task and comes back under CROP_IMAGE_REQUEST_CODE.
				case PICK_IMAGE_REQUEST_CODE:
					if (data != null) {
						Uri pickedUri = data.getData();
						if (pickedUri != null) {
							new PickPhotoTask().execute(pickedUri);
						}
					}
					break;
				case CROP_IMAGE_REQUEST_CODE:
					if (data != null) {
						String imagePath = IntentManager.getCropImageResultFilePath(data);
						if (!StringUtils.isStringEmpty(imagePath)) {
							// The cropped file is decoded down-sampled toward 360x360 before being
							// resized and compressed in the delivery methods.
							Bitmap bitmap = getImageBitmapFromPath(imagePath, DEFAULT_PHOTO_WIDTH, DEFAULT_PHOTO_HEIGHT);
							if (bitmap != null) {
								if (isStartPhotoPageForResult) {
									returnResultForStartedActivity(bitmap);
								} else {
									goToRegisterProfileActivity(bitmap);
								}
							}
						}
					}
					break;
				default:
					break;
			}			
		}
	}

	@Override
	public void getReferencesToViews() {
		btnTurnFlash = (ImageButton) findViewById(R.id.activity_photocapture_button_turnflash);
		btnSwitchCamera = (ImageButton) findViewById(R.id.activity_photocapture_button_switchcamera);
		btnGoBack = (ImageButton) findViewById(R.id.activity_photocapture_button_goback);
		btnCapture = (ImageButton) findViewById(R.id.activity_photocapture_button_capture);
		btnGoToGallery = (ImageButton)findViewById(R.id.activity_photocapture_button_gotogallery);
		topBar = (RelativeLayout) findViewById(R.id.activity_photocapture_toppanel);
		bottomBar = (LinearLayout) findViewById(R.id.activity_photocapture_bottompanel);
	}

	@Override
	public void setListener() {
		btnTurnFlash.setOnClickListener(this);
		// The flash button uses the plain listener and may be tapped freely, while the other
		// buttons go through the one-click listener that can block repeated taps.
		btnSwitchCamera.setOnClickListener(getOnOneClickListener());
		btnGoBack.setOnClickListener(getOnOneClickListener());
		btnCapture.setOnClickListener(getOnOneClickListener());
		btnGoToGallery.setOnClickListener(getOnOneClickListener());
	}
	
	@TargetApi(16)
	@Override
	public void setupPage() {
		Bundle bundle = IntentManager.getBundleValue(getIntent());
		// An action value of INTENT_START_PHOTO_PAGE_FOR_RESULT makes the photo come back to the
		// caller with setResult instead of opening the register-profile page.
		if(bundle.getInt(INTENT_ACTION, 0) == INTENT_START_PHOTO_PAGE_FOR_RESULT) {
			isStartPhotoPageForResult = true;
		}
		isRecording = bundle.getBoolean("is_recording", false);
		userInfo = bundle.getParcelable("user.info");
		// Recording mode uses transparent bars and different capture and back icons; the flag is
		// also passed to the fragment and decides later cropping, rotation and where the photo
		// goes.
		if(isRecording) {
			topBar.setBackgroundColor(Color.TRANSPARENT);
			bottomBar.setBackgroundColor(Color.TRANSPARENT);
			btnCapture.setImageResource(R.drawable.ic_camera_capture_selectedd);
			btnGoBack.setImageResource(R.drawable.ic_crop_cancel_2);
		}else {
			topBar.setBackgroundColor(getResources().getColor(R.color.activity_photocapture_toppanel));
			bottomBar.setBackgroundColor(getResources().getColor(R.color.activity_photocapture_bottompanel));
			btnCapture.setImageResource(R.drawable.ic_camera_capture);
			btnGoBack.setImageResource(R.drawable.ic_back_large);
		}
		
		loadingDialog = PopupUtils.createLoadingDialog(this);

		//view-fragment binding for camera.
		cameraFragment = CameraFragment.getInstance(isRecording);
		// commitAllowingStateLoss lets the fragment be attached even if state has already been
		// saved.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.activity_photocapture_cameraFragmentContainer, cameraFragment)
				.commitAllowingStateLoss();
		updateUIForFlashButton();
		// Shows the most recently modified gallery image as the gallery button thumbnail; an empty
		// path or a failed decode leaves the button image unchanged.
		String imagePath = getImagePathFromExternalGallery();
		if (!StringUtils.isStringEmpty(imagePath)) {
			Bitmap bitmap = getImageBitmapFromPath(imagePath, DEFAULT_PHOTO_WIDTH, DEFAULT_PHOTO_HEIGHT);
			if (bitmap != null) {
				updateUIForButtonGoToGallery(bitmap);
			}
		}
	}
	@Override
    public boolean onPageKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Back finishes the page and reports the key as consumed; other keys return false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            result = true;
            finish();
        }

        return result;
    }

	@Override
    protected void onResume() {
        super.onResume();
        // Creates a fresh orientation listener on every resume because onPause disables and drops
        // the old one.
        Runtime.getRuntime().gc();
		setupOrientationTracker();
		//re-enable consecutive click
		getOnOneClickListener().reset();
    }
	
	@Override
    protected void onPause() {
        super.onPause();
        if (orientationEventListener != null && orientationEventListener.canDetectOrientation()) {
        	orientationEventListener.disable();
        	orientationEventListener = null;
        }
    }
	
	@Override
    protected void onRestart() {
        super.onRestart();
        // The camera is resumed only when coming back from being stopped; the first start is
        // handled by the fragment itself.
        cameraFragment.resumeCamera();
    }
	
	@Override
    protected void onStop() {
        super.onStop();
    }
	
	@Override
    protected void onDestroy() {
        super.onDestroy();
        if(loadingDialog != null && loadingDialog.isShowing()) {
        	loadingDialog.dismiss();
        }
        photoActivity = null;
    }

	private void returnResultForStartedActivity(Bitmap useBitmap) {
		// Resizes to 360x360, then re-encodes from that same bitmap at quality 100, 95, 90 and so
		// on until the JPEG is under 8704 bytes. The bytes are saved as temp_photo.jpg, returned
		// in the "capture.bitmap.bytearray" extra, and the page finishes.
		currentCaptureBitmap = ImageConvertUtil.resizeBitmap(useBitmap, DEFAULT_PHOTO_WIDTH, DEFAULT_PHOTO_HEIGHT);
		int streamLength = MAX_IMAGE_FILE_SIZE;
		int compressQuality = 100;
		// Compress image to upload format, must do this because compressing
		// is lossy so we can not compress the same image many time.
		while (streamLength >= MAX_IMAGE_FILE_SIZE) {
			currentPhotoByteArray = ImageConvertUtil.convertBitmapToByteArray(currentCaptureBitmap, Bitmap.CompressFormat.JPEG, compressQuality);
			streamLength = currentPhotoByteArray.length;
			compressQuality -= 5;
		}

		FileUtils.saveFile(this, "temp_photo.jpg", currentPhotoByteArray);
		Intent data = new Intent();
		data.putExtra("capture.bitmap.bytearray", currentPhotoByteArray);
		PopupUtils.showDebugLog("returnResultForStartedActivity", "currentPhotoByteArray" + currentPhotoByteArray.length);
		setResult(RESULT_OK, data);
		finish();
		
	}
	private void goToRegisterProfileActivity(Bitmap useBitmap) {
		// Same resize and compression steps as the for-result path, but the thumbnail is also set
		// on the gallery button and the bytes go with the user info in a bundle to the
		// register-profile page, without finishing this one.
		currentCaptureBitmap = ImageConvertUtil.resizeBitmap(useBitmap, DEFAULT_PHOTO_WIDTH, DEFAULT_PHOTO_HEIGHT);
		btnGoToGallery.setImageBitmap(currentCaptureBitmap);
		int streamLength = MAX_IMAGE_FILE_SIZE;
		int compressQuality = 100;
		// Compress image to upload format, must do this because compressing
		// is lossy so we can not compress the same image many time.
		while (streamLength >= MAX_IMAGE_FILE_SIZE) {
			PopupUtils.showDebugLog("StreanLengh", streamLength + "");
			currentPhotoByteArray = ImageConvertUtil.convertBitmapToByteArray(currentCaptureBitmap, Bitmap.CompressFormat.JPEG, compressQuality);
			streamLength = currentPhotoByteArray.length;
			compressQuality -= 5;
		}
		FileUtils.saveFile(this, "temp_photo.jpg", currentPhotoByteArray);
		Bundle bundle = new Bundle();
		bundle.putByteArray("capture.bitmap.bytearray", currentPhotoByteArray);
		bundle.putParcelable("user.info", userInfo);
		IntentManager.goToRegisterProfileActivity(this, bundle);
	}
	private String getImagePathFromExternalGallery() {
    	// Lists image file paths from external storage, newest modification first.
    	Cursor cur = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 
    			new String[]{MediaStore.Images.Media.DATA}, 
    			"", null, 
    			MediaStore.Images.Media.DATE_MODIFIED + " DESC");
    	String imagePath = "";
    	if (cur != null && cur.moveToFirst()) {
    	    int dataColumnIndex = cur.getColumnIndex(MediaStore.Images.Media.DATA);
    	    // Skips rows with an empty path; if none is found the method returns the empty string,
    	    // and the cursor is closed either way.
    	    do {
    	    	imagePath = cur.getString(dataColumnIndex);
			} while (StringUtils.isStringEmpty(imagePath) && cur.moveToNext());
    	}
    	if (cur != null) {
    	    cur.close();
    	}
    	return imagePath;
    }
	private void updateUIForButtonGoToGallery(Bitmap bitmap) {
		if(isRecording) {
			// In recording mode the button always shows a fixed album icon rather than a
			// thumbnail.
			btnGoToGallery.setImageResource(R.drawable.album);
		} else {
			btnGoToGallery.setImageBitmap(bitmap);
		}
	}
	
	private Bitmap getImageBitmapFromPath(String path, int desiredWidth, int desiredHeight) {
		// Returns null when decoding fails, so callers must check the result.
		Bitmap bitmap = ImageConvertUtil.decodeSampledBitmapFromPath(path, desiredWidth, desiredHeight);
		if (bitmap == null) {
			PopupUtils.showDebugLog("justtest", "Can not get image from path " + path);
			bitmap = null;
		}
		return bitmap;
	}
	private void performCrop(String imagePath) {
		//run image crop intent on the picked image
		IntentManager.sendIntentToCropImage(this, CROP_IMAGE_REQUEST_CODE, imagePath, true, 1, 1);
	}
	/**
	 * Rewrites the copied temp file: decodes it down-sampled to the screen size, applies the EXIF
	 * orientation so the pixels are upright, and in recording mode resizes to the size from
	 * calculatorPhotoSize. The re-encoded bytes are then passed to FileUtils.createImageFile with
	 * the same path.
	 */
	private File preparePickImageFile() {
		int targetW = ScreenManagerUtils.getScreenWidth(this);
		int targetH = ScreenManagerUtils.getScreenHeight(this);
		Bitmap bitmap = getImageBitmapFromPath(tempImageFile.getAbsolutePath(), targetW, targetH);
		try {
			ExifInterface exif = new ExifInterface(tempImageFile.getAbsolutePath());
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			bitmap = ImageConvertUtil.rotateBitmap(bitmap, orientation);
			if(isRecording) {
				int[] size = ImageConvertUtil.calculatorPhotoSize(bitmap.getWidth(), bitmap.getHeight());
				bitmap = ImageConvertUtil.resizeBitmap(bitmap, size[0], size[1]);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return FileUtils.createImageFile(tempImageFile.getAbsolutePath(), ImageConvertUtil.convertBitmapToByteArray(bitmap));
	}
	
	/**
	 * User clicks capture button, camera takes a photo which is cropped below the top panel,
	 * rotated to the current orientation and then passed on.
	 */
	private void capture() {
		cameraFragment.capture(new CameraFragment.CaptureCallback() {
		
			@Override
			public void onCapturedPictureTaken(Bitmap bitmap) {
				try {
					// The top panel covers part of the preview, so its height in screen pixels is
					// converted to image pixels and used as the crop's top edge.
					int topPannelHeight;
					if(isSquareScreen){
						topPannelHeight =  (int)getResources().getDimension(R.dimen.activity_photocapture_square_preview_toppannel_height); 
					} else {
						topPannelHeight =  (int)getResources().getDimension(R.dimen.activity_photocapture_toppannel_height);
					}
					int cropY = topPannelHeight, cropX = 0, cropWidth, cropHeight;
					int imageWidth = bitmap.getWidth();
					int imageHeight = bitmap.getHeight();
					int screenWidth = ScreenManagerUtils.getScreenWidth(PhotoCaptureActivity.this);
					int screenHeight = ScreenManagerUtils.getScreenHeight(PhotoCaptureActivity.this);
					int[] realScreenSize = ScreenManagerUtils.getRealScreenSize(PhotoCaptureActivity.this);
					// keep the screen width if the real screen size is unavailable
					if(realScreenSize != null && realScreenSize[0] != 0 && realScreenSize[1] != 0) {
						screenWidth = realScreenSize[0];
						screenHeight = realScreenSize[1];
					}
					// The image is assumed to fill the screen width, so estimateScreenHeight is
					// the preview height in screen pixels and the ratio works out to imageWidth /
					// screenWidth. For example, a 1080x1920 image on a 720-wide screen gives 1280,
					// a ratio of 1.5, and a 60 px panel becomes cropY 90.
					double ssPhotoRatio = (double)imageHeight / (double)imageWidth;
					int estimateScreenHeight = (int) ((double)screenWidth * ssPhotoRatio);
					
					PopupUtils.showDebugLog("justtest", "w/h" + imageWidth + "/" + imageHeight + "," + screenWidth + "/" + estimateScreenHeight);
					
					double newTopPanelRatio = (double)imageHeight / (double)estimateScreenHeight;
					cropY =  (int) ((double)cropY * newTopPanelRatio);
					cropWidth = imageWidth;
					cropHeight = imageHeight;
					// Outside recording mode the crop is a width-by-width square starting just
					// below the top panel; in recording mode the full height from cropY is
					// requested.
					if(!isRecording) {
						cropHeight = imageWidth;
					}
					
					
					// The square-preview layout keeps the full frame uncropped.
					if(isSquareScreen){ 
						currentCaptureBitmap = bitmap;
					} else {
						currentCaptureBitmap = ImageConvertUtil.cropBitmap(bitmap, cropX, cropY, cropWidth, cropHeight);
					}
					// Recording photos are never rotated; otherwise the last angle reported by the
					// orientation listener is applied.
					if(isRecording) {
						currentOrientation = 0;
					}
					currentCaptureBitmap = ImageConvertUtil.rotatePictureWithDegree(currentCaptureBitmap, currentOrientation);
					// The capture callback is not assumed to run on the UI thread, so saving the
					// file, changing views and starting activities are posted there.
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							if(isRecording) {
								// In recording mode the bitmap is JPEG-encoded, compressed and
								// saved through Util, and RecordActivity receives the file path
								// instead of the bytes.
								String path = Util.getPathPhotoMessage(getApplicationContext(), 
										ImageConvertUtil.compressImage(ImageConvertUtil.convertBitmapToByteArray(currentCaptureBitmap), PhotoCaptureActivity.this.getContext()));
								Intent intent = new Intent(PhotoCaptureActivity.this, RecordActivity.class);
								intent.putExtra("photo_path_message", path);
								startActivity(intent);
							} else {
								if (isStartPhotoPageForResult) {
									returnResultForStartedActivity(currentCaptureBitmap);
								} else {
									goToRegisterProfileActivity(currentCaptureBitmap);
								}
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onShutter() {
				AudioManager am = (AudioManager) PhotoCaptureActivity.this
						.getSystemService(Context.AUDIO_SERVICE);
				// Mutes the music stream when the ringer is silent and unmutes it in vibrate or
				// normal mode, so the shutter sound follows the ringer setting.
				switch (am.getRingerMode()) {
				case AudioManager.RINGER_MODE_SILENT:
					am.setStreamMute(AudioManager.STREAM_MUSIC, true);
					Log.i("MyApp", "Silent mode");
					break;
				case AudioManager.RINGER_MODE_VIBRATE:
					Log.i("MyApp", "Vibrate mode");
					am.setStreamMute(AudioManager.STREAM_MUSIC, false);
					break;
				case AudioManager.RINGER_MODE_NORMAL:
					Log.i("MyApp", "Normal mode");
					am.setStreamMute(AudioManager.STREAM_MUSIC, false);
					break;
				} 
			}
			
		});
	
	}
	
	/**
	 * After the fragment moves to its next flash state, the icon is refreshed to match.
	 */
	private void turnFlash() {
		if (cameraFragment != null) {
    		cameraFragment.turnFlashToNextState();
    		updateUIForFlashButton();
		}
	}
	
	private void updateUIForFlashButton() {
		// Stays -1 when there is no fragment, which selects the flash-off icon; any ordinal beyond
		// the icon table does the same.
		int flashID = -1;
		if (cameraFragment != null) {
			flashID = cameraFragment.getCurrentFlashState().ordinal();
		}

		if(flashID != -1 && flashID <= CAMERA_FLASH_RESOURCE_ID.length - 1) {
		int resId = CAMERA_FLASH_RESOURCE_ID[flashID];
			btnTurnFlash.setImageResource(resId);         		
		} else { 	//defaultFlag state if camera fail for any reason.
			btnTurnFlash.setImageResource(CAMERA_FLASH_RESOURCE_ID[0]);
		}
	}
	
	private void switchCamera() {
		if (cameraFragment != null) {
			// The new camera may have different flash support, so the flash icon is refreshed
			// after switching.
			cameraFragment.switchCamera();
			updateUIForFlashButton();
		}
	}
	private void setupOrientationTracker() {
		orientationEventListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
			@Override
			public void onOrientationChanged(int iAngle) {
				// ORIENTATION_UNKNOWN, reported when the device is lying flat, keeps the last
				// known orientation instead of resetting it.
				if (iAngle != OrientationEventListener.ORIENTATION_UNKNOWN) {
					int iRound = 15;
					int iNewOrientation = ORIENTATION_LOOKUP[iAngle/iRound]; //one lookup entry per 15 degrees
					if (currentOrientation != iNewOrientation) {
						currentOrientation = iNewOrientation;
					}
				}
			}
		};
		// On devices without an orientation sensor the listener is never enabled and
		// currentOrientation keeps its last value, initially 0.
		if (orientationEventListener.canDetectOrientation() == true) {
			orientationEventListener.enable();
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.activity_photocapture_button_turnflash:
				turnFlash();
				break;
		}
	}

	@Override
	public void onOneClick(View v) {
		super.onOneClick(v);
		switch (v.getId()) {
			case R.id.activity_photocapture_button_switchcamera:
				switchCamera();
				// Switching camera resets the one-click guard at once so it can be tapped again
				// without leaving the page.
				getOnOneClickListener().reset();
				break;
			case R.id.activity_photocapture_button_goback:
				onBackPressed();
				break;
			case R.id.activity_photocapture_button_capture:
				// Blocks further one-click taps until onResume resets them, so a second capture
				// cannot start while the first is being handled.
				getOnOneClickListener().setDisableClick(true);
				capture();
				break;
			case R.id.activity_photocapture_button_gotogallery:
				//on button gotogallery clicked.
				IntentManager.sendIntentToPickImage(this, PICK_IMAGE_REQUEST_CODE);
				break;
			default:
				break;
		}
	}
	/**
	 * Copies and prepares a picked gallery image off the UI thread while the loading dialog is
	 * shown. Any exception makes the result false, which skips the recording hand-off.
	 */
	private class PickPhotoTask extends AsyncTask<Uri, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is not shown if the page is already finishing or the dialog is already
			// up.
			if (!isFinishing() && loadingDialog != null && !loadingDialog.isShowing()) {
				loadingDialog.show();
			}
		}
		
		@Override
		protected Boolean doInBackground(Uri... params) {
			Uri pickedUri = params[0];
        	Boolean success;
			try {
				//create a temporary file in application folder to store the picked image.
				tempImageFile = new File(getFilesDir(), "temp_photo.jpg");
	        	InputStream inputStream = getContentResolver().openInputStream(pickedUri);
	        	FileOutputStream fileOutputStream = new FileOutputStream(tempImageFile);
	            FileUtils.copyStream(inputStream, fileOutputStream);
	            fileOutputStream.close();
	            inputStream.close();
	            preparePickImageFile();
	            // Outside recording mode the prepared file goes on to the square crop; in
	            // recording mode it is used as it is.
	            if(!isRecording) {
	            	performCrop(tempImageFile.getAbsolutePath());
	            } 
	            
		    	success = true;
        	} catch (Exception e) {
        		e.printStackTrace();
        		success = false;
			}
    		return success;
		}
		@Override
    	protected void onPostExecute(Boolean result) {
    		super.onPostExecute(result);
    		// The dialog is dismissed whether the task succeeded or not.
    		if (loadingDialog != null && loadingDialog.isShowing()) {
            	loadingDialog.dismiss();
            }
    		// Only recording mode is finished here; the other mode continues when the crop result
    		// arrives in onActivityResult.
    		if(isRecording && result) {
    			Intent intent = new Intent(PhotoCaptureActivity.this, RecordActivity.class);
				intent.putExtra("photo_path_message", tempImageFile.getAbsolutePath());
				startActivity(intent);
    		}
    	}
	}

	@Override
	public void onfinish() {
		if(btnTurnFlash != null){
			btnTurnFlash.setEnabled(true);
		}
	}
}
