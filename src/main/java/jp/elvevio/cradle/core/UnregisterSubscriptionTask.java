/*
 * Sends a DELETE to the subscription endpoint and returns the reply; a stored user is required.
 */
package jp.elvevio.cradle.core;

import android.app.Activity;

import jp.elvevio.cradle.delegate.CradleDelegate;

/**
 * サブスクリプションの登録を解除する。
 */
class UnregisterSubscriptionTask extends CradleTask {

    UnregisterSubscriptionTask(CradleDelegate delegate) {
        super(delegate);
    }

    @Override
    byte[] run(Activity activity) throws Exception {
        return request("DELETE", "subscription", null);
    }
}
