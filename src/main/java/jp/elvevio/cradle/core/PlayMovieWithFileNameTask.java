/*
 * Opens SplashMovieActivity with the file name as an extra and reports success once that screen
 * returns a result; no user is required.
 */
package jp.elvevio.cradle.core;

import android.app.Activity;
import android.content.Intent;

import jp.elvevio.cradle.core.ui.SplashMovieActivity;
import jp.elvevio.cradle.delegate.CradleDelegate;

/**
 * アプリの res/raw にある動画をスプラッシュ画面で再生する。再生の終わりは Cradle#onActivityResult から届く。
 */
class PlayMovieWithFileNameTask extends CradleTask {

    private final String fileName;

    PlayMovieWithFileNameTask(CradleDelegate delegate, String fileName) {
        super(delegate);
        this.fileName = fileName;
    }

    @Override
    boolean requiresUser() {
        return false;
    }

    @Override
    byte[] run(Activity activity) throws Exception {
        requireText(fileName, "fileName");
        Intent intent = new Intent(activity, SplashMovieActivity.class);
        intent.putExtra("fileName", fileName);
        startForResult(activity, intent, new ActivityResultHandler() {
            @Override
            public void onResult(Intent data) {
                // Any result counts as success with an empty byte array, even a null Intent,
                // because the handler never looks at the data.
                delegate.onSuccess(new byte[0]);
            }
        });
        // Null defers reporting until the screen's result arrives.
        return null;
    }
}
