/*
 * Drives the two screens the bridge opens, the Kits login and the splash movie, from end to end. A
 * bridge call makes the host activity start a screen for a result, and the test builds that screen
 * from the captured intent and works its views. The test then hands the screen's result to
 * Cradle.onActivityResult, which turns it into the Unity reply for the first callId. Robolectric
 * does not launch the started screen, so the test has to build it and pass its result back.
 */
package jp.elvevio.cradle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import jp.elvevio.cradle.bridge.UnityPlatformBridge;
import jp.elvevio.cradle.core.Cradle;
import jp.elvevio.cradle.core.ui.KitsLoginActivity;
import jp.elvevio.cradle.core.ui.SplashMovieActivity;
import jp.elvevio.sushiCamera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class CradleScreensTest extends CradleHostTestBase {

    private ShadowActivity.IntentForResult startedScreen() {
        ShadowActivity host = shadowOf(activity);
        // The start may only happen after queued work runs, so this waits until the host records a
        // started screen, then takes it off the list.
        await(() -> host.peekNextStartedActivityForResult() != null);
        return host.getNextStartedActivityForResult();
    }

    @Test
    public void kitsLoginScreen() throws Exception {
        // A user must exist first, or the dialog call fails, as kitsLoginScreenNeedsAUser shows.
        createUser();
        UnityPlatformBridge.showKitsLoginDialog("dialog", "");
        ShadowActivity.IntentForResult started = startedScreen();
        // Building from the captured intent gives the screen the extras a real launch would give
        // it.
        KitsLoginActivity screen = Robolectric.buildActivity(KitsLoginActivity.class, started.intent)
                .setup().get();
        EditText loginId = screen.findViewById(R.id.loginIdEditText);
        EditText password = screen.findViewById(R.id.passwordEditText);
        Button loginBtn = screen.findViewById(R.id.loginBtn);

        // an empty field shakes and nothing is sent
        loginId.setText("kits-user");
        // Only the empty password field gets an animation; the filled login field gets none and
        // the button is never disabled.
        loginBtn.performClick();
        assertEquals(1, shadowOf(password).getAnimations().size());
        assertTrue(shadowOf(loginId).getAnimations().isEmpty());
        assertTrue(loginBtn.isEnabled());

        // a wrong password shakes both fields and enables the button again
        password.setText("wrong");
        loginBtn.performClick();
        // Clicking disables the button at once, and only the failure callback enables it again, so
        // awaiting isEnabled waits for the server's answer.
        assertFalse(loginBtn.isEnabled());
        await(loginBtn::isEnabled);
        assertEquals(1, shadowOf(loginId).getAnimations().size());
        // Animation counts add up: the password field now has one from the empty try and one from
        // the failed login, and the login field has its first.
        assertEquals(2, shadowOf(password).getAnimations().size());
        assertFalse(screen.isFinishing());

        password.setText("kits-pass");
        loginBtn.performClick();
        // On success the screen finishes with RESULT_OK, and Cradle already counts as logged in
        // before the result is handed on.
        await(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(Cradle.isKitsLogined());

        // Handing the request code and result intent over, as a host's onActivityResult would, is
        // what produces the "dialog" reply.
        Cradle.onActivityResult(started.requestCode, Activity.RESULT_OK,
                shadowOf(screen).getResultIntent());
        // The groupId comes from the server's account data for this login.
        assertEquals("G001", assertSuccess("dialog").getString("groupId"));
    }

    @Test
    public void kitsLoginScreenNeedsAUser() throws Exception {
        UnityPlatformBridge.showKitsLoginDialog("dialog", "");
        // Without a user the call fails right away and no screen is started.
        assertError("dialog", "USER_NOT_CREATED_ERROR");
        assertNull(shadowOf(activity).peekNextStartedActivityForResult());
    }

    @Test
    public void splashMovie() throws Exception {
        // fileName is the raw resource name without an extension; it ends up in the video URI
        // checked below.
        UnityPlatformBridge.playMovieWithFileName("movie", "{\"fileName\":\"opening\"}");
        ShadowActivity.IntentForResult started = startedScreen();
        SplashMovieActivity screen = Robolectric.buildActivity(SplashMovieActivity.class,
                started.intent).setup().get();
        TextView version = screen.findViewById(R.id.versionTextView);
        assertEquals("Ver. 1.0.0", version.getText().toString());
        RelativeLayout root = screen.findViewById(R.id.splashRoot);
        // The video view is found by position, as the first child of splashRoot.
        ShadowVideoView movie = shadowOf((VideoView) root.getChildAt(0));
        assertEquals("android.resource://jp.elvevio.sushiCamera/raw/opening",
                movie.getVideoURIString());
        // Playback has already started once the screen is set up; no further call is needed.
        assertEquals(ShadowVideoView.START, movie.getCurrentVideoState());

        // The completion listener is called directly to end the movie. A null player is enough
        // because the listener never reads it.
        movie.getOnCompletionListener().onCompletion(null);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The splash screen sets no result intent, yet handing on its result still gives OnSuccess
        // for the movie call.
        Cradle.onActivityResult(started.requestCode, Activity.RESULT_OK,
                shadowOf(screen).getResultIntent());
        assertEquals("OnSuccess", reply("movie").getString("method"));
    }

    @Test
    public void splashMovieNeedsAFileName() throws Exception {
        UnityPlatformBridge.playMovieWithFileName("movie", "{}");
        // An empty JSON object has no fileName, so the call is rejected before any screen starts.
        assertError("movie", "ILLEGAL_ARGUMENT_ERROR");
        assertNull(shadowOf(activity).peekNextStartedActivityForResult());
    }
}
