/*
 * Posts an empty JSON object to the access-log endpoint and returns the reply; a stored user is
 * required.
 */
package jp.elvevio.cradle.core;

import android.app.Activity;

import jp.elvevio.cradle.delegate.CradleDelegate;

/**
 * アクセスログを送信する。
 */
class SendAccessLogTask extends CradleTask {

    SendAccessLogTask(CradleDelegate delegate) {
        super(delegate);
    }

    @Override
    byte[] run(Activity activity) throws Exception {
        return request("POST", "logs/access", "{}");
    }
}
