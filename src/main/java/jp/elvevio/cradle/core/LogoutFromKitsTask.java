/*
 * Posts an empty JSON object to log out of KITS, then clears both stored KITS ids. The reply body
 * is passed on without being read.
 */
package jp.elvevio.cradle.core;

import android.app.Activity;

import org.json.JSONObject;

import jp.elvevio.cradle.delegate.CradleDelegate;

/**
 * KITSからログアウトし、保存している会社IDとグループIDを消す。
 */
class LogoutFromKitsTask extends CradleTask {

    LogoutFromKitsTask(CradleDelegate delegate) {
        super(delegate);
    }

    @Override
    byte[] run(Activity activity) throws Exception {
        byte[] reply = request("POST", "kits/logout", "{}");
        // IDの無い応答と同じく、両方消す
        GetKitsLoginStatusTask.storeKitsIds(new JSONObject());
        return reply;
    }
}
