/*
 * Each test calls a Cocos bridge method, then waits for the matching callback text in the captured
 * console output. The waiting runs the main looper. The server and the host activity come from
 * CradleHostTestBase.
 */
package jp.elvevio.cradle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import jp.elvevio.cradle.bridge.CocosPlatformBridge;
import jp.elvevio.cradle.core.Cradle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Cocos start: replies reach the native stand-in, which prints them through System.out. */
@RunWith(RobolectricTestRunner.class)
public class CocosPlatformBridgeTest extends CradleHostTestBase {

    private final PrintStream console = System.out;
    private final ByteArrayOutputStream nativeOutput = new ByteArrayOutputStream();
    private CocosPlatformBridge bridge;

    @Before
    public void startCocosHost() {
        // The native library is loaded before the bridge exists, because the bridge's callbacks go
        // through it.
        System.load(new File("target/libcocos_stub.so").getAbsolutePath());
        // Output is redirected with autoflush on before the bridge is built, so every callback the
        // library prints lands in nativeOutput.
        System.setOut(new PrintStream(nativeOutput, true));
        bridge = new CocosPlatformBridge();
        // The pointer is echoed back in the callbacks, so the expected strings below carry
        // delegatePointer=4660.
        bridge.delegatePointer = 4660;
        bridge.initialize(server.baseUrl(), 2);
        Cradle.setActivity(activity);
    }

    @After
    public void restoreConsole() {
        // Putting the real stream back keeps console output visible for later tests.
        System.setOut(console);
    }

    private String awaitNativeCall(String start) {
        // Waits for the given prefix, then returns all captured text trimmed. In these tests that
        // text is the single awaited call.
        await(() -> nativeOutput.toString().contains(start));
        return nativeOutput.toString().trim();
    }

    @Test
    public void createUserWithUuidReachesOnSuccess() {
        bridge.createUserWithUuid("{\"uuid\":\"cocos-player\"}");
        // The seuid is made by the server, so only the start of the call is awaited. The end is
        // then checked against the seuid the bridge stored.
        String call = awaitNativeCall("onSuccess(delegatePointer=4660, {\"seuid\":\"");
        assertTrue(call, call.endsWith("{\"seuid\":\"" + bridge.getSeuid() + "\"})"));
        assertTrue(bridge.isUserCreated());
    }

    @Test
    public void errorReachesOnError() {
        // No user was created in this test, so the log call fails with USER_NOT_CREATED_ERROR
        // before any request is sent.
        bridge.sendAccessLog("");
        assertEquals("onError(delegatePointer=4660, USER_NOT_CREATED_ERROR, user is not created)",
                awaitNativeCall("onError("));
    }
}
