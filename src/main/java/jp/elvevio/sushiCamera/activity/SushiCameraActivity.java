/*
 * Shows a live camera view and turns a captured bitmap into a JPEG file whose path goes back
 * through MediaCallbackHolder. onCreate loads the layout and frame by resource name, and onStart
 * adds a new CameraView to that frame on the UI thread. onPictureTaken writes the file, reports
 * the absolute path and finishes, or reports an empty path if anything fails. The receiver must be
 * stored in MediaCallbackHolder before a picture arrives.
 */
package jp.elvevio.sushiCamera.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.widget.FrameLayout;

import java.io.File;
import java.io.FileOutputStream;

import jp.elvevio.sushiCamera.bridge.MediaCallbackHolder;
import jp.elvevio.sushiCamera.view.CameraView;

@SuppressWarnings("deprecation")
public class SushiCameraActivity extends Activity {

    /**
     * Each capture overwrites the same file in the app's internal files directory.
     */
    private static final String PHOTO_FILE_NAME = "sushiCamera.jpeg";

    private CameraView mCameraView = null ;
    private FrameLayout mFrameLayout = null ;

    /**
     * カメラを起動します.
     */
	private void execLaunchCamera() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // カメラプレビューをアクティビティに設定.
                mCameraView = new CameraView(SushiCameraActivity.this);
                // mFrameLayout is set in onCreate, which the lifecycle runs before onStart, so it
                // is ready here.
                mFrameLayout.addView(mCameraView);
            }
        });
	}

    /**
     * カメラを終了します.
     */
    public void closeCamera() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Layout and view ids are looked up by name at runtime through getIdentifier, not through
        // a generated R class.
        setContentView(getResources().getIdentifier("activity_sushi_camera", "layout", getPackageName()));

        // フレームレイアウトを取得.
        mFrameLayout = (FrameLayout)findViewById(getResources().getIdentifier("base_frame", "id", getPackageName()));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen ends the activity at once, and this path sends no callback to the
        // media receiver.
        closeCamera();
    }

	/**
	 * 画像の取得完了処理.
	 */
	public void onPictureTaken(Bitmap bmp) {
        // 画像データをファイルに書き込む
        writeAndCallUnity(bmp);
	}

    @Override
    public void onStart() {
        super.onStart();
        execLaunchCamera();
    }

    /**
	 * 画像の保存.
	 */
	private void writeAndCallUnity(Bitmap bmp) {
		File file = null ;

		try {
			// ファイルを取得.
			file = new File(getFilesDir(), PHOTO_FILE_NAME);

			// 保存.
			// The stream is closed on failure too.
			try (FileOutputStream outputStream = new FileOutputStream(file)) {
				// Quality 100 is the highest JPEG setting.
				bmp.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
			}
		} catch (Throwable e) {
            Log.d("sushiCamera", "write failed e=" + e);
            MediaCallbackHolder.getInstance().getReceiver().OnMediaReceived("");
            return;
		}

        // Only the success path closes the activity after reporting the file's absolute path.
        MediaCallbackHolder.getInstance().getReceiver().OnMediaReceived(file.getAbsolutePath());
	    finish();
	}

}
