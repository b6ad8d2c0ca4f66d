/*
 * Hosts a camera preview under two panels inflated from the "camera_view" layout: a shooting panel
 * with a darkened mask overlay, and a confirmation panel that shows the captured photo.
 * showShootingView opens the camera of the current facing, restarts the preview and redraws the
 * mask. The shutter sends the JPEG back to onPictureTaken, which rotates, scales and crops it to
 * the content view's size, stores it in mPhotoBitmap and switches to showConfirmationView, which
 * stops the preview. From there the check button hands mPhotoBitmap to the activity and the cancel
 * button returns to shooting, while mCamera is reset to null each time the preview stops.
 */
package jp.elvevio.sushiCamera.view;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.hardware.Camera;
import android.util.Log;
import android.util.TypedValue;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import jp.elvevio.sushiCamera.R;
import jp.elvevio.sushiCamera.activity.SushiCameraActivity;

public class CameraView extends FrameLayout implements Camera.PictureCallback {
    /**
     * Fraction of the full screen height used for the mask cut-out, e.g. a 2000 px tall screen
     * gives (int) 819.9 = 819 px.
     */
    private static final double MASK_HEIGHT_RATIO = 0.40995607613469986d;
    /**
     * Fraction of the screen height for the outline image, slightly larger than the mask fraction
     * so the outline can surround the cut-out.
     */
    private static final double OL_HEIGHT_RATIO = 0.4289897510980966d;
    private SushiCameraActivity mActivity = null;
    private FrameLayout mShootingView = null;
    private FrameLayout mConfirmationView = null;
    private ImageView mMaskImageView = null;
    private ImageView mMaskOLImageView = null;
    private Camera mCamera = null;
    private CameraPreview mPreview = null;
    /**
     * Evaluated once, when the view is constructed; switchCamera relies on it.
     */
    private boolean mHasMultipleCameras = Camera.getNumberOfCameras() > 1;
    /**
     * The first showShootingView requests the front-facing camera.
     */
    private int mCurrentCameraFacingType = Camera.CameraInfo.CAMERA_FACING_FRONT;
    private Bitmap mPhotoBitmap = null;
    private ImageView mConfirmImageView = null;
    /**
     * Display orientation computed in initCamera; onPictureTaken reuses it to rotate the captured
     * JPEG to match the preview.
     */
    private int mDegrees = 0;

    public CameraView(SushiCameraActivity activity) {
        super(activity);
        this.mActivity = activity;
        // initView must run first, since showShootingView needs the panels, the preview and the
        // mask views it looks up. The preview is created with a null camera and only receives one
        // through refreshCameraWithCameraFacingType.
        initView();
        showShootingView();
    }

    /**
     * Does nothing without an open camera or when the device lacks the autofocus feature. Any
     * focus still running is cancelled before a new one starts; the touch-capture button passes a
     * null callback, so the result is ignored.
     */
    private void autoFocus(Camera.AutoFocusCallback cb) {
        if (this.mCamera == null) {
            return;
        }
        if (hasFeatureAutoFocus()) {
            this.mCamera.cancelAutoFocus();
            this.mCamera.autoFocus(cb);
        }
    }

    /**
     * Front cameras are mirrored, so the sensor orientation and the display rotation
     * are added and then negated. For example, orientation 270 with rotation 90 gives (360 - 0) %
     * 360 = 0. A back camera with orientation 90 at rotation 0 gives 90. The extra +360 keeps the
     * modulo operand non-negative.
     */
    private int getCameraDisplayOrientation(Activity activity, int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int degrees = 0;
        // Display rotation constants map to quarter turns. Any other value leaves degrees at 0.
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    /**
     * Without an activity there is no context to query, so autofocus is treated as unsupported.
     */
    private boolean hasFeatureAutoFocus() {
        if (this.mActivity == null) {
            return false;
        }
        return this.mActivity.getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS);
    }

    /**
     * Scans the cameras for the first whose facing matches the request. If none matches, cameraId
     * stays 0.
     */
    private void initCamera(int cameraFacingType) {
        int cameraId = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        int i = 0;
        while (true) {
            if (i >= Camera.getNumberOfCameras()) {
                break;
            }
            Camera.getCameraInfo(i, info);
            if (info.facing != cameraFacingType) {
                i++;
            } else {
                cameraId = i;
                break;
            }
        }
        // If open throws, the exception is swallowed and mCamera keeps its prior value, which is
        // null when called from refreshCameraWithCameraFacingType. Orientation is not applied in
        // that case.
        try {
            this.mCamera = Camera.open(cameraId);
        } catch (Exception e) {
        }
        // Re-reads the info for the chosen id, because after a failed scan info holds the last
        // camera's data. This way the recorded facing is the one actually opened; asking for front
        // on a back-only device records back.
        Camera.getCameraInfo(cameraId, info);
        this.mCurrentCameraFacingType = info.facing;
        this.mDegrees = getCameraDisplayOrientation(this.mActivity, cameraId);
        if (this.mCamera != null) {
            this.mCamera.setDisplayOrientation(this.mDegrees);
        }
    }

    private void initView() {
        // The preview is added before the layout is inflated into this view, so it is the bottom
        // child and the inflated panels draw over it.
        this.mPreview = new CameraPreview(this.mActivity, this.mCamera);
        this.mPreview.setZOrderMediaOverlay(true);
        addView(this.mPreview);
        // Layout and view ids are resolved by name through getIdentifier against the activity's
        // package rather than through generated R constants.
        inflate(this.mActivity, getResources().getIdentifier("camera_view", "layout", this.mActivity.getPackageName()), this);
        this.mShootingView = (FrameLayout) findViewById(getResources().getIdentifier("shooting_view", "id", this.mActivity.getPackageName()));
        this.mConfirmationView = (FrameLayout) findViewById(getResources().getIdentifier("confirmation_view", "id", this.mActivity.getPackageName()));
        this.mConfirmImageView = (ImageView) findViewById(getResources().getIdentifier("confirmation_image_view", "id", this.mActivity.getPackageName()));
        ((Button) findViewById(getResources().getIdentifier("touch_capture_button", "id", this.mActivity.getPackageName()))).setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                CameraView.this.autoFocus(null);
            }
        });
        this.mMaskImageView = (ImageView) findViewById(getResources().getIdentifier("mask_image_view", "id", this.mActivity.getPackageName()));
        this.mMaskOLImageView = (ImageView) findViewById(getResources().getIdentifier("mask_ol_image_view", "id", this.mActivity.getPackageName()));
        ((Button) findViewById(getResources().getIdentifier("shutter_button", "id", this.mActivity.getPackageName()))).setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                if (CameraView.this.mCamera != null) {
                    // Disabling the shooting controls stops repeated taps from calling takePicture
                    // again while a capture is pending. showShootingView re-enables them.
                    CameraView.this.setViewGroupChildrenEnabled(CameraView.this.mShootingView, false);
                    // Only the JPEG callback is supplied, which is this view's onPictureTaken.
                    CameraView.this.mCamera.takePicture(null, null, CameraView.this);
                }
            }
        });
        Button switcherButton = (Button) findViewById(getResources().getIdentifier("switcher_button", "id", this.mActivity.getPackageName()));
        switcherButton.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                CameraView.this.switchCamera();
            }
        });
        Button closeButton = (Button) findViewById(getResources().getIdentifier("close_button", "id", this.mActivity.getPackageName()));
        Button closeButton2 = (Button) findViewById(getResources().getIdentifier("close_button2", "id", this.mActivity.getPackageName()));
        View.OnClickListener l = new OnClickListener() {
            public void onClick(View view) {
                if (CameraView.this.mActivity != null) {
                    CameraView.this.mActivity.closeCamera();
                }
            }
        };
        closeButton.setOnClickListener(l);
        closeButton2.setOnClickListener(l);
        ((Button) findViewById(getResources().getIdentifier("check_button", "id", this.mActivity.getPackageName()))).setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                if (CameraView.this.mActivity != null) {
                    // Passes the last successfully cropped photo held in mPhotoBitmap.
                    CameraView.this.mActivity.onPictureTaken(CameraView.this.mPhotoBitmap);
                }
            }
        });
        ((Button) findViewById(getResources().getIdentifier("cancel_button", "id", this.mActivity.getPackageName()))).setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                CameraView.this.showShootingView();
                CameraView.this.mPreview.startPreview();
            }
        });
    }

    /**
     * Does nothing after destroy has cleared the preview. Otherwise the order is: stop the
     * preview, drop the old camera reference, open the requested facing, hand it to the preview,
     * start again.
     */
    private void refreshCameraWithCameraFacingType(int cameraFacingType) {
        if (this.mPreview != null) {
            this.mPreview.stopPreview();
            this.mCamera = null;
            initCamera(cameraFacingType);
            this.mPreview.setCamera(this.mCamera);
            this.mPreview.startPreview();
        }
    }

    /**
     * Recurses into nested groups so every descendant is toggled. The group passed in is not
     * itself enabled or disabled.
     */
    private void setViewGroupChildrenEnabled(ViewGroup vg, boolean enabled) {
        if (vg != null) {
            for (int i = 0; i < vg.getChildCount(); i++) {
                View child = vg.getChildAt(i);
                if (child instanceof ViewGroup) {
                    setViewGroupChildrenEnabled((ViewGroup) child, enabled);
                }
                child.setEnabled(enabled);
            }
        }
    }

    /**
     * Toggles between the front and back cameras. On a single-camera device this does nothing.
     */
    private void switchCamera() {
        if (this.mHasMultipleCameras && this.mPreview != null) {
            refreshCameraWithCameraFacingType(this.mCurrentCameraFacingType == Camera.CameraInfo.CAMERA_FACING_FRONT
                    ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT);
        }
    }

    /**
     * Builds a full-screen overlay from the system display metrics, which span the whole screen,
     * and draws the mask drawable cut out of it. It runs on every showShootingView.
     */
    private void updateMaskImageViewWithMaskResourceId() {
        int orgScreenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        int orgScreenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
        int defaultMaskResourceId = getResources().getIdentifier("camera_shape", "drawable", this.mActivity.getPackageName());
        int defaultOLResourceId = getResources().getIdentifier("camera_shape_ol", "drawable", this.mActivity.getPackageName());
        Bitmap mask = BitmapFactory.decodeResource(getResources(), defaultMaskResourceId);
        TypedValue maskScale = new TypedValue();
        getResources().getValue(R.dimen.camera_mask_scale, maskScale, true);
        maskScale.getFloat();
        int baseMaskHeight = (int) (orgScreenHeight * MASK_HEIGHT_RATIO);
        // Keeps the mask's aspect ratio at the target height. For example, a 400×500 mask at
        // height 819 becomes 400*819/500 = 655 wide by integer division.
        Bitmap scaledMask = Bitmap.createScaledBitmap(mask, (mask.getWidth() * baseMaskHeight) / mask.getHeight(), baseMaskHeight, false);
        Bitmap overlay = Bitmap.createBitmap(orgScreenWidth, orgScreenHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(overlay);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // With DST_OUT, the destination is erased where the mask is opaque, so drawing the mask
        // punches a transparent hole in the dark fill.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        // Darken the whole screen, then cut the mask shape out of its centre
        canvas.drawARGB(127, 0, 0, 0);
        canvas.drawBitmap(scaledMask, (overlay.getWidth() - scaledMask.getWidth()) / 2, (overlay.getHeight() - scaledMask.getHeight()) / 2, paint);
        Bitmap outline = BitmapFactory.decodeResource(getResources(), defaultOLResourceId);
        int baseMaskOLHeight = (int) (orgScreenHeight * OL_HEIGHT_RATIO);
        // The outline is scaled the same way to its own height fraction; it is not drawn onto the
        // overlay but shown in its own image view.
        Bitmap scaledOutline = Bitmap.createScaledBitmap(outline, (outline.getWidth() * baseMaskOLHeight) / outline.getHeight(), baseMaskOLHeight, false);
        paint.setXfermode(null);
        this.mMaskImageView.setImageBitmap(overlay);
        // CENTER shows the overlay at its pixel size without stretching, keeping the cut-out
        // centred.
        this.mMaskImageView.setScaleType(ImageView.ScaleType.CENTER);
        this.mMaskOLImageView.setImageBitmap(scaledOutline);
    }

    /**
     * Removes and forgets the preview. Methods that guard on mPreview then skip camera work.
     */
    public void destroy() {
        if (this.mPreview != null) {
            removeView(this.mPreview);
            this.mPreview = null;
        }
    }

    public void onPictureTaken(byte[] data, Camera camera) {
        // The target size is the activity's content area, not the full screen used for the mask.
        View contentView = this.mActivity.getWindow().findViewById(android.R.id.content);
        int screenWidth = contentView.getWidth();
        int screenHeight = contentView.getHeight();
        float screenRatio = (float) screenWidth / screenHeight;
        Matrix matrix = new Matrix();
        // The front-facing camera is rotated in the opposite direction
        int rotationToApply = this.mDegrees;
        if (this.mCurrentCameraFacingType == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // For example, mDegrees 90 rotates a back-camera photo by 90 and a front-camera photo
            // by -90.
            rotationToApply = -1 * this.mDegrees;
        }
        matrix.postRotate(rotationToApply);
        Bitmap photo = BitmapFactory.decodeByteArray(data, 0, data.length, null);
        Bitmap rotatedPhoto = Bitmap.createBitmap(photo, 0, 0, photo.getWidth(), photo.getHeight(), matrix, true);
        int photoWidth = rotatedPhoto.getWidth();
        int photoHeight = rotatedPhoto.getHeight();
        float photoRatio = (float) photoWidth / photoHeight;
        int scaledWidth;
        int scaledHeight;
        // Scales so that one side fills the screen and the other overflows or fits. For example, a
        // 1080×1920 screen (0.5625) with a rotated 3000×4000 photo (0.75) takes the middle branch:
        // height 1920, width 3000*1920/4000 = 1440.
        if (screenRatio > photoRatio) {
            scaledWidth = photoWidth * screenWidth / photoWidth;
            scaledHeight = photoHeight * screenWidth / photoWidth;
        } else if (screenRatio < photoRatio) {
            scaledWidth = photoWidth * screenHeight / photoHeight;
            scaledHeight = photoHeight * screenHeight / photoHeight;
        } else {
            scaledHeight = screenHeight;
            scaledWidth = screenWidth;
        }
        int offsetWidth = 0;
        // Front photos crop from the right edge. In the example, offsetWidth is 1440 - 1080 = 360,
        // while back photos keep the left 1080 columns from x = 0.
        if (this.mCurrentCameraFacingType == Camera.CameraInfo.CAMERA_FACING_FRONT && scaledWidth > screenWidth) {
            offsetWidth = scaledWidth - screenWidth;
        }
        // Cropping keeps the top rows whenever the scaled height exceeds the screen, since the y
        // offset is always 0.
        int width = Math.min(screenWidth, scaledWidth);
        int height = Math.min(screenHeight, scaledHeight);
        try {
            this.mPhotoBitmap = Bitmap.createBitmap(Bitmap.createScaledBitmap(rotatedPhoto, scaledWidth, scaledHeight, false), offsetWidth, 0, width, height);
        } catch (IllegalArgumentException e) {
            Log.d("sushiCamera", "e=" + e);
        }
        showConfirmationView(this.mPhotoBitmap);
    }

    /**
     * Hides and disables the shooting controls, enables the confirmation controls and shows the
     * stored mPhotoBitmap. It then stops the preview and drops the camera reference; returning to
     * shooting opens a fresh one.
     */
    public void showConfirmationView(Bitmap bitmap) {
        if (this.mShootingView != null) {
            setViewGroupChildrenEnabled(this.mShootingView, false);
            this.mShootingView.setVisibility(View.INVISIBLE);
        }
        if (this.mConfirmationView != null) {
            setViewGroupChildrenEnabled(this.mConfirmationView, true);
            this.mConfirmImageView.setImageBitmap(this.mPhotoBitmap);
            this.mConfirmImageView.setVisibility(View.VISIBLE);
            this.mConfirmationView.setVisibility(View.VISIBLE);
        }
        if (this.mPreview != null) {
            this.mPreview.stopPreview();
            this.mCamera = null;
        }
    }

    /**
     * Reverses showConfirmationView. It reopens the camera with the last recorded facing and
     * rebuilds the mask overlay, so it is also the place the first camera is opened from the
     * constructor.
     */
    public void showShootingView() {
        if (this.mConfirmationView != null) {
            setViewGroupChildrenEnabled(this.mConfirmationView, false);
            this.mConfirmationView.setVisibility(View.INVISIBLE);
            this.mConfirmImageView.setVisibility(View.INVISIBLE);
        }
        if (this.mShootingView != null) {
            setViewGroupChildrenEnabled(this.mShootingView, true);
            this.mShootingView.setVisibility(View.VISIBLE);
        }
        if (this.mPreview != null) {
            this.mPreview.setVisibility(View.VISIBLE);
            refreshCameraWithCameraFacingType(this.mCurrentCameraFacingType);
        }
        updateMaskImageViewWithMaskResourceId();
    }
}
