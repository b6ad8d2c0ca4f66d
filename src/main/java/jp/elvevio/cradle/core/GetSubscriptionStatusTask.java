/*
 * Fetches the subscription status with a GET and hands the raw reply to the delegate; a stored
 * user is required.
 */
package jp.elvevio.cradle.core;

import android.app.Activity;

import jp.elvevio.cradle.delegate.CradleDelegate;

/**
 * 登録中のサブスクリプションを取得する。
 */
class GetSubscriptionStatusTask extends CradleTask {

    GetSubscriptionStatusTask(CradleDelegate delegate) {
        super(delegate);
    }

    @Override
    byte[] run(Activity activity) throws Exception {
        return request("GET", "subscription", null);
    }
}
