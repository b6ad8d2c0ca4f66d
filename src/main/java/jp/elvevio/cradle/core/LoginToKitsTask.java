/*
 * Sends the KITS login id and password as a JSON body, stores any company and group ids found in
 * the reply, and returns the reply. A user must already exist.
 */
package jp.elvevio.cradle.core;

import android.app.Activity;

import org.json.JSONObject;

import jp.elvevio.cradle.delegate.CradleDelegate;

/**
 * KITSへログインし、会社IDとグループIDを保存する。
 */
class LoginToKitsTask extends CradleTask {

    private final String loginId;
    private final String password;

    LoginToKitsTask(CradleDelegate delegate, String loginId, String password) {
        super(delegate);
        this.loginId = loginId;
        this.password = password;
    }

    @Override
    byte[] run(Activity activity) throws Exception {
        // Null or empty credentials fail as ILLEGAL_ARGUMENT_ERROR before any network call.
        requireText(loginId, "loginId");
        requireText(password, "password");
        JSONObject body = new JSONObject().put("loginId", loginId).put("password", password);
        byte[] reply = request("POST", "kits/login", body.toString());
        GetKitsLoginStatusTask.storeKitsIds(new JSONObject(CradleUtils.decodeUtf8(reply)));
        return reply;
    }
}
