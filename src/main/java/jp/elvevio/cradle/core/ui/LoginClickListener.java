/*
 * Routes the login button's click to the activity's execLogin and keeps the activity for the
 * listener's whole life.
 */
package jp.elvevio.cradle.core.ui;

import android.view.View;

/**
 * ログインボタンが押されたらログインする。
 */
class LoginClickListener implements View.OnClickListener {

    private final KitsLoginActivity activity;

    LoginClickListener(KitsLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.execLogin();
    }
}
