package jp.elvevio.example;

import android.app.Activity;

import cradle.server.CradleServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Paths;

import jp.elvevio.cradle.CradleHostTestBase;
import jp.elvevio.cradle.bridge.CocosPlatformBridge;
import jp.elvevio.cradle.core.Cradle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Does the Cocos2d-x host's part, with Robolectric as the device: loads the native stand-in,
 * hands its activity to Cradle and makes calls on a CocosPlatformBridge; the native side prints
 * what it receives.
 */
@RunWith(RobolectricTestRunner.class)
public class CocosExample {

    /**
     * Everything printed through System.out collects here, including the native side's replies.
     */
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    /**
     * Counts "delegatePointer=" in the output. The -1 limit keeps the trailing empty piece, so "x
     * delegatePointer=1" splits into 2 pieces and counts 1.
     */
    private int nativeCalls() {
        return printed.toString().split("delegatePointer=", -1).length - 1;
    }

    /** Makes a call and waits until the native side has printed its reply. */
    private void call(Runnable call) {
        // The count is taken before the call, so a reply printed during run() still counts.
        int calls = nativeCalls();
        call.run();
        CradleHostTestBase.await(() -> nativeCalls() > calls);
    }

    @Test
    public void run() throws Exception {
        // System.load takes only an absolute path, so the build-relative path is resolved first.
        System.load(new File("target/libcocos_stub.so").getAbsolutePath());
        PrintStream console = System.out;
        // Each line goes to the buffer for counting and also to the real console.
        System.setOut(new PrintStream(printed, true) {
            @Override
            public void println(String line) {
                super.println(line);
                console.println(line);
            }
        });
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Port 0 lets the server pick a free port, and baseUrl() passes it on to the bridge.
        CradleServer server = CradleServer.start(0, Paths.get("stubs/kits-accounts.txt"));

        CocosPlatformBridge bridge = new CocosPlatformBridge();
        bridge.delegatePointer = 1;
        bridge.initialize(server.baseUrl(), 1);
        // Set before the first call because tasks check for an Activity before they run.
        Cradle.setActivity(activity);

        call(() -> bridge.createUserWithUuid("{\"uuid\":\"cocos-player\"}"));
        call(() -> bridge.loginToKits("", "{\"loginId\":\"teacher\",\"password\":\"secret\"}"));
        call(() -> bridge.sendPostRequest("{\"path\":\"game/save\",\"body\":\"{\\\"stage\\\":2}\"}"));
        call(() -> bridge.sendGetRequest("{\"path\":\"game/missing\"}"));
        // Restores the console so later output is not captured.
        System.setOut(console);
        server.stop();
    }
}
