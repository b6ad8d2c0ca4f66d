/*
 * Ends the splash screen when playback completes. It reports RESULT_OK with no result intent, and
 * it never reads the MediaPlayer it is given.
 */
package jp.elvevio.cradle.core.ui;

import android.app.Activity;
import android.media.MediaPlayer;

/**
 * 動画が終わったら画面を閉じる。
 */
class SplashMovieListener implements MediaPlayer.OnCompletionListener {

    private final Activity activity;

    SplashMovieListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }
}
