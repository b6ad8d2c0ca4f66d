/*
 * Sends a GET to a game path relative to the base URL and returns the raw reply; request turns 4xx
 * and 5xx into failures.
 */
package jp.elvevio.cradle.core;

import android.app.Activity;

import jp.elvevio.cradle.delegate.CradleDelegate;

/**
 * ゲームの指定したパスへGETリクエストを送信する。
 */
class SendGetRequestTask extends CradleTask {

    private final String path;

    SendGetRequestTask(CradleDelegate delegate, String path) {
        super(delegate);
        this.path = path;
    }

    @Override
    byte[] run(Activity activity) throws Exception {
        // A null or empty path fails before any request is sent.
        requireText(path, "path");
        return request("GET", path, null);
    }
}
