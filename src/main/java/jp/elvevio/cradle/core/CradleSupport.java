/*
 * Helpers shared by screens and bridges. Each instance wraps the ActivityResultHandler registered
 * for one opened screen, while the static methods read the stored seuid and KITS group id and
 * start the user-creation and KITS-login tasks. The login variant relays results onto a given
 * activity's UI thread, because tasks otherwise report on their own worker thread.
 */
package jp.elvevio.cradle.core;

import android.app.Activity;
import android.text.TextUtils;

import jp.elvevio.cradle.conf.ConfigKeys;
import jp.elvevio.cradle.conf.CradleError;
import jp.elvevio.cradle.delegate.CradleDelegate;

/**
 * Cradleの画面やブリッジから使う補助処理。
 * インスタンスは {@link ActivityResultRegistry} の登録内容で、画面の結果の受け手を持つ。
 */
public final class CradleSupport {

    /** ライブラリのバージョン */
    private static final String VERSION = "1.0.0";

    private final ActivityResultHandler handler;

    public CradleSupport(ActivityResultHandler handler) {
        this.handler = handler;
    }

    public ActivityResultHandler getHandler() {
        return handler;
    }

    public static String getSeuid() {
        return ConfigStore.getInstance().get(ConfigKeys.SEUID);
    }

    /**
     * A user counts as created once a non-empty seuid is stored; an empty string counts as
     * missing.
     */
    public static boolean isUserCreated() {
        return !TextUtils.isEmpty(getSeuid());
    }

    public static String getKitsGroupId() {
        return ConfigStore.getInstance().get(ConfigKeys.KitsGroupId);
    }

    /**
     * eggMode is true here, so a random UUID is registered and its seuid is stored under EGGSEUID
     * rather than SEUID.
     */
    public static void createEggUser(CradleDelegate delegate) {
        new CreateUserTask(delegate, true).execute();
    }

    /**
     * KITSへログインする。結果は指定したActivityのUIスレッドで通知する。
     */
    public static void loginToKits(String loginId, String password, final CradleDelegate delegate,
            final Activity activity) {
        // The caller's delegate is wrapped so that both outcomes are posted to the activity's UI
        // thread, which means activity must not be null.
        new LoginToKitsTask(new CradleDelegate() {
            @Override
            public void onError(final CradleError error, final String message) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        delegate.onError(error, message);
                    }
                });
            }

            @Override
            public void onSuccess(final byte[] data) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        delegate.onSuccess(data);
                    }
                });
            }
        }, loginId, password).execute();
    }

    public static String getVersion() {
        return VERSION;
    }
}
