/*
 * Tests the camera bridge's two entry points, requestPermission and launchCamera. Each reports its
 * outcome to a callback that adds it to results. A permission request goes through a
 * SushiCameraPermissionFragment on the activity. A denial with rationale shows an explanation
 * dialog and asks again; a second denial without rationale shows a dialog that either opens the
 * app settings or gives up. requestPermission reports 1 once granted and 0 after the settings
 * path. launchCamera opens SushiCameraActivity and reports the saved photo's path, or an empty
 * string if refused.
 */
package jp.elvevio.sushiCamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.elvevio.sushiCamera.activity.SushiCameraActivity;
import jp.elvevio.sushiCamera.activity.SushiCameraPermissionFragment;
import jp.elvevio.sushiCamera.bridge.SushiCameraUnityBridge;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class SushiCameraUnityBridgeTest {

    /**
     * One-permission array, used both to grant the camera permission and to answer the fragment's
     * request.
     */
    private static final String[] CAMERA = { Manifest.permission.CAMERA };

    private Activity activity;
    /**
     * Each callback value lands here, so tests check both the value and that exactly one arrived.
     */
    private final List<Object> results = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Back camera id 0 and front camera id 1 are registered, so the switcher test can tell
        // them apart by the opened id.
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
    }

    private static void addCamera(int id, int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        // Registered with ShadowCamera so camera lookups and opens in the code under test find
        // this camera.
        ShadowCamera.addCameraInfo(id, info);
    }

    private static void idle() {
        // Runs queued main-thread work, such as fragment transactions and dialog display.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The system's answer to the permission fragment's request. */
    private void answerCameraRequest(int grantResult, boolean rationaleAfter) {
        // Idling first lets the fragment attach and make its request.
        idle();
        // The fragment's permission request shows up as the next activity started for result,
        // which carries the code to answer with.
        int requestCode = shadowOf(activity).getNextStartedActivityForResult().requestCode;
        Fragment fragment = null;
        // The last matching fragment wins if more than one is attached.
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            if (f instanceof SushiCameraPermissionFragment) {
                fragment = f;
            }
        }
        // This sets what the rationale check returns once the answer arrives, which decides the
        // dialog the fragment shows next.
        shadowOf(activity.getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, rationaleAfter);
        // The result goes straight to the fragment, as the system would deliver it after the
        // request.
        fragment.onRequestPermissionsResult(requestCode, CAMERA, new int[] { grantResult });
        idle();
    }

    /** Denies twice; the explanation dialog comes between the two asks. */
    private AlertDialog denyTwice() {
        // The first denial, with rationale true, brings the explanation dialog, and no result is
        // reported yet.
        answerCameraRequest(PackageManager.PERMISSION_DENIED, true);
        AlertDialog explanation = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.CAMERA_PERMISSION_DESCRIPTION),
                shadowOf(explanation).getMessage().toString());
        assertTrue(results.isEmpty());
        // Its positive button makes the fragment ask again.
        explanation.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The second denial, with rationale false, brings the dialog pointing to settings.
        answerCameraRequest(PackageManager.PERMISSION_DENIED, false);
        AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.CAMERA_PERMISSION_REQUIRED),
                shadowOf(settings).getMessage().toString());
        return settings;
    }

    @Test
    public void grantedPermissionGivesOne() {
        // With the permission granted up front, the callback gets 1 once queued work runs.
        shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        SushiCameraUnityBridge.requestPermission(activity, results::add);
        idle();
        assertEquals(List.of(1), results);
    }

    @Test
    public void permissionGrantedOnFirstAskGivesOne() {
        SushiCameraUnityBridge.requestPermission(activity, results::add);
        // Granted on the first ask, the result is 1 and no dialog is involved.
        answerCameraRequest(PackageManager.PERMISSION_GRANTED, false);
        assertEquals(List.of(1), results);
    }

    @Test
    public void deniedTwiceLeadsToTheSettingsScreen() {
        SushiCameraUnityBridge.requestPermission(activity, results::add);
        // Choosing settings on the second dialog reports 0 and opens this app's details page in
        // system settings.
        denyTwice().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(List.of(0), results);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The data URI names this app's package, so settings opens on this app.
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
    }

    @Test
    public void launchCameraDeniedGivesEmptyPath() {
        SushiCameraUnityBridge.launchCamera(activity, results::add);
        // For launchCamera, the negative button on the second dialog ends with an empty path.
        denyTwice().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(List.of(""), results);
    }

    private SushiCameraActivity launchPermittedCamera() {
        shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        SushiCameraUnityBridge.launchCamera(activity, results::add);
        idle();
        Intent intent;
        // Started intents are drained until the one for SushiCameraActivity, skipping any that
        // came before it.
        do {
            intent = shadowOf(activity).getNextStartedActivity();
        } while (!intent.getComponent().getClassName().equals(SushiCameraActivity.class.getName()));
        SushiCameraActivity camera = Robolectric.buildActivity(SushiCameraActivity.class, intent)
                .setup().get();
        // Idling after setup runs the work the screen posted while starting.
        idle();
        return camera;
    }

    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        // Idles after each click so posted work, such as a camera switch or a picture callback,
        // finishes before the asserts.
        idle();
    }

    @Test
    public void takesConfirmsAndSavesAPhoto() {
        SushiCameraActivity camera = launchPermittedCamera();
        View shooting = camera.findViewById(R.id.shooting_view);
        View confirmation = camera.findViewById(R.id.confirmation_view);
        assertEquals(View.VISIBLE, shooting.getVisibility());
        // Both mask overlays already show an image once the screen starts.
        assertNotNull(((ImageView) camera.findViewById(R.id.mask_image_view)).getDrawable());
        assertNotNull(((ImageView) camera.findViewById(R.id.mask_ol_image_view)).getDrawable());
        // the front camera first; the switcher changes camera
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        // Id 1, the front camera from setUp, opens first; the switcher then opens id 0, the back
        // camera.
        click(camera, R.id.switcher_button);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());

        // The shutter swaps the shooting view for the confirmation view; cancel swaps them back,
        // so a second shot can follow.
        click(camera, R.id.shutter_button);
        assertEquals(View.VISIBLE, confirmation.getVisibility());
        assertEquals(View.INVISIBLE, shooting.getVisibility());
        click(camera, R.id.cancel_button);
        assertEquals(View.VISIBLE, shooting.getVisibility());
        assertEquals(View.INVISIBLE, confirmation.getVisibility());

        click(camera, R.id.shutter_button);
        click(camera, R.id.check_button);
        // The photo is saved as sushiCamera.jpeg in the app's files directory, and its absolute
        // path is the only result.
        File photo = new File(camera.getFilesDir(), "sushiCamera.jpeg");
        assertEquals(List.of(photo.getAbsolutePath()), results);
        assertTrue(photo.length() > 0);
        // After saving, the camera screen finishes by itself.
        assertTrue(camera.isFinishing());
    }

    @Test
    public void closeButtonFinishesWithoutAPhoto() {
        SushiCameraActivity camera = launchPermittedCamera();
        // Closing finishes the screen without calling back and without a result intent.
        click(camera, R.id.close_button);
        assertTrue(camera.isFinishing());
        assertTrue(results.isEmpty());
        assertNull(shadowOf(camera).getResultIntent());
    }
}
