/*
 * Shared setup for the bridge tests: one local server per test class, plus a fresh activity and
 * Unity bridge per test. Unity replies collect as strings in UnityPlayer.messages, each shaped
 * like CradleObserver.Method(json) and carrying the callId of the call. reply finds a message by
 * callId, removes it and returns its JSON, so each reply can be read once. The assert helpers
 * build on reply, and createUser builds on assertSuccess.
 */
package jp.elvevio.cradle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import cradle.server.CradleServer;

import java.nio.file.Paths;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import jp.elvevio.cradle.bridge.UnityPlatformBridge;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;

/** Plays the host: the server stand-in, an activity (in UnityPlayer too), and Unity's replies. */
public abstract class CradleHostTestBase {

    /**
     * Static so one server serves every test of a class. A test may replace it, as
     * kitsLoginStatusFollowsTheServer does, and stopServer then stops the replacement.
     */
    protected static CradleServer server;
    protected Activity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which baseUrl reports. The accounts file
        // supplies the Kits logins the server accepts.
        server = CradleServer.start(0, Paths.get("stubs/kits-accounts.txt"));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void startHost() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Unity messages go through UnityPlayer. It gets the new activity, and its list is emptied
        // so replies left by an earlier test cannot match here.
        UnityPlayer.currentActivity = activity;
        UnityPlayer.messages.clear();
        // Initializing again for each test points the bridge back at this class's server, after a
        // test that pointed it elsewhere or used another mode.
        UnityPlatformBridge.initialize(server.baseUrl(), 1);
    }

    /** Waits, running the main looper, until the condition holds. */
    public static void await(BooleanSupplier condition) {
        // Allows 10 seconds. The condition is checked before any idling, so one that already holds
        // returns at once.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            // Runs main-thread work Robolectric keeps queued, such as posted delegate callbacks,
            // which would otherwise never fire.
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                // The short sleep gives background work, such as HTTP calls to the server, time to
                // finish between checks.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Unity's message for callId, its JSON with "method" (OnSuccess or OnError) added. */
    protected static JSONObject reply(String callId) throws Exception {
        // The closing quote is part of the tag, so callId "a1" does not match a message for "a12".
        String tag = "\"callId\":\"" + callId + "\"";
        await(() -> UnityPlayer.messages.stream().anyMatch(m -> m.contains(tag)));
        String message = UnityPlayer.messages.stream().filter(m -> m.contains(tag)).findFirst().get();
        // Removing the message keeps a later reply with the same callId from being mistaken for
        // this one.
        UnityPlayer.messages.remove(message);
        String prefix = "CradleObserver.";
        int open = message.indexOf('(');
        // For CradleObserver.OnSuccess({...}), the JSON is the text between the first '(' and the
        // last character. The method is the text from the prefix's length up to that '(', here
        // OnSuccess. This assumes every message starts with the prefix and ends with ')'.
        return new JSONObject(message.substring(open + 1, message.length() - 1))
                .put("method", message.substring(prefix.length(), open));
    }

    protected static JSONObject assertSuccess(String callId) throws Exception {
        JSONObject reply = reply(callId);
        assertEquals(reply.toString(), "OnSuccess", reply.getString("method"));
        // On success the reply's response field is itself a JSON string, so it is parsed a second
        // time here.
        return new JSONObject(reply.getString("response"));
    }

    protected static void assertError(String callId, String error) throws Exception {
        JSONObject reply = reply(callId);
        assertEquals(reply.toString(), "OnError", reply.getString("method"));
        assertEquals(error, reply.getString("error"));
    }

    /** Creates a user with a fresh UUID and returns its seuid. */
    protected static String createUser() throws Exception {
        // A random UUID makes a new server user on each call, so tests never share a seuid.
        UnityPlatformBridge.createUserWithUuid("user", "{\"uuid\":\"" + UUID.randomUUID() + "\"}");
        return assertSuccess("user").getString("seuid");
    }
}
