/*
 * Reads and changes the activity's package-visible view fields directly, so it must stay in the
 * same package as KitsLoginActivity.
 */
package jp.elvevio.cradle.core.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.animation.AnimationUtils;

import jp.elvevio.cradle.conf.CradleError;
import jp.elvevio.cradle.core.CradleUtils;
import jp.elvevio.cradle.delegate.CradleDelegate;

/**
 * KITSログインの結果を画面に反映する。
 * 成功したら応答を結果に入れて画面を閉じ、失敗したら入力欄を揺らしてボタンを戻す。
 */
class LoginCallback implements CradleDelegate {

    private final KitsLoginActivity activity;
    private final int shakeId;

    LoginCallback(KitsLoginActivity activity, int shakeId) {
        this.activity = activity;
        this.shakeId = shakeId;
    }

    @Override
    public void onSuccess(byte[] data) {
        Intent result = new Intent();
        // The response bytes go back as a UTF-8 string under the "response" extra. With RESULT_OK,
        // the code that started the screen can read it from its result.
        result.putExtra("response", CradleUtils.decodeUtf8(data));
        activity.setResult(Activity.RESULT_OK, result);
        activity.finish();
    }

    @Override
    public void onError(CradleError error, String message) {
        // A separate Animation is loaded for each field rather than sharing one instance. Both
        // fields shake whatever the error kind is.
        activity.loginIdEditText.startAnimation(AnimationUtils.loadAnimation(activity, shakeId));
        activity.passwordEditText.startAnimation(AnimationUtils.loadAnimation(activity, shakeId));
        // The button stays disabled while a login request is pending; enabling it again lets the
        // user retry with other input.
        activity.loginBtn.setEnabled(true);
    }
}
