/*
 * Holds the process-wide server base URL and Mode, plus the host activity. The fields are volatile
 * so that task threads see values set from the host's thread, and tasks refuse to run until
 * isInitialized is true.
 */
package jp.elvevio.cradle.core;

import android.app.Activity;
import android.text.TextUtils;

import jp.elvevio.cradle.conf.Mode;

/**
 * 初期化で渡された接続先・動作モードとActivityを保持する。
 */
public final class CradleManager {

    private static final CradleManager INSTANCE = new CradleManager();

    private volatile String baseUrl;
    private volatile Mode mode;
    private volatile Activity activity;

    private CradleManager() {}

    public static CradleManager getInstance() {
        return INSTANCE;
    }

    /**
     * Nothing is validated here: an empty baseUrl or a null mode simply leaves isInitialized
     * false.
     */
    public void initialize(String baseUrl, Mode mode) {
        this.baseUrl = baseUrl;
        this.mode = mode;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    /** 空でない接続先と動作モードがあれば初期化済み。 */
    public boolean isInitialized() {
        return !TextUtils.isEmpty(baseUrl) && mode != null;
    }
}
