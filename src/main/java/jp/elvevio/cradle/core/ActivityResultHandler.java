/*
 * Callback through which a screen opened by a task hands back its result Intent.
 */
package jp.elvevio.cradle.core;

import android.content.Intent;

/**
 * Cradleが開いた画面の結果を受け取る。
 */
public interface ActivityResultHandler {
    void onResult(Intent data);
}
