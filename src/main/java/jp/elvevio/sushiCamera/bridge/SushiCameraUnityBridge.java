/*
 * Starts a camera capture for a calling activity and returns the file path to its receiver.
 * launchCamera first asks for permission through SushiCamera. In the callback it brings the
 * caller's activity to the front, then on code 1 stores a forwarding receiver in
 * MediaCallbackHolder and starts SushiCameraActivity. The capture result later reaches
 * mediaReceiver through that holder, while any other code reports an empty path at once.
 */
package jp.elvevio.sushiCamera.bridge;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import jp.elvevio.sushiCamera.SushiCamera;
import jp.elvevio.sushiCamera.activity.SushiCameraActivity;

/**
 * 寿司カメラへの入り口.
 * launchCamera()が呼ばれたらカメラ権限を要求し、許可されたら撮影Activityを起動します。
 */
public class SushiCameraUnityBridge {
    public static void launchCamera(final Activity activity, final NativeCameraMediaReceiver mediaReceiver) {
        requestPermission(activity,new SushiCameraPermissionReceiver(){
            @Override
            public void OnPermissionResult(int permission) {
                try {
                    // REORDER_TO_FRONT brings an existing instance of the caller's class forward;
                    // a failure is only logged and the flow continues.
                    Intent reviveIntent = new Intent(activity, activity.getClass());
                    reviveIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    activity.startActivityIfNeeded(reviveIntent, 0);
                } catch (Exception e) {
                    Log.e("sushiCamera", "Unity Exception (resume):", e);
                }
                // 1: 許可
                if(permission == 1){
                    // Each granted launch replaces the holder's receiver, so only the latest
                    // mediaReceiver gets results.
                    MediaCallbackHolder.getInstance().setReceiver(new NativeCameraMediaReceiver() {
                        @Override
                        public void OnMediaReceived(String path) {
                            mediaReceiver.OnMediaReceived(path);
                        }
                    });
                    Intent intent = new Intent(activity, SushiCameraActivity.class);
                    activity.startActivity(intent);
                }else{
                    // Any code other than 1 ends with an empty path, the failure signal of
                    // NativeCameraMediaReceiver.
                    mediaReceiver.OnMediaReceived("");
                }
            }
        });
    }

    public static void requestPermission(Activity activity,SushiCameraPermissionReceiver receiver){
        new SushiCamera(activity).requestPermission(receiver);
    }
}
