/*
 * Fetches the KITS login status, keeps the stored company and group ids in step with the reply,
 * and passes the raw reply to the delegate. storeKitsIds is shared with the login and logout
 * tasks.
 */
package jp.elvevio.cradle.core;

import android.app.Activity;

import org.json.JSONObject;

import jp.elvevio.cradle.conf.ConfigKeys;
import jp.elvevio.cradle.delegate.CradleDelegate;

/**
 * KITSのログイン状態をサーバから取得し、保存している会社IDとグループIDを更新する。
 */
class GetKitsLoginStatusTask extends CradleTask {

    GetKitsLoginStatusTask(CradleDelegate delegate) {
        super(delegate);
    }

    @Override
    byte[] run(Activity activity) throws Exception {
        byte[] reply = request("GET", "kits/status", null);
        // A reply that is not a JSON object makes this throw, and the task reports
        // UNEXPECTED_CLIENT_ERROR.
        storeKitsIds(new JSONObject(CradleUtils.decodeUtf8(reply)));
        return reply;
    }

    /** 応答に会社IDとグループIDがあれば保存し、無ければ消す。 */
    static void storeKitsIds(JSONObject json) throws Exception {
        ConfigStore store = ConfigStore.getInstance();
        // Both keys must be present: a reply holding only one of them clears both, so the two ids
        // are kept or cleared together.
        if (json.has("companyId") && json.has("groupId")) {
            store.put(ConfigKeys.KitsCompanyId, json.getString("companyId"));
            store.put(ConfigKeys.KitsGroupId, json.getString("groupId"));
        } else {
            store.clear(ConfigKeys.KitsCompanyId);
            store.clear(ConfigKeys.KitsGroupId);
        }
    }
}
