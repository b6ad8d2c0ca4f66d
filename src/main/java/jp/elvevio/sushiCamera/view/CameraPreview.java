/*
 * Shows a hardware camera preview on a SurfaceView and sizes it to the screen. setCamera applies
 * auto white balance and scene mode and half the maximum exposure compensation. It then picks a
 * preview size near the screen's ratio and a picture size near the preview's, and resizes the view
 * to cover the screen. Surface callbacks start and stop the preview. stopPreview, and a failed
 * startPreview, release the camera and clear the field, so the view owns whatever camera it holds.
 */
package jp.elvevio.sushiCamera.view;

import android.content.Context;
import android.content.res.Resources;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.io.IOException;
import java.util.List;

import static java.lang.Math.abs;

/**
 * カメラのプレビュー画面を表示するクラス.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    private Camera mCamera = null;
    private SurfaceHolder mHolder = null;

    CameraPreview(Context context, Camera camera) {
        super(context);
        // SurfaceHolderを取得し、コールバック登録
        mHolder = getHolder();
        mHolder.addCallback(this);
        // PUSH_BUFFERS is deprecated and set automatically on later API levels; it matters only on
        // old devices.
        mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // カメラの設定
        mCamera = camera;
    }

    private void fitCameraPreview(Camera.Size previewSize) {
        // Camera sizes are landscape, so width and height swap for a portrait view.
        int viewWidth = previewSize.height;
        int viewHeight = previewSize.width;

        // 縦横の比率
        float fixScale = (float) viewWidth / viewHeight;

        // スクリーンの縦横のサイズ
        int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        int screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
        float screenScale = (float) screenWidth / screenHeight;

        int fitWidth = screenWidth;
        int fitHeight = screenHeight;

        // 画面の比率とカメラ画像の比率で調整するサイズが変わる
        if (screenScale > fixScale) {
            // カメラ画像を横にあわせる
            float ratio = (float) screenWidth / viewWidth;
            fitWidth = (int) (viewWidth * ratio);
            fitHeight = (int) (viewHeight * ratio);
        } else if (screenScale < fixScale) {
            // カメラ画像を縦にあわせる
            float ratio = (float) screenHeight / viewHeight;
            fitWidth = (int) (viewWidth * ratio);
            fitHeight = (int) (viewHeight * ratio);
        }
        // Layout params exist only once the view has a parent, so this needs the view already
        // attached.
        ViewGroup.LayoutParams lp = getLayoutParams();
        lp.width = fitWidth;
        lp.height = fitHeight;
        setLayoutParams(lp);
    }

    /**
     * 写真サイズの最適値を取得します（横向きを想定).
     */
    private Size getOptimalPictureSize(List<Camera.Size> sizes, Size previewSize) {
        // With preview 1280x720 (ratio 1.778), a 4032x3024 size (1.333) is skipped and 1920x1080
        // (1.778) is kept, with a height difference of 360.
        final double RATIO_LIMIT = 0.03; // 許容するアスペクト比の差異

        if (sizes == null) {
            return null;
        }

        Size result = null;
        double previewRatio = (double) previewSize.width / previewSize.height;
        double minDiff = Double.MAX_VALUE;

        // まずはアスペクト比が近いことを優先
        for (Size size : sizes) {
            // アスペクト比の差異が指定範囲以内か
            double ratio = (double) size.width / size.height;
            if (abs(ratio - previewRatio) > RATIO_LIMIT) {
                continue;
            }

            // 高さの差が最も少ないもの
            if (abs(size.height - previewSize.height) < minDiff) {
                result = size;
                minDiff = abs(size.height - previewSize.height);
            }
        }

        // 見つからなければ高さだけで探す
        if (result == null) {
            minDiff = Double.MAX_VALUE;
            for (Size size : sizes) {
                // 高さの差が最も少ないもの
                if (abs(size.height - previewSize.height) < minDiff) {
                    result = size;
                    minDiff = abs(size.height - previewSize.height);
                }
            }
        }

        return result;
    }

    /**
     * プレビューサイズの最適値を取得します（横向きを想定).
     * 機種によって対応しているサイズがバラバラなので、機種ごとに判断する
     */
    private Size getOptimalPreviewSize(List<Camera.Size> sizes, int w, int h) {
        final double RATIO_LIMIT = 0.05;  // 許容するアスペクト比の差異

        if (sizes == null) {
            return null;
        }

        Size result = null;
        double targetRatio = (double)w / h;
        double minDiff = Double.MAX_VALUE;

        // まずはアスペクト比が近いことを優先
        for (Size ss : sizes) {
            // アスペクト比の差異が指定範囲以内か
            double ratio = (double) ss.width / (double) ss.height;
            if (abs(ratio - targetRatio) > RATIO_LIMIT) {
                continue;
            }

            // 高さの差が最も少ないもの
            if (abs(ss.height - h) < minDiff) {
                result = ss;
                minDiff = abs(ss.height - h);
            }
        }

        // 見つからなければ高さだけで探す
        if (result == null) {
            minDiff = Double.MAX_VALUE;
            for (Size ss : sizes) {
                // 高さの差が最も少ないもの
                if (abs(ss.height - h) < minDiff) {
                    result = ss;
                    minDiff = abs(ss.height - h);
                }
            }
        }

        return result;
    }

    /**
     * プレビューサイズを設定する.
     */
    private void setPreviewSize(int w, int h) {
        if (mCamera == null) {
            return;
        }

        Parameters params = mCamera.getParameters();
        if (params == null) {
            return;
        }

        // プレビューサイズの最適値を取得（カメラは横向きなので幅と高さを入れ替える）
        List<Size> sizes = params.getSupportedPreviewSizes();
        // Arguments swap to landscape. On a 1080x2160 screen the target is 2160/1080 = 2.0, so
        // 1920x1080 (1.778) is off by more than 0.05. If nothing is closer in ratio, the fallback
        // picks the height nearest 1080.
        Size previewSize = getOptimalPreviewSize(sizes, h, w);
        params.setPreviewSize(previewSize.width, previewSize.height);

        // 写真サイズの最適値を取得
        List<Size> pictureSizes = params.getSupportedPictureSizes();
        Size pictureSize = getOptimalPictureSize(pictureSizes, previewSize);
        params.setPictureSize(pictureSize.width, pictureSize.height);

        // パラメータ再設定
        mCamera.setParameters(params);
    }

    /**
     * カメラを設定します.
     */
    public void setCamera(Camera camera) {
        if (camera == mCamera) {
            return;
        }

        if (mCamera != null) {
            stopPreview();
        }

        mCamera = camera;

        // カメラのコンフィグレーションを選定
        Parameters params = mCamera.getParameters();
        if (params != null) {
            params.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
            params.setSceneMode(Camera.Parameters.SCENE_MODE_AUTO);
            // Half the maximum, truncated: a maximum of 12 gives 6, and 0 gives 0.
            params.setExposureCompensation((int) (params.getMaxExposureCompensation() * 0.5f));
            mCamera.setParameters(params);
        }

        if (mHolder != null) {
            // Full display metrics are used, not the view's own size.
            setPreviewSize(Resources.getSystem().getDisplayMetrics().widthPixels, Resources.getSystem().getDisplayMetrics().heightPixels);
            // The size is read back after setParameters, so the layout follows what the camera
            // holds.
            Camera.Parameters parameters = mCamera.getParameters();
            Camera.Size size = parameters.getPreviewSize();
            fitCameraPreview(size);
        }
    }

    /**
     * プレビュー表示を開始します.
     */
    public void startPreview() {
        if (mCamera == null) {
            return;
        }

        try {
            mCamera.setPreviewDisplay(mHolder);
            mCamera.startPreview();
        } catch (IOException e) {
            // On a display error the camera is released and cleared, so later calls return at the
            // null check.
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * プレビュー表示を終了します.
     */
    public void stopPreview() {
        if (mCamera == null) {
            return;
        }

        mCamera.stopPreview();
        // Stopping also releases the camera, so showing a preview again needs a new camera passed
        // to setCamera.
        mCamera.release();
        mCamera = null;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        if (mHolder.getSurface() == null) {
            return;
        }

        // The preview is stopped before restarting so the new surface is used. With a null camera
        // the NullPointerException also lands in the empty catch, and startPreview then returns at
        // its null check.
        try {
            mCamera.stopPreview();
        } catch (Exception e) {
        }

        startPreview();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        startPreview();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mCamera == null) {
            return;
        }
        stopPreview();
    }

}
