/*
 * Posts a body supplied by the game to a game path and returns the reply; a stored user is
 * required.
 */
package jp.elvevio.cradle.core;

import android.app.Activity;

import jp.elvevio.cradle.delegate.CradleDelegate;

/**
 * ゲームの指定したパスへPOSTリクエストを送信する。
 */
class SendPostRequestTask extends CradleTask {

    private final String path;
    private final String body;

    SendPostRequestTask(CradleDelegate delegate, String path, String body) {
        super(delegate);
        this.path = path;
        this.body = body;
    }

    @Override
    byte[] run(Activity activity) throws Exception {
        requireText(path, "path");
        // A null body is sent as an empty string. Because request checks only for null, this still
        // goes out as a JSON POST with zero bytes rather than a bodiless request.
        return request("POST", path, CradleUtils.nullToEmpty(body));
    }
}
