/*
 * Surface view that opens a camera in the background and shows its preview scaled to the parent
 * layout; it can also switch the flash and take a picture as a Bitmap. The constructor starts an
 * AsyncTask that opens the camera; on success the task stores the camera and its supported sizes,
 * registers this view as surface callback and notifies the ready listener. surfaceCreated attaches
 * the preview and sorts the preview sizes. surfaceChanged then picks a preview size whose aspect
 * ratio also exists among picture sizes, resizes the view, and configures and restarts the camera
 * once the view has its new size.
 */
package com.eltefen.codebhak.tesstwo;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.hardware.Camera.Size;
import android.os.AsyncTask;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.eltefen.codebhak.activities.CameraPreviewActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A view which displays a view finder.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    private Activity activity;
    /**
     * Replaced in the constructor by the requested index, or by 0 when that index is not below the
     * number of cameras.
     */
    private int mCameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
    /**
     * Margins are set on resize only while this is non-negative, so -1 leaves the position to the
     * layout.
     */
    private int mCenterPosX = -1;
    private int mCenterPosY;
    protected Camera camera;
    protected Size defaultPreviewSize;
    public SurfaceHolder mHolder;

    private OnPreviewReadyListener mOnPreviewReadyListener;
    private OnSurfaceReadyListener mOnSurfaceReadyListener;
    protected Size pictureSize;
    private Bitmap background;
    /**
     * The layout mode (fit to parent / pixel perfect)
     */
    private LayoutMode mLayoutMode;

    /**
     * True while a resize requested in doSurfaceChanged waits for the next surfaceChanged call,
     * which then skips size selection and applies the camera parameters.
     */
    protected boolean layoutPending = false;
    protected Size previewSize;
    protected List<Size> previewSizeCandidates;

    protected List<Size> supportedPreviewSizes;
    protected List<Size> supportedPictureSizes;

    /**
     * Display orientation in degrees last given to the camera, set by configureCameraParameters.
     */
    public int surfaceRotation = 0;

    /**
     * @param activity   activity
     * @param cameraIntId camera id
     * @param layoutMode layoutMode
     */
    public CameraPreview(Activity activity, int cameraIntId, LayoutMode layoutMode) {
        super(activity);
        this.activity = activity;
        mLayoutMode = layoutMode;
        // A requested id of 2 on a device with two cameras (ids 0 and 1) falls back to camera 0.
        if (Camera.getNumberOfCameras() > cameraIntId) {
            mCameraId = cameraIntId;
        } else {
            mCameraId = 0;
        }

        File dir = new File(CameraPreviewActivity.DATA_PATH);
        if (!dir.exists()) {
            // mkdir creates only the last directory of the path, not missing parents.
            dir.mkdir();
        }
        // Camera.open runs off the main thread, and everything else waits for onPostExecute.
        new CreateCameraPreviewTask(activity).execute();
    }

    public CameraPreview(Context context) {
        super(context);
    }

    /**
     * Will be called by surfaceChanged method.
     */
    private void doSurfaceChanged(int width, int height) {
        if (camera == null) {
            return;
        }

        // The preview is stopped before its size and other parameters change, and it stays stopped
        // if this call returns early for a relayout.
        camera.stopPreview();

        Camera.Parameters mParameters = camera.getParameters();
        boolean portrait = isPortrait();

        if (!layoutPending) {
            previewSize = determinePreviewSize();
            pictureSize = determinePictureSize(previewSize);
            // If the view must change size, the new layout triggers another surfaceChanged;
            // returning now defers configuring until the surface has its final size.
            layoutPending = adjustSurfaceLayoutSize(previewSize, portrait, width,
                    height);
            if (layoutPending) {
                return;
            }
        }

        configureCameraParameters(mParameters);
        layoutPending = false;

        // Finally start the camera preview again
        try {
            camera.startPreview();
            if (mOnSurfaceReadyListener != null) {
                mOnSurfaceReadyListener.onSurfaceReady(width,
                        height);
            }
        } catch (Exception e) {
            // A failure to restart is shown as a toast, and the camera stays open.
            Toast.makeText(activity, "Failed to start preview: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Finds the widest supported picture size with the given aspect ratio, raising the
     * width limit step by step until a match is found or the extremum is reached.
     *
     * @param ratio    aspect ratio (width / height) to match
     * @param maxWidth initial maximum picture width
     */
    private Size getPictureSizeWithRatio(float ratio, int maxWidth) {
        List<Size> compatibleSizes = new ArrayList<>();
        boolean isNotEligible = true;
        while (isNotEligible) {
            // Ratios are compared with exact float equality; 4000x3000 and 1600x1200 both match
            // 4/3 because each division yields the same float.
            for (Size supportedPictureSize : supportedPictureSizes) {
                float width = supportedPictureSize.width;
                float height = supportedPictureSize.height;
                float sizeRatio = width / height;
                if (sizeRatio == ratio && supportedPictureSize.width <= maxWidth) {
                    compatibleSizes.add(supportedPictureSize);
                }
            }

            // compatibleSizes is still empty whenever the loop repeats, so no size is added twice.
            if (compatibleSizes.size() == 0) {
                maxWidth += CameraPreviewActivity.durationPictureSize;
            } else {
                isNotEligible = false;
            }

            if (maxWidth >= CameraPreviewActivity.extremumPictureSize) {
                isNotEligible = false;
            }
        }

        Size requiredSize;
        if (compatibleSizes.size() > 0) {
            int maxSize = 0;
            requiredSize = null;
            // Picks the widest compatible size, and with <= a later size of equal width replaces
            // an earlier one. Example: 1600x1200 and 4000x3000 under a 4000 limit gives 4000x3000.
            for (Size compatibleSize : compatibleSizes)
                if (maxSize <= compatibleSize.width) {
                    requiredSize = compatibleSize;
                    maxSize = compatibleSize.width;
                }
            return requiredSize;
        } else {
            return null;
        }
    }

    /**
     * Looks the mode up among the supported focus modes; configureCameraParameters uses this to
     * choose a focus mode.
     */
    private boolean isDeviceSupportFlasMode(Camera.Parameters parameter, String flasMode) {
        for (String value : parameter.getSupportedFocusModes()) {
            if (value.equals(flasMode)) return true;
        }
        return false;
    }


    /**
     * @param size         size of picture
     * @param isPortrait   portrait mode
     * @param parentWidth  width of parent
     * @param parentHeight height of parent
     */
    protected boolean adjustSurfaceLayoutSize(Size size, boolean isPortrait, int parentWidth, int parentHeight) {

        float mWidth;
        float mHeight;

        boolean resized = false;

        // Camera sizes are matched to the view: in portrait the camera width lies along the view's
        // height, so mWidth is compared with parentHeight and mHeight with parentWidth.
        if (isPortrait) {
            mWidth = size.width;
            mHeight = size.height;
        } else {
            mWidth = size.height;
            mHeight = size.width;
        }

        float ratioSurface = parentHeight / mWidth;
        float ratioPreview = parentWidth / mHeight;
        float scale;

        // Example in portrait with a 1280x720 preview and a 1080x2160 parent: ratioSurface is
        // 1.6875 and ratioPreview is 1.5. FitToParent takes 1.5 and gives a 1080x1920 view with
        // space left over. NoBlank takes 1.6875 and gives 1215x2160, wider than the parent.
        if (mLayoutMode == LayoutMode.FitToParent) {
            // Scale factor required to fit the preview to the parent
            if (ratioSurface < ratioPreview) {
                scale = ratioSurface;
            } else {
                scale = ratioPreview;
            }
        } else {
            // Scale factor to make sure there is no blank space
            if (ratioSurface < ratioPreview) {
                scale = ratioPreview;
            } else {
                scale = ratioSurface;
            }
        }

        // The cast requires this view's parent to be a RelativeLayout.
        final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.getLayoutParams();
        int newHeight = (int) (mWidth * scale);
        int newWidth = (int) (mHeight * scale);
        // Layout params are rewritten only when the integer size differs from the current one, so
        // a second pass with the same size returns false.
        if (newWidth != this.getWidth() || newHeight != this.getHeight()) {
            layoutParams.height = newHeight;
            layoutParams.width = newWidth;
            if (mCenterPosX >= 0) {
                layoutParams.topMargin = mCenterPosY - (newHeight / 2);
                layoutParams.leftMargin = mCenterPosX - (newWidth / 2);
            }
            this.setLayoutParams(layoutParams);
            resized = true;
        }
        return resized;
    }

    /**
     * Set preview and image size
     *
     * @param parameters parameter of camera
     */
    protected void configureCameraParameters(Camera.Parameters parameters) {
        int angle;

        Display display = activity.getWindowManager().getDefaultDisplay();
        // Rotation 0 gives 90, 90 gives 0, 180 gives 270, and any other value gives 180, so the
        // preview follows the display rotation.
        switch (display.getRotation()) {
            case Surface.ROTATION_0: // This is display orientation
                angle = 90; // This is camera orientation
                break;
            case Surface.ROTATION_90:
                angle = 0;
                break;
            case Surface.ROTATION_180:
                angle = 270;
                break;
            default:
                angle = 180;
                break;
        }
        camera.setDisplayOrientation(angle);
        surfaceRotation = angle;

        // previewSize must already be set by doSurfaceChanged before this runs.
        parameters.setPreviewSize(previewSize.width, previewSize.height);
        // No picture size has the preview's ratio when the fallback preview size is used; the
        // camera then keeps its own.
        if (pictureSize != null)
            parameters.setPictureSize(pictureSize.width, pictureSize.height);
        // Prefers continuous picture focus, then fixed, then auto; if none is supported, the focus
        // mode is left unchanged.
        if (isDeviceSupportFlasMode(parameters, Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE))
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        else if (isDeviceSupportFlasMode(parameters, Camera.Parameters.FOCUS_MODE_FIXED))
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_FIXED);
        else if (isDeviceSupportFlasMode(parameters, Camera.Parameters.FOCUS_MODE_AUTO))
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        camera.setParameters(parameters);
    }

    /**
     * @param currentPreviewSize size of camera preview
     */
    protected Size determinePictureSize(Size currentPreviewSize) {
        Size bestPictureSize = null;

        float currentRatio = ((float) currentPreviewSize.width)
                / currentPreviewSize.height;
        // maxPictureSize is the starting width limit. A limit of 0 matches nothing at first, so
        // the search climbs from 0 in durationPictureSize steps.
        int scale = CameraPreviewActivity.maxPictureSize;

        if (CameraPreviewActivity.maxPictureSize == 0) scale = 0;

        bestPictureSize = getPictureSizeWithRatio(currentRatio, scale);
        return bestPictureSize;
    }


    protected Size determinePreviewSize() {

        // Find the first preview size whose aspect ratio matches a supported picture size
        int scale = 0;
        boolean found = false;
        Size returnValue = null;

        // After surfaceCreated the list is sorted widest first, so the widest preview size with a
        // matching picture ratio wins.
        for (int i = 0; i < supportedPreviewSizes.size(); i++) {
            float sizePreview = ((float) supportedPreviewSizes.get(i).width)
                    / supportedPreviewSizes.get(i).height;
            if (CameraPreviewActivity.maxPictureSize != 0) {
                scale = CameraPreviewActivity.maxPictureSize;
            }
            if (getPictureSizeWithRatio(sizePreview, scale) != null) {
                returnValue = supportedPreviewSizes.get(i);
                found = true;
                break;
            }
        }

        // Falls back to the narrowest preview size, chosen in surfaceCreated.
        if (!found) returnValue = defaultPreviewSize;

        return returnValue;
    }

    /**
     * @param flashMode false or true
     */
    public void flashLight(boolean flashMode) {
        if (camera == null) return;
        if (getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            Camera.Parameters mParameters = camera.getParameters();
            // The flash is left alone on devices without one, and the preview is restarted after
            // the parameters are set.
            mParameters.setFlashMode(flashMode ? Camera.Parameters.FLASH_MODE_ON : Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(mParameters);
            camera.startPreview();
        }
    }

    public boolean isPortrait() {
        return (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (background != null) {
            canvas.drawBitmap(background, 0, 0, null);
        }
    }


    public void setOnPreviewReadyListener(OnPreviewReadyListener listener) {
        mOnPreviewReadyListener = listener;
    }

    public void setOnSurfaceReadyListener(OnSurfaceReadyListener listener) {
        mOnSurfaceReadyListener = listener;
    }

    /**
     * Stop the preview and release the camera
     */
    public void stop() {
        // A second call returns at once because camera has been cleared.
        if (camera == null) return;
        camera.stopPreview();
        camera.release();
        camera = null;
    }


    public void surfaceChanged(SurfaceHolder hold, int format, int width, int height) {
        doSurfaceChanged(width, height);
    }

    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // mHolder is set only once the camera has opened, since onPostExecute registers this
            // callback.
            camera.setPreviewDisplay(mHolder);
        } catch (Exception exception) {
            // If attaching fails, the camera is released and cleared, so later calls see no
            // camera.
            if (camera == null) return;
            camera.release();
            camera = null;
        }

        // Orders preview sizes from widest to narrowest, which determinePreviewSize relies on.
        Collections.sort(supportedPreviewSizes, (lhs, rhs) -> {
            if (lhs.width < rhs.width) {
                return 1;
            }
            return -1;
        });

        // After the sort the last entry is the narrowest, kept as the fallback preview size.
        if (supportedPreviewSizes.size() > 0)
            defaultPreviewSize = supportedPreviewSizes.get(supportedPreviewSizes.size() - 1);
    }

    public void surfaceDestroyed(SurfaceHolder surfaceholder) {
        stop();
    }


    /**
     * Take picture
     */
    public void takePicture(OnPictureTakenListener listener) {
        // Only the JPEG callback is given. Its bytes are decoded into a Bitmap and passed to the
        // listener, and decode or listener errors are printed, not rethrown.
        camera.takePicture(null,  null, (data, camera) -> {
            try {
                Bitmap taken = BitmapFactory.decodeByteArray(data, 0, data.length);
                listener.onPictureTaken(taken);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    public interface OnSurfaceReadyListener {
        void onSurfaceReady(int width, int height);
    }

    /**
     * Called after the preview is ready.
     */
    public interface OnPreviewReadyListener {
        void onPreviewReady();
        void onErrorOpeningCamera();
    }

    public enum LayoutMode {
        FitToParent, // Scale to fit the dimension of the parent layout
        NoBlank // Scale to fit with no blank space
    }

    public interface OnPictureTakenListener {
        void onPictureTaken(Bitmap bitmap);
    }

    public class CreateCameraPreviewTask extends AsyncTask<Camera, Void, Camera> {

        private Activity mlastActivity;

        CreateCameraPreviewTask(Activity activity) {
            mlastActivity = activity;
        }

        protected Camera doInBackground(Camera... params) {
            Camera localCam = null;
            try {
                localCam = Camera.open(mCameraId);
            } catch (Exception exc) {
                exc.printStackTrace();
            }
            return localCam;
        }

        protected void onPostExecute(Camera result) {
            super.onPostExecute(result);
            // When the activity is finishing, the task stops without touching the view or the
            // listeners.
            if (mlastActivity == null || mlastActivity.isFinishing()) {
                // The camera opened for a screen that is gone is given back.
                if (result != null)
                    result.release();
                cancel(true);
                return;
            }
            // A failed open arrives here as null and is reported through onErrorOpeningCamera
            // instead of onPreviewReady.
            if (result == null) {
                if (mOnPreviewReadyListener != null) {
                    mOnPreviewReadyListener
                            .onErrorOpeningCamera();
                }
                return;
            }
            camera = result;

            Camera.Parameters parameters = camera.getParameters();

            // The size lists are read before the surface callback is added, so surfaceCreated and
            // doSurfaceChanged find them set.
            supportedPreviewSizes = parameters.getSupportedPreviewSizes();
            previewSizeCandidates = parameters.getSupportedPreviewSizes();
            supportedPictureSizes = parameters.getSupportedPictureSizes();

            mHolder = getHolder();
            // Surface callbacks start only from here, after the camera exists.
            mHolder.addCallback(CameraPreview.this);

            if (mOnPreviewReadyListener != null) {
                mOnPreviewReadyListener.onPreviewReady();
            }
        }
    }

}
