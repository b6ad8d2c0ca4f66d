/*
 * Opens KitsLoginActivity for a result and passes its response extra, as UTF-8 bytes, to the
 * delegate. This task sends no server request, stores no KITS ids and requires a stored user.
 */
package jp.elvevio.cradle.core;

import android.app.Activity;
import android.content.Intent;

import java.nio.charset.StandardCharsets;

import jp.elvevio.cradle.conf.CradleError;
import jp.elvevio.cradle.core.ui.KitsLoginActivity;
import jp.elvevio.cradle.delegate.CradleDelegate;

/**
 * KITSログイン画面を開く。ログインの応答は画面の結果として Cradle#onActivityResult から届く。
 */
class ShowKitsLoginDialogTask extends CradleTask {

    ShowKitsLoginDialogTask(CradleDelegate delegate) {
        super(delegate);
    }

    @Override
    byte[] run(Activity activity) {
        startForResult(activity, new Intent(activity, KitsLoginActivity.class),
                new ActivityResultHandler() {
                    @Override
                    public void onResult(Intent data) {
                        String response = data == null ? null : data.getStringExtra("response");
                        // A missing Intent and a missing response extra both become
                        // UNEXPECTED_CLIENT_ERROR.
                        if (response == null) {
                            delegate.onError(CradleError.UNEXPECTED_CLIENT_ERROR, "no login result");
                        } else {
                            delegate.onSuccess(response.getBytes(StandardCharsets.UTF_8));
                        }
                    }
                });
        return null;
    }
}
