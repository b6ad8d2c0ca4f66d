package jp.elvevio.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import cradle.server.CradleServer;

import java.nio.file.Paths;

import jp.elvevio.cradle.CradleHostTestBase;
import jp.elvevio.cradle.bridge.UnityPlatformBridge;
import jp.elvevio.sushiCamera.R;
import jp.elvevio.sushiCamera.activity.SushiCameraActivity;
import jp.elvevio.sushiCamera.bridge.SushiCameraUnityBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

/**
 * Does the Unity host's part, with Robolectric as the device: UnityPlayer holds the activity,
 * the C# side's calls are made on the bridges, and UnityPlayer's stand-in prints every reply.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {

    /** Makes a call and waits for its reply, as CradleObserver would get it. */
    private static void call(Runnable call) {
        // Counted before the call, so a reply that arrives during run() still counts.
        int replies = UnityPlayer.messages.size();
        call.run();
        CradleHostTestBase.await(() -> UnityPlayer.messages.size() > replies);
    }

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // UnityPlayer holds the activity for the bridges, so it is set before the first call.
        UnityPlayer.currentActivity = activity;
        // Port 0 lets the server pick a free port, and baseUrl() passes it on.
        CradleServer server = CradleServer.start(0, Paths.get("stubs/kits-accounts.txt"));

        UnityPlatformBridge.initialize(server.baseUrl(), 1);
        // Creating the user comes first, because the later calls need a stored user.
        call(() -> UnityPlatformBridge.createUserWithUuid("1", "{\"uuid\":\"unity-player\"}"));
        call(() -> UnityPlatformBridge.loginToKits("2",
                "{\"loginId\":\"kits-user\",\"password\":\"kits-pass\"}"));
        call(() -> UnityPlatformBridge.getKitsLoginStatus("3", ""));
        call(() -> UnityPlatformBridge.sendAccessLog("4", ""));
        // The camera steps below make no server calls.
        server.stop();

        // sushiCamera: the camera permission is granted, the device has one back camera
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Camera id 0 with a default CameraInfo, whose facing of 0 means back camera.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        SushiCameraUnityBridge.launchCamera(activity,
                path -> System.out.println("OnMediaReceived(" + path + ")"));
        // Runs any work launchCamera posted to the main thread before the started intents are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        // Other started activities are skipped until the camera screen's intent turns up.
        do {
            intent = shadowOf(activity).getNextStartedActivity();
        } while (!intent.getComponent().getClassName().equals(SushiCameraActivity.class.getName()));
        // Built from that intent so the screen gets the extras launchCamera set.
        SushiCameraActivity camera = Robolectric.buildActivity(SushiCameraActivity.class, intent)
                .setup().get();
        // Shutter first, then check, as a user would press them.
        camera.findViewById(R.id.shutter_button).performClick();
        camera.findViewById(R.id.check_button).performClick();
    }
}
