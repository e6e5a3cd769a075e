/*
 * Runs a legacy android.hardware.Camera preview inside this fragment and takes JPEG pictures that
 * are decoded, rotated on a worker thread and handed to a CaptureCallback. setupPage picks the
 * back or front camera from the static recording flag, opens it and adds a CameraPreview whose
 * surface callbacks stop, configure and restart the preview through startPreview. The
 * size-selection helpers write the realSize and previewSize fields, which onMeasure reads to size
 * the view and capture reads to decode the bitmap. capture releases the camera through
 * pauseCamera, so resumeCamera has to run before another capture or flash change can act on a
 * camera.
 */
package com.almevia.voicemessaging.fragment.camera;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.almevia.voicemessaging.R;
import com.almevia.voicemessaging.base.BaseFragment;

import common.utils.ImageConvertUtil;
import common.utils.PopupUtils;
import common.utils.ScreenManagerUtils;

import java.io.ByteArrayOutputStream;
import java.util.List;

public class CameraFragment extends BaseFragment {
    /**
     * Ordinals double as camera ids passed to Camera.open and getCameraInfo: BACK is id 0 and
     * FRONT is id 1.
     */
    public static enum CameraPosition {BACK, FRONT};
    /**
     * Static and overwritten by setupPage on every setup, so its initial value only matters before
     * the first setup.
     */
    public static CameraPosition DEFAULT_CAMERA_POSITION = CameraPosition.BACK;
    /**
     * Declaration order is the cycle order used by turnFlashToNextState: OFF, then ON, then AUTO,
     * then back to OFF.
     */
    public static enum FlashState {OFF, ON, AUTO};
    /**
     * Static, so the value set by the latest getInstance call applies to every instance; it
     * chooses the starting camera and whether the shutter sound callback is used.
     */
    public static boolean recording = false;
    private Camera mCamera;
    private MediaPlayer mediaPlayerCapture;
    private CameraPreview mPreview;
    private FrameLayout previewFrame;
    /**
     * The front/back width and height pairs are recorded by onMeasure and later applied by
     * switchCamera as fixed surface sizes.
     */
    private int current = 0, widthFront, heightBack, widthBack, heighFront;
    /**
     * getCameraInstance sets canTurnFlash to true only when the opened camera is the back one.
     */
    private boolean canTurnFlash = true, isBack = false;
    private FlashState currentFlashState = FlashState.OFF;
    private CameraPosition currentCameraPosition;
    private boolean canSwitch = true;
    /**
     * realSize holds the screen size that captured pictures are decoded to; previewSize holds the
     * size the preview view measures itself to, and is zero until a size-selection helper has run.
     */
    private int realSizeWidth = 0, realSizeHeight = 0, previewSizeWidth = 0, previewSizeHeight = 0;;
    public static CameraFragment getInstance(boolean recordingMode){
        CameraFragment cameraFragment = new CameraFragment();
        // The flag is set on the class before the fragment is attached; setupPage reads it later.
        CameraFragment.recording = recordingMode;
        return cameraFragment;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // setupPage creates a click player for each view it builds.
        if (mediaPlayerCapture != null) {
            mediaPlayerCapture.release();
            mediaPlayerCapture = null;
        }
    }

    @Override
    public int getResourceLayout() {
        return R.layout.fragment_camera;
    }

    @Override
    public void getReferencesToViews(View v) {
        previewFrame = (FrameLayout) v.findViewById(R.id.fragment_camera_preview);
    }

    @Override
    public void setListener() {

    }

    @Override
    public void setupPage() {
        // Without a camera feature nothing is opened and mCamera stays null, so capture and
        // switchCamera do nothing useful.
        if (checkCameraHardware(getActivity())) {
            if (recording) {
                DEFAULT_CAMERA_POSITION = CameraPosition.BACK;
            } else {
                DEFAULT_CAMERA_POSITION = CameraPosition.FRONT;
            }
            // Create an instance of Camera
            mCamera = getCameraInstance(DEFAULT_CAMERA_POSITION.ordinal());
            // Create the preview view and add it to the preview frame.
            if (mCamera != null) {
                initCaptureSound();
                mPreview = new CameraPreview(getActivity());
                previewFrame.addView(mPreview);
            }
            // The callback is built even if the camera failed to open; capture passes it to
            // takePicture only in recording mode.
            shutterCallback = new Camera.ShutterCallback(){

                @Override
                public void onShutter() {
                    playCaptureSound();
                }

            };
        }
    }

    /**
     * Check if this device has a camera
     */
    private boolean checkCameraHardware(Context context) {
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)){
            // this device has a camera
            return true;
        } else {
            // no camera on this device
            return false;
        }
    }

    /**
     * A safe way to get an instance of the Camera object.
     */
    public Camera getCameraInstance(int cameraPosition){
        Camera c = null;

        try {
            // On a single-camera device id 0 is forced and switching is disabled, so a FRONT
            // request there opens id 0 and records the position as BACK.
            int numberOfCameras = Camera.getNumberOfCameras();
            if (numberOfCameras == 1){
                cameraPosition = 0;
                canSwitch = false;
            }else{
                canSwitch = true;
            }
            // Camera.open throws when the camera is in use or missing; the catch leaves c null and
            // currentCameraPosition unchanged.
            c = Camera.open(cameraPosition); // attempt to get a Camera instance
            currentCameraPosition = CameraPosition.values()[cameraPosition];
            if (currentCameraPosition == CameraPosition.BACK)
                canTurnFlash = true;
            else
                canTurnFlash = false;
        }
        catch (Exception e){
            e.printStackTrace();
            // A failed open also blocks switchCamera until a later successful open resets
            // canSwitch.
            canSwitch = false;
            // Camera is not available (in use or does not exist)
        }
        return c; // returns null if camera is unavailable
    }

    /**
     * To detect shutter event
     */
    public Camera.ShutterCallback shutterCallback;

    /**
     * A basic Camera preview class
     */
    public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
        /**
         * Package-visible so switchCamera can set a fixed size on the same holder the preview
         * draws into.
         */
        private SurfaceHolder mHolder;

        public CameraPreview(Context context) {
            super(context);
            // Install a SurfaceHolder.Callback so we get notified when the
            // underlying surface is created and destroyed.
            mHolder = getHolder();
            mHolder.addCallback(CameraPreview.this);

            // deprecated setting
            mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // reopen the camera if it was released
            PopupUtils.showDebugLog("justtest", "onSurfaceCreated");
            // mCamera is null after surfaceDestroyed or pauseCamera released it; the camera is
            // reopened at the last recorded position, which needs a prior successful open.
            if (mCamera == null)
                mCamera = getCameraInstance(currentCameraPosition.ordinal());
        }
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
            final int width = MeasureSpec.getSize(widthMeasureSpec);
            final int height = MeasureSpec.getSize(heightMeasureSpec);
            // Before any size selection the view takes its full parent size; afterwards it uses
            // the chosen size, e.g. width 1080 with the 4:3 fallback gives 1080x1440.
            if (previewSizeWidth != 0 && previewSizeHeight != 0) {
                setMeasuredDimension(previewSizeWidth, previewSizeHeight);
            } else {
                setMeasuredDimension(width, height);
            }
            // When the parent offers more height than the chosen preview, the chosen size is kept
            // for the front camera and the full parent size for the back camera.
            if (height > previewSizeHeight) {
                widthFront = previewSizeWidth;
                heighFront = previewSizeHeight;
                heightBack = height;
                widthBack = width;
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            try {
                // Exceptions are swallowed here, e.g. when the camera was already released and
                // mCamera is null.
                mCamera.stopPreview();
                mCamera.release();
                mCamera = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
            // If your preview can change or rotate, take care of those events here.
            // Make sure to stop the preview before resizing or reformatting it.
            PopupUtils.showDebugLog("justtest", "onSurfaceChanged: width" + w + "height" + h);

            if (mHolder.getSurface() == null){
                // preview surface does not exist
                return;
            }

            // stop preview before making changes
            try {
                // The preview must be stopped before the display or parameters change; it throws
                // if no preview is running yet, which is ignored.
                mCamera.stopPreview();
            } catch (Exception e){
                // ignore: tried to stop a non-existent preview
            }

            // start preview with new settings
            try {
                // A failure here is only logged, so the preview stays stopped until the next
                // surface change, switch or resume.
                mCamera.setPreviewDisplay(mHolder);
                startPreview();
            } catch (Exception e){
                PopupUtils.showDebugLog("justtest", "Error starting camera preview: " + e.getMessage());
            }
        }
    }

    private void startPreview() {
        // Orientation and sizes are applied while the preview is stopped, then the preview is
        // started with them.
        setCameraDisplayOrientation(currentCameraPosition.ordinal());
        setCameraPreviewAndPicture();
        mCamera.startPreview();
    }

    private void setCameraDisplayOrientation(int cameraPositionId) {
        Camera.CameraInfo camInfo = getCameraInfo(cameraPositionId);
        int rotateDegrees = getCameraRotateDegrees(camInfo);
        mCamera.setDisplayOrientation(rotateDegrees);
    }

    private Camera.CameraInfo getCameraInfo(int cameraPositionId){
        Camera.CameraInfo camInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraPositionId, camInfo);
        return camInfo;
    }

    private int getCameraRotateDegrees(Camera.CameraInfo camInfo) {
        int screenRotateDegree = getScreenRotateDegrees();

        int result;
        if (camInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Front example: sensor orientation 270 with screen at 0 gives 270, then (360 - 270) %
            // 360 = 90.
            result = (camInfo.orientation + screenRotateDegree) % 360;
            result = (360 - result) % 360; // compensate the mirror
        } else { // back-facing
            // Back example: sensor 90 with screen at 90 gives (90 - 90 + 360) % 360 = 0; adding
            // 360 keeps the value non-negative before the modulo.
            result = (camInfo.orientation - screenRotateDegree + 360) % 360;
        }

        return result;
    }

    private int getScreenRotateDegrees() {
        int rotation = getActivity().getWindowManager().getDefaultDisplay()
                .getRotation();
        int screenRotateDegree = 0;
        // Any rotation value outside the four constants leaves the result at 0.
        switch (rotation) {
            case Surface.ROTATION_0:
                screenRotateDegree = 0;
                break;
            case Surface.ROTATION_90:
                screenRotateDegree = 90;
                break;
            case Surface.ROTATION_180:
                screenRotateDegree = 180;
                break;
            case Surface.ROTATION_270:
                screenRotateDegree = 270;
                break;
        }
        return screenRotateDegree;
    }

    private void setCameraPreviewAndPicture() {
        // set Preview size
        Camera.Parameters parameters = mCamera.getParameters();
        // The first preview choice follows the screen ratio; if no picture size shares that ratio,
        // the preview falls back to a 4:3 size and the picture lookup is repeated.
        Camera.Size previewSize = getBestPreviewSize(parameters);
        parameters.setPreviewSize(previewSize.width, previewSize.height);

        // set Picture size
        Camera.Size pictureSize = getBestPictureSize(parameters, previewSize);

        if (pictureSize == null) {
            previewSize = getSafePreviewSize(parameters);
            parameters.setPreviewSize(previewSize.width, previewSize.height);
            pictureSize = getBestPictureSize(parameters, previewSize);
        }

        parameters.setPictureSize(pictureSize.width, pictureSize.height);
        parameters.setPictureFormat(ImageFormat.JPEG);
        // Quality 100 asks the camera for the least JPEG compression.
        parameters.setJpegQuality(100);
        mCamera.setParameters(parameters);
    }

    private Camera.Size getSafePreviewSize(Camera.Parameters parameters) {
        List<Camera.Size> previewSizeList = parameters.getSupportedPreviewSizes();
        Camera.Size previewSize = null;

        int screenWidth = ScreenManagerUtils.getScreenWidth(getActivity());
        int screenHeight = ScreenManagerUtils.getScreenHeight(getActivity());
        int realScreenSize[] = ScreenManagerUtils.getRealScreenSize(getActivity());

        // The real screen size is preferred when available; otherwise the usable width and height
        // are kept.
        if (realScreenSize != null) {
            screenWidth = realScreenSize[0];
            screenHeight = realScreenSize[1];
        }
        // These assignments overwrite fields that onMeasure and capture read, so calling this
        // helper also changes the view size and decode size.
        realSizeWidth = screenWidth;
        realSizeHeight = screenHeight;

        previewSizeWidth = realSizeWidth;
        previewSizeHeight = realSizeHeight;

        if (previewSizeList != null) {
            // Height target is width times 4/3, e.g. 1080 gives 1440.
            previewSizeHeight = previewSizeWidth*4/3;
            double expectedRatio = 1.3333333333333333;
            previewSize = calculateOptimalSize(previewSizeList, previewSizeHeight, expectedRatio);
        }
        return previewSize;
    }

    private Camera.Size getBestPreviewSize(Camera.Parameters parameters) {
        List<Camera.Size> previewSizeList = parameters.getSupportedPreviewSizes();
        Camera.Size previewSize = null;

        int screenWidth = ScreenManagerUtils.getScreenWidth(getActivity());
        int screenHeight = ScreenManagerUtils.getScreenHeight(getActivity());
        int realScreenSize[] = ScreenManagerUtils.getRealScreenSize(getActivity());

        if (realScreenSize != null) {
            screenWidth = realScreenSize[0];
            screenHeight = realScreenSize[1];
        }
        realSizeWidth = screenWidth;
        realSizeHeight = screenHeight;

        previewSizeWidth = realSizeWidth;
        previewSizeHeight = realSizeHeight;

        // This is screen height over width, e.g. 2340/1080 ≈ 2.17, compared against camera width
        // over height; a 1920x1080 size (1.78) falls outside the 0.1 tolerance and is skipped.
        double expectAspectRatio = (double) realSizeHeight / realSizeWidth;

        // Three stages run in order: screen ratio, then 4:3, then the closest height ignoring
        // ratio; the result is null only when the size list is null or empty.
        if (previewSizeList != null) {
            previewSizeHeight = screenHeight;
            previewSize = calculateOptimalSize(previewSizeList, previewSizeHeight, expectAspectRatio);
            if (previewSize == null) {
                previewSizeHeight = previewSizeWidth*4/3;
                expectAspectRatio = 1.3333333333333333;
                previewSize = calculateOptimalSize(previewSizeList, previewSizeHeight, expectAspectRatio);
            }
            if (previewSize == null) {
                double heightDiff = Double.MAX_VALUE;
                for (Camera.Size size : previewSizeList) {
                    if (Math.abs(size.height - previewSizeHeight) < heightDiff) {
                        previewSize = size;
                        heightDiff = Math.abs(size.height - previewSizeHeight);
                    }
                }
            }

        }
        return previewSize;
    }

    /**
     * Skips sizes whose width/height ratio is more than 0.1 from the expected ratio, then keeps
     * the one whose height is nearest the target, with the earlier size winning ties; returns null
     * when none qualify. Example with ratio 1.333 and target 1440: 1440x1080 (diff 360) beats
     * 1280x960 (diff 480).
     */
    private Camera.Size calculateOptimalSize(List<Camera.Size> previewSizeList, int expectHeight, double expectedRatio) {
        Camera.Size previewSize = null;
        double heightDiff = Double.MAX_VALUE;
        for (Camera.Size size : previewSizeList) {
            double ratio = (double) size.width / size.height;
            if (Math.abs(ratio - expectedRatio) > 0.1)
                continue;
            if (Math.abs(size.height - expectHeight) < heightDiff) {
                previewSize = size;
                heightDiff = Math.abs(size.height - expectHeight);
            }
        }
        return previewSize;
    }

    /**
     * Among sizes within 0.09 of the preview ratio, starts from the first match and replaces it
     * with a size that fits inside the preview size and is larger in both dimensions. Example for
     * preview 1440x1080 and list 1280x960, 1440x1080, 4000x3000: starts at 1280x960, takes
     * 1440x1080, skips 4000x3000 as too big. Returns null when no ratio matches.
     */
    private Camera.Size getBestPictureSize(Camera.Parameters parameters, Camera.Size expectSize) {
        List<Camera.Size> supportedSizeList = parameters.getSupportedPictureSizes();

        Camera.Size returnSize = null;

        double expectAspectRatio = (double) expectSize.width / expectSize.height;
        PopupUtils.showDebugLog("justtest", "expect:" + expectSize.width + "/" + expectSize.height + "ratio:" + expectAspectRatio);

        if (expectSize != null) {
            int supportedSizeArraySize = supportedSizeList.size();
            for (int i = 0; i < supportedSizeArraySize; i++){
                int currentWidth = supportedSizeList.get(i).width;
                int currentHeight = supportedSizeList.get(i).height;
                double ratio = (double) currentWidth / currentHeight;
                PopupUtils.showDebugLog("justtest", "supported:" + supportedSizeList.get(i).width + "/" + supportedSizeList.get(i).height + "ratio : " + ratio);
                if (Math.abs(ratio - expectAspectRatio) <= 0.09) {
                    if (returnSize == null) {
                        returnSize = supportedSizeList.get(i);
                    }
                    if (currentWidth <= expectSize.width && currentHeight <= expectSize.height) {
                        if (returnSize.width < currentWidth && returnSize.height < currentHeight)
                            returnSize = supportedSizeList.get(i);
                    }
                }
            }
        }
        return returnSize;
    }

    private void initCaptureSound() {
        final AudioManager audio = (AudioManager) getActivity().getSystemService(
                Context.AUDIO_SERVICE);
        // Only normal ringer mode creates a click player; in vibrate mode the music stream is
        // unmuted, in silent mode it is muted, and no click plays.
        switch (audio.getRingerMode()) {
            case AudioManager.RINGER_MODE_NORMAL:
                Log.i("MyApp", "Normal mode");
                // MediaPlayer.create returns null when the file cannot be prepared, which
                // playCaptureSound checks for.
                mediaPlayerCapture = MediaPlayer.create(getActivity(), Uri.parse("file:///system/media/audio/ui/camera_click.ogg"));
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                Log.i("MyApp", "Vibrate mode");
                audio.setStreamMute(AudioManager.STREAM_MUSIC, false);
                break;
            case AudioManager.RINGER_MODE_SILENT:
                audio.setStreamMute(AudioManager.STREAM_MUSIC,true);
                Log.i("MyApp", "Silent mode");
                break;
        }
    }
    public void playCaptureSound(){
        AudioManager audio = (AudioManager) getActivity().getSystemService(
                Context.AUDIO_SERVICE);
        int currVolume = audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION);

        // The click plays only when the notification volume is above zero and a player exists.
        if (currVolume != 0 && mediaPlayerCapture != null)
            mediaPlayerCapture.start();
    }

    public void capture(final CaptureCallback captureCallback) {
        if (mCamera != null) {
            // The shutter callback is passed only in recording mode, so the click plays only
            // there; the raw-data callback is not requested.
            mCamera.takePicture(recording ? shutterCallback : null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera camera) {
                    // Releases the camera right after the picture arrives; resumeCamera must be
                    // called to preview or capture again.
                    pauseCamera();
                    // The JPEG bytes are decoded to the screen size recorded by the last size
                    // selection.
                    final Bitmap bitmap = ImageConvertUtil.convertByteArrayToBitmap(data, realSizeWidth, realSizeHeight);
                    if (bitmap == null) {
                        PopupUtils.showDebugLog("justtest", "Error: bitmap null");
                    } else {
                        // Rotation runs off the callback thread, so onCapturedPictureTaken is
                        // called on this worker thread, not the UI thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Bitmap returnBitmap = rotatePicture(bitmap, currentCameraPosition.ordinal());
                                ByteArrayOutputStream out = new ByteArrayOutputStream();
                                returnBitmap.compress(Bitmap.CompressFormat.JPEG, 0, out);
                                captureCallback.onCapturedPictureTaken(returnBitmap);
                            }
                        }).start();
                    }
                }
            });
        }
    }

    private Bitmap rotatePicture(Bitmap bmpSource, int cameraPositionId) {
        Bitmap bmpResult = null;
        // Rotation uses the same degrees as the display orientation; the front camera uses the
        // Y-coordinate variant for its mirrored image.
        CameraPosition cameraPosition = CameraPosition.values()[cameraPositionId];
        Camera.CameraInfo camInfo = getCameraInfo(cameraPositionId);
        int rotateDegrees = getCameraRotateDegrees(camInfo);

        switch (cameraPosition) {
            case BACK:
                bmpResult = ImageConvertUtil.rotatePictureWithDegree(bmpSource, rotateDegrees);
                break;
            case FRONT:
                bmpResult = ImageConvertUtil.rotatePictureWithDegreeWithYCoordinate(bmpSource, rotateDegrees);
                break;
        }
        return bmpResult;
    }

    public FlashState turnFlashToNextState(){
        // The front camera or a released camera returns OFF without changing the stored state.
        if (canTurnFlash && mCamera != null){
            PopupUtils.showDebugLog("justtest", "switching");
            Camera.Parameters param = mCamera.getParameters();
            List<String> supportedFlashModes = param.getSupportedFlashModes();
            // A camera with no flash modes disables flash cycling until a back camera is opened
            // again.
            if (supportedFlashModes == null || supportedFlashModes.size() <= 0) {
                //Device do not support flash
                canTurnFlash = false;
                currentFlashState = FlashState.OFF;
                return FlashState.OFF;
            }
            // The state advances even when the next mode is unsupported; in that case the camera's
            // flash mode is left as it was.
            currentFlashState = FlashState.values()[(currentFlashState.ordinal()+1) % FlashState.values().length];
            switch (currentFlashState){
                case OFF:
                    param.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    break;
                case ON:
                    if (supportedFlashModes.contains(Camera.Parameters.FLASH_MODE_ON)){
                        param.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                    }
                    break;
                case AUTO:
                    if (supportedFlashModes.contains(Camera.Parameters.FLASH_MODE_AUTO)){
                        param.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
                    }
                    break;
                default:
                    param.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            }
            mCamera.setParameters(param);
            return currentFlashState;
        } else
            return FlashState.OFF;
    }

    public FlashState getCurrentFlashState(){
        return currentFlashState;
    }

    public interface CaptureCallback {
        void onCapturedPictureTaken(Bitmap bmp);
        void onShutter();
    }

    public void switchCamera(){
        if (!canSwitch)
            return;
        if (Camera.getNumberOfCameras() > 1) {
            // Next ordinal wrapping around: BACK (0) goes to FRONT (1), FRONT goes back to BACK.
            int current = (currentCameraPosition.ordinal() + 1) % CameraPosition.values().length;
            if (mCamera != null) {
                mCamera.release();
            }
            isBack = current == 0 ? true : false;
            mCamera = getCameraInstance(current);
            try {
                // Fixed sizes are applied only after onMeasure has recorded them: the full parent
                // size for the back camera, the chosen preview size for the front.
                if (widthBack != 0) {
                    if (isBack)
                        mPreview.mHolder.setFixedSize(widthBack, heightBack);
                    else
                        mPreview.mHolder.setFixedSize(widthFront, heighFront);
                }
                mCamera.setPreviewDisplay(mPreview.getHolder());
                startPreview();
                // The newly opened camera has not been given a flash mode, so the stored state is
                // reset to match.
                currentFlashState = FlashState.OFF;
            } catch (Exception e) {
                // Also reached when the other camera could not be opened and mCamera is null.
                e.printStackTrace();
            }
        } else {
            PopupUtils.showDebugLog("justtest", "can not switch: number of cameras: " + Camera.getNumberOfCameras());
        }
    }

    public CameraPosition getCurrentCameraPosition(){
        return currentCameraPosition;
    }

    public void pauseCamera() {
        // Requires an open camera; callers must not invoke this twice without a resumeCamera in
        // between.
        mCamera.stopPreview();
        mCamera.release();
        mCamera = null;
    }

    public void resumeCamera() {
        // Reopens the last recorded position and restarts the preview on the existing holder; a
        // failure is only printed.
        current = currentCameraPosition == CameraPosition.BACK ? 0 : 1;
        mCamera = getCameraInstance(current);
        try {
            mCamera.setPreviewDisplay(mPreview.getHolder());
            startPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
