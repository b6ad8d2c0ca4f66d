/*
 * Registers a user with the server and stores the seuid it returns. In Egg mode a fresh random
 * UUID is sent and the seuid is stored under EGGSEUID. Otherwise the UUID is derived from the
 * first Google account's name, so the same account yields the same UUID, and the seuid is stored
 * under SEUID. Without the GET_ACCOUNTS permission the task asks for it first and reruns itself
 * once it is granted.
 */
package jp.elvevio.cradle.core;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.pm.PackageManager;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.json.JSONObject;

import jp.elvevio.cradle.conf.ConfigKeys;
import jp.elvevio.cradle.conf.CradleError;
import jp.elvevio.cradle.delegate.CradleDelegate;

/**
 * ユーザーを作成する。Eggモードではランダムな UUID、それ以外は端末の Google アカウントから作った UUID を使う。
 */
class CreateUserTask extends CradleTask {

    private static final String GOOGLE_ACCOUNT_TYPE = "com.google";

    private final boolean eggMode;

    CreateUserTask(CradleDelegate delegate, boolean eggMode) {
        super(delegate);
        this.eggMode = eggMode;
    }

    @Override
    boolean requiresUser() {
        return false;
    }

    @Override
    byte[] run(final Activity activity) throws Exception {
        if (eggMode) {
            return register(UUID.randomUUID().toString(), ConfigKeys.EGGSEUID);
        }
        // Egg mode needs no permission, which is why this check comes after the Egg branch.
        if (activity.checkSelfPermission(Manifest.permission.GET_ACCOUNTS)
                != PackageManager.PERMISSION_GRANTED) {
            // 許可されたらやり直す。結果はホストが Cradle#onRequestPermissionsResult へ渡す
            final int requestCode = PermissionRegistry.getInstance().register(
                    new PermissionRequest(new PermissionCallback() {
                        @Override
                        public void onGranted() {
                            execute();
                        }

                        @Override
                        public void onDenied() {
                            delegate.onError(CradleError.CANNOT_ACCESS_GOOGLE_ACCOUNT_ERROR,
                                    "GET_ACCOUNTS is denied");
                        }
                    }));
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.requestPermissions(
                            new String[] { Manifest.permission.GET_ACCOUNTS }, requestCode);
                }
            });
            // Returning null tells CradleTask not to report yet; the delegate hears back only from
            // the rerun or from onDenied.
            return null;
        }
        Account[] accounts = AccountManager.get(activity).getAccountsByType(GOOGLE_ACCOUNT_TYPE);
        if (accounts.length == 0) {
            throw new Failure(CradleError.CANNOT_ACCESS_GOOGLE_ACCOUNT_ERROR, "no Google account");
        }
        // Only the first account is used when several exist. nameUUIDFromBytes builds an MD5-based
        // type 3 UUID, so the value is stable for a given account name.
        String uuid = UUID.nameUUIDFromBytes(accounts[0].name.getBytes(StandardCharsets.UTF_8))
                .toString();
        return register(uuid, ConfigKeys.SEUID);
    }

    /** UUID でユーザーを登録し、返された seuid を保存する。 */
    static byte[] register(String uuid, ConfigKeys key) throws Exception {
        byte[] reply = request("POST", "users", new JSONObject().put("uuid", uuid).toString());
        // The reply must be a JSON object with a seuid; otherwise getString throws and the task
        // reports UNEXPECTED_CLIENT_ERROR. On success, the delegate receives the whole raw reply,
        // not just the seuid.
        ConfigStore.getInstance().put(key, new JSONObject(CradleUtils.decodeUtf8(reply)).getString("seuid"));
        return reply;
    }
}
