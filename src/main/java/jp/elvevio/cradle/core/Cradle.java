package jp.elvevio.cradle.core;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import jp.elvevio.cradle.conf.ConfigKeys;
import jp.elvevio.cradle.conf.Mode;
import jp.elvevio.cradle.core.b.PlayLog;
import jp.elvevio.cradle.core.b.PurchaseItem;
import jp.elvevio.cradle.core.b.SubscriptionPlan;
import jp.elvevio.cradle.delegate.CradleDelegate;

/**
 * Cradleライブラリの初期設定やAPIへのリクエストを発行するクラス。
 * 利用するには、あらかじめ {@link #initialize(String, jp.elvevio.cradle.conf.Mode)
 * Cradle#initialize()} で初期化しなければならない。
 */
public final class Cradle {

    /**
     * Private so that the class is never instantiated; every entry point is a static method.
     */
    private Cradle() {}
    
    /**
     * この関数は使わないでください。
     * ユーザー作成を行う場合は createUser(CradleDelegate delegate) を使用してください。
     * @param delegate 処理結果を通知するデリゲートオブジェクト
     */
    public static void createEggUser(CradleDelegate delegate) {
        CradleSupport.createEggUser(delegate);
    }

    /**
     * ユーザーを作成する。
     * 
     * @param delegate ユーザ作成の結果を受け取るデリゲートオブジェクト
     */
    public static void createUser(CradleDelegate delegate) {
        // Same as passing eggMode false.
        createUser(false, delegate);
    }

    /**
     * ユーザーを作成する。
     * 
     * @param delegate ユーザ作成の結果を受け取るデリゲートオブジェクト
     * @param eggMode Egg用のモードで作成する場合はtrue
     */
    public static void createUser(boolean eggMode, CradleDelegate delegate) {
        // Each call starts a new task instance, so it never reuses an earlier request; the result
        // arrives later through the delegate, not as a return value.
        new CreateUserTask(delegate, eggMode).execute();
    }

    /**
     * 指定したUUIDを使ってユーザーを作成する。
     * 
     * @param uuid ユーザを作成するためのUUID
     * @param delegate ユーザ作成の結果を受け取るデリゲートオブジェクト
     */
    public static void createUserWithUuid(String uuid, CradleDelegate delegate) {
        new CreateUserWithUuidTask(delegate, uuid).execute();
    }

    /**
     * KITSにログイン中の会社IDを取得する。
     * 
     * @return KITSにログイン中の会社ID
     */
    public static String getKitsCompanyId() {
        return ConfigStore.getInstance().get(ConfigKeys.KitsCompanyId);
    }

    /**
     * KITSにログイン中のグループIDを取得する。
     * 
     * @return KITSにログイン中のグループID
     */
    public static String getKitsGroupId() {
        return CradleSupport.getKitsGroupId();
    }

    /**
     * キッズステーションのログイン状態を取得する。
     * 
     * @param delegate 処理結果を通知するデリゲートオブジェクト
     */
    public static void getKitsLoginStatus(CradleDelegate delegate) {
        new GetKitsLoginStatusTask(delegate).execute();
    }

    /**
     * ユーザの識別子(seuid)を取得する。
     * 
     * @return ユーザID
     */
    public static String getSeuid() {
        return CradleSupport.getSeuid();
    }

    /**
     * Reads the Egg user id straight from ConfigStore under EGGSEUID, unlike getSeuid, which goes
     * through CradleSupport.
     */
    public static String getSeuidForEgg() {
        return ConfigStore.getInstance().get(ConfigKeys.EGGSEUID);
    }
    
    /**
     * サブスクリプション契約のステータスを取得する。
     * 
     * @param delegate 処理結果を通知するデリゲートオブジェクト
     */
    public static void getSubscriptionStatus(CradleDelegate delegate) {
        new GetSubscriptionStatusTask(delegate).execute();
    }

    /**
     * Cradleライブラリを初期化する。ライブラリ利用を開始する前に必ず呼び出す必要がある。
     * 
     * @param baseUrl 接続先ベースURL
     * @param mode アプリケーションの動作モード
     */
    public static void initialize(String baseUrl, Mode mode) {
        // Must run before any other method here, because the tasks depend on the base URL and mode
        // stored by CradleManager.
        CradleManager.getInstance().initialize(baseUrl, mode);
    }

    /**
     * KITSにログイン済みか取得する。
     * 
     * @return ログイン済みの場合はtrue
     */
    public static boolean isKitsLogined() {
        // Login state is inferred only from the stored group id: null or an empty string counts as
        // not logged in.
        return !TextUtils.isEmpty(CradleSupport.getKitsGroupId());
    }

    /**
     * ユーザーが作成されていればtrue、 ユーザーが作成されていなければfalse
     * を返す
     * 
     * @return ユーザーが作成済みの場合はtrue
     */
    public static boolean isUserCreated() {
        return CradleSupport.isUserCreated();
    }

    /**
     * キッズステーションへログインする。
     * 
     * @param loginId ログインID
     * @param password ログインパスワード
     * @param delegate 処理結果を通知するデリゲートオブジェクト
     */
    public static void loginToKits(String loginId, String password, CradleDelegate delegate) {
        new LoginToKitsTask(delegate, loginId, password).execute();
    }

    /**
     * キッズステーションからログアウトする。
     * 
     * @param delegate 処理結果を通知するデリゲートオブジェクト
     */
    public static void logoutFromKits(CradleDelegate delegate) {
        new LogoutFromKitsTask(delegate).execute();
    }
    
    /**
     * 各アプリケーションから呼び出されたActivityResultを処理する。<br>
     *
     * @param requestCode リクエストコード
     * @param resultCode 結果コード
     * @param data リクエストのインテント
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes not found in the registry are ignored, so the host app can forward all its
        // results here without filtering them first.
        CradleSupport entry = ActivityResultRegistry.getInstance().get(requestCode);
        if (entry != null) {
            // An entry may have no handler; in that case the result is dropped silently.
            ActivityResultHandler handler = entry.getHandler();
            if (handler != null) {
                handler.onResult(data);
            }
        }
    }

    /**
     * 各アプリケーションから呼び出されたonRequestPermissionsResultを処理する。
     *
     * @param requestCode リクエストコード
     * @param permissions パーミッションリスト
     * @param grantResults パーミッション許可結果
     */
    public static void onRequestPermissionsResult(int requestCode,
            String[] permissions, int[] grantResults) {

        // The request is looked up by code, and its callback gets exactly one of onGranted or
        // onDenied. Only the first grant result is checked, so a multi-permission request counts
        // as granted when just its first permission is granted. An empty array, as after a cancel,
        // counts as denied.
        PermissionRequest request = PermissionRegistry.getInstance().get(requestCode);
        // Codes not found in the registry are ignored, as in onActivityResult.
        if (request == null) {
            return;
        }

        // 要求がキャンセルされた場合、結果の配列は空になる
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            request.getCallback().onGranted();
        } else {
            request.getCallback().onDenied();
        }
    }

    /**
     * 指定したファイル名の動画を再生する。
     * 
     * @param fileName 動画ファイル名
     * @param delegate 処理結果を通知するデリゲートオブジェクト
     */
    public static void playMovieWithFileName(String fileName, CradleDelegate delegate) {
        new PlayMovieWithFileNameTask(delegate, fileName).execute();
    }

    /** 未サポート機能 */
    public static void playMovieWithFilePath(String fileName, CradleDelegate delegate) {
        throw new RuntimeException("Cradle#playMovieWithFilePath is not unsupported");
    }

    /**
     * 購入処理を行う。
     * 
     * @param purchaseItem 購入する商品
     * @param delegate 処理結果を通知するデリゲートオブジェクト
     */
    public static void purchase(PurchaseItem purchaseItem, CradleDelegate delegate) {
        new PurchaseTask(delegate, purchaseItem).execute();
    }

    /** サブスクリプションを登録する。 */
    public static void registerSubscription(SubscriptionPlan plan, CradleDelegate delegate) {
        new RegisterSubscriptionTask(delegate, plan).execute();
    }

    /**
     * アクセスログを送信する。
     * 
     * @param delegate 処理結果を通知するデリゲートオブジェクト
     */
    public static void sendAccessLog(CradleDelegate delegate) {
        new SendAccessLogTask(delegate).execute();
    }

    /**
     * 指定されたURLに対してGETリクエストを送信する。 <br>
     * 
     * @param url リクエスト先 URL
     * @param delegate 処理結果を通知するデリゲートオブジェクト
     */
    public static void sendGetRequest(String url, CradleDelegate delegate) {
        new SendGetRequestTask(delegate, url).execute();
    }

    /**
     * Like the other senders, this starts a new task, and the outcome is reported to the delegate.
     */
    public static void sendPlayLog(PlayLog playLog, CradleDelegate delegate) {
        new SendPlayLogTask(delegate, playLog).execute();
    }

    /**
     * 指定されたURLに対してPOSTリクエストを送信する。
     * 
     * @param url リクエスト先URL
     * @param postMessage 送信するメッセージ
     * @param delegate 処理結果を通知するデリゲートオブジェクト
     */
    public static void sendPostRequest(String url, String postMessage, CradleDelegate delegate) {
        new SendPostRequestTask(delegate, url, postMessage).execute();
    }

    /**
     * CradleによるUI表示処理などで必要となるActivityを設定する。
     * 
     * @param activity ActivityのContext
     */
    public static void setActivity(Activity activity) {
        // Stored in CradleManager for later UI work, so it should be set before calling methods
        // that show screens, such as showKitsLoginDialog.
        CradleManager.getInstance().setActivity(activity);
    }

    /**
     * キッズステーションログイン画面を表示する。
     * 
     * @param delegate 処理結果を通知するデリゲートオブジェクト
     */
    public static void showKitsLoginDialog(CradleDelegate delegate) {
        new ShowKitsLoginDialogTask(delegate).execute();
    }

    /** サブスクリプションの登録を解除する。 */
    public static void unregisterSubscription(CradleDelegate delegate) {
        new UnregisterSubscriptionTask(delegate).execute();
    }

}
