/*
 * Conversion helpers shared by the bridges that turn null or unparsable input into empty values
 * instead of throwing, plus a way to post work to the main thread.
 */
package jp.elvevio.cradle.core;

import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ブリッジ共通の変換処理。
 */
public final class CradleUtils {

    private CradleUtils() {}

    /** メインスレッドで実行する。 */
    public static void runOnMainThread(Runnable runnable) {
        // The runnable is always posted, even when called on the main thread, so it runs later and
        // never inline.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** UTF-8 のバイト列を文字列にする。 */
    public static String decodeUtf8(byte[] bytes) {
        return bytes == null ? "" : new String(bytes, StandardCharsets.UTF_8);
    }

    /** null を空文字にする。 */
    public static String nullToEmpty(String text) {
        return text == null ? "" : text;
    }

    /** JSONオブジェクトとして読む。読めなければ空のオブジェクト。 */
    public static JSONObject parseJsonObject(String text) {
        try {
            return new JSONObject(text);
        } catch (JSONException | NullPointerException e) {
            return new JSONObject();
        }
    }

    /** キーの文字列。無ければ空文字。 */
    public static String getString(JSONObject json, String key) {
        return json.optString(key, "");
    }

    /** キーの真偽値。無ければ false。 */
    public static boolean getBoolean(JSONObject json, String key) {
        // optBoolean also accepts the strings true and false, case-insensitively; any other value
        // gives false.
        return json.optBoolean(key, false);
    }
}
