/*
 * Shows a login screen that looks up its layout, views and shake animation by resource name at run
 * time. onCreate finds the two text fields and the button, and attaches a LoginClickListener built
 * with this activity. execLogin requires both fields to be non-empty. If either is empty, it
 * shakes that field and returns. Otherwise it disables the button and passes the credentials to
 * CradleSupport.loginToKits, together with a LoginCallback that holds this activity and the shake
 * animation id.
 */
package jp.elvevio.cradle.core.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;

import jp.elvevio.cradle.core.CradleSupport;

public class KitsLoginActivity extends Activity {

    EditText loginIdEditText;
    EditText passwordEditText;
    Button loginBtn;

    final void execLogin() {
        String loginId = loginIdEditText.getText().toString();
        String password = passwordEditText.getText().toString();

        // The id is found by name once per call and reused for both fields, then handed to
        // LoginCallback.
        int shakeId = getResources().getIdentifier("shake", "anim", getPackageName());

        // Both fields are checked before returning, so each empty field shakes, not just the first
        // one.
        boolean hasError = false;
        if (TextUtils.isEmpty(loginId)) {
            Animation animation = AnimationUtils.loadAnimation(this, shakeId);
            loginIdEditText.startAnimation(animation);
            hasError = true;
        }
        if (TextUtils.isEmpty(password)) {
            Animation animation = AnimationUtils.loadAnimation(this, shakeId);
            passwordEditText.startAnimation(animation);
            hasError = true;
        }

        if (hasError) {
            return;
        }

        // ログイン処理中はボタンを無効化する
        loginBtn.setEnabled(false);
        // This activity goes both into the callback and into loginToKits as its final argument.
        CradleSupport.loginToKits(loginId, password, new LoginCallback(this, shakeId), this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(getResources().getIdentifier("kits_login_activity", "layout",
                getPackageName()));

        loginIdEditText = (EditText) findViewById(getResources().getIdentifier("loginIdEditText",
                "id", getPackageName()));
        passwordEditText = (EditText) findViewById(getResources().getIdentifier(
                "passwordEditText", "id", getPackageName()));
        loginBtn = (Button) findViewById(getResources().getIdentifier("loginBtn", "id",
                getPackageName()));
        loginBtn.setOnClickListener(new LoginClickListener(this));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false without calling super skips the default back-key handling of Activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }
}
