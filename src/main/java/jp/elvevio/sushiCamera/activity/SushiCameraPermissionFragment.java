/*
 * Requests the CAMERA runtime permission and reports the outcome to a
 * SushiCameraPermissionReceiver as an int code. setReceiver must be called before the fragment is
 * created, because onCreate either asks for the permission or removes itself when no receiver is
 * present. onRequestPermissionsResult maps the platform reply to 0, 1 or 2. It then removes the
 * fragment before calling the receiver, so each request ends with the fragment gone.
 */
package jp.elvevio.sushiCamera.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import jp.elvevio.sushiCamera.bridge.SushiCameraPermissionReceiver;

@TargetApi(Build.VERSION_CODES.M)
public class SushiCameraPermissionFragment extends Fragment {
    private SushiCameraPermissionReceiver permissionReceiver = null;
    /**
     * The code only lets the result handler ignore replies to other requests.
     */
    private static final int PERMISSIONS_REQUEST_CODE = 120645;

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // With nobody to report to, the fragment removes itself without asking.
        if (permissionReceiver == null) {
            getFragmentManager().beginTransaction().remove(this).commit();
        } else {
            requestPermissions(new String[] { Manifest.permission.CAMERA },
                PERMISSIONS_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
        String[] permissions,
        int[] grantResults) {
        // 0: denied and retry disallowed, 1: allowed, 2: denied but retry allowed
        int permissionResult = 0;
        // Check if we are still attached to a receiver in order to be able to reply.
        switch (requestCode) {
        case PERMISSIONS_REQUEST_CODE:
            // The receiver is not kept in saved state, so a recreated fragment arrives here
            // without one, logs, and removes itself without replying.
            if (permissionReceiver == null) {
                Log.e("Unity", "Fragment data got reset while asking permissions!");
                getFragmentManager().beginTransaction().remove(this).commit();
                return;
            }

            // Handle request replies
            if (permissions.length == 0 || grantResults.length == 0) {
                permissionResult = 2;
            } else {
                permissionResult = 1;
                // A denial the user may still be asked about sets 2 and the loop continues, so a
                // later permanent denial still ends early with 0. For example, [GRANTED, DENIED]
                // with no rationale gives 0.
                for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        if (!shouldShowRequestPermissionRationale(permissions[i])) {
                            permissionResult = 0;
                            getFragmentManager().beginTransaction().remove(this).commit();
                            permissionReceiver.OnPermissionResult(permissionResult);
                            return;
                        } else {
                            permissionResult = 2;
                        }
                    }
                }
            }
            break;

        default:
            // Replies to other request codes are ignored, and the fragment stays.
            return;
        }

        // Only reaches this point in an allow or deny and retry allowed state
        getFragmentManager().beginTransaction().remove(this).commit();
        permissionReceiver.OnPermissionResult(permissionResult);
    }

    public void setReceiver(SushiCameraPermissionReceiver object) {
        permissionReceiver = object;
    }
}
