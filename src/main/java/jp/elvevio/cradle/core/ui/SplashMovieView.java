/*
 * VideoView that plays a movie bundled as a raw resource of the host app and passes the end of
 * playback to a SplashMovieListener.
 */
package jp.elvevio.cradle.core.ui;

import android.content.Context;
import android.net.Uri;
import android.widget.VideoView;

/**
 * アプリの res/raw にある動画を再生するビュー。
 */
class SplashMovieView extends VideoView {

    SplashMovieView(Context context) {
        super(context);
    }

    /** res/raw/ のファイル名(拡張子なし)の動画を再生する。 */
    void setFileName(String fileName) {
        setVideoURI(Uri.parse("android.resource://" + getContext().getPackageName() + "/raw/"
                + fileName));
        start();
    }

    /** 再生の終わりを受け取る。 */
    void setListener(SplashMovieListener listener) {
        setOnCompletionListener(listener);
    }
}
