/*
 * Common frame for every Cradle operation. execute starts a named worker thread that checks
 * CradleManager is initialized and has an activity, checks that a user exists unless the subclass
 * opts out, and then calls the subclass's run. A non-null reply goes to onSuccess; a null one
 * means the subclass reports later, through a registered screen result or permission callback. A
 * Failure carries its specific CradleError to onError, any other exception becomes
 * UNEXPECTED_CLIENT_ERROR, and the static request helper performs the HTTP call and maps status
 * codes to failures.
 */
package jp.elvevio.cradle.core;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import jp.elvevio.cradle.conf.CradleError;
import jp.elvevio.cradle.delegate.CradleDelegate;

/**
 * Cradleの各処理の共通部分。呼び出し元とは別のスレッドで処理し、そのスレッドからデリゲートへ結果を通知する。
 */
abstract class CradleTask {

    /**
     * The value applies to both connect and read, so one request can take about 30 seconds before
     * it ends as NETWORK_ERROR.
     */
    private static final int TIMEOUT_MILLIS = 15000;

    /** 処理を中断してデリゲートへ通知するエラー */
    static final class Failure extends Exception {
        final CradleError error;

        Failure(CradleError error, String detail) {
            super(detail);
            this.error = error;
        }
    }

    final CradleDelegate delegate;

    CradleTask(CradleDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Returns at once. Each call starts a fresh thread named after the subclass, so calling it
     * twice runs the task twice.
     */
    public final void execute() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                runTask();
            }
        }, getClass().getSimpleName()).start();
    }

    private void runTask() {
        try {
            CradleManager manager = CradleManager.getInstance();
            Activity activity = manager.getActivity();
            // Both the base URL with mode and an activity are required, and the message does not
            // say which one is missing.
            if (!manager.isInitialized() || activity == null) {
                throw new Failure(CradleError.ILLEGAL_STATEMENT_ERROR, "Cradle is not initialized");
            }
            // Tasks that create users or play movies override requiresUser to skip this check.
            if (requiresUser() && !CradleSupport.isUserCreated()) {
                throw new Failure(CradleError.USER_NOT_CREATED_ERROR, "user is not created");
            }
            byte[] reply = run(activity);
            // 画面を開く処理などは後で結果を通知する
            if (reply != null) {
                delegate.onSuccess(reply);
            }
        } catch (Failure failure) {
            delegate.onError(failure.error, failure.getMessage());
        } catch (Exception e) {
            delegate.onError(CradleError.UNEXPECTED_CLIENT_ERROR, e.toString());
        }
    }

    /** ユーザ作成済みでなければならない処理か */
    boolean requiresUser() {
        return true;
    }

    /**
     * 処理の本体。
     *
     * @return デリゲートへ渡すサーバの応答。後で通知する場合は null
     */
    abstract byte[] run(Activity activity) throws Exception;

    static void requireArgument(boolean valid, String name) throws Failure {
        if (!valid) {
            throw new Failure(CradleError.ILLEGAL_ARGUMENT_ERROR, "illegal argument: " + name);
        }
    }

    static void requireText(String value, String name) throws Failure {
        requireArgument(!TextUtils.isEmpty(value), name);
    }

    /** 画面をUIスレッドで開き、その結果の受け手を登録する。 */
    static void startForResult(final Activity activity, final Intent intent,
            ActivityResultHandler handler) {
        // The code is registered before the screen is posted to the UI thread, so the handler is
        // already in place when the screen returns.
        final int requestCode = ActivityResultRegistry.getInstance().register(
                new CradleSupport(handler));
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.startActivityForResult(intent, requestCode);
            }
        });
    }

    /**
     * Cradleサーバへリクエストを送る。
     *
     * @param body 送るJSON、無ければ null
     */
    static byte[] request(String method, String path, String body) throws Failure {
        String baseUrl = CradleManager.getInstance().getBaseUrl();
        int status;
        byte[] reply;
        try {
            // Trailing slashes of the base are stripped, leading slashes of path are stripped, and
            // one slash joins them: a base ending in api/ and the path //game/save join as
            // api/game/save.
            URL url = new URL(baseUrl.replaceAll("/+$", "") + "/" + path.replaceAll("^/+", ""));
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            // Every request, user creation included, carries the stored seuid whenever one exists.
            String seuid = CradleSupport.getSeuid();
            if (!TextUtils.isEmpty(seuid)) {
                connection.setRequestProperty("X-Cradle-Seuid", seuid);
            }
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes(StandardCharsets.UTF_8));
                out.close();
            }
            status = connection.getResponseCode();
            // HttpURLConnection throws from getInputStream for status 400 and above, so those
            // bodies are read from the error stream; readAll turns a null stream into an empty
            // array.
            reply = readAll(status >= 400 ? connection.getErrorStream() : connection.getInputStream());
            connection.disconnect();
        } catch (IOException e) {
            throw new Failure(CradleError.NETWORK_ERROR, e.toString());
        }
        // The body text becomes the failure message. 5xx maps to INTERNAL_SERVER_ERROR and 4xx to
        // ILLEGAL_ARGUMENT_ERROR, while anything below 400, 3xx included, is returned as success.
        if (status >= 500) {
            throw new Failure(CradleError.INTERNAL_SERVER_ERROR, CradleUtils.decodeUtf8(reply));
        }
        if (status >= 400) {
            throw new Failure(CradleError.ILLEGAL_ARGUMENT_ERROR, CradleUtils.decodeUtf8(reply));
        }
        return reply;
    }

    /**
     * Reads until end of stream in 4 KB chunks, then closes the stream.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            in.close();
        }
        return out.toByteArray();
    }
}
