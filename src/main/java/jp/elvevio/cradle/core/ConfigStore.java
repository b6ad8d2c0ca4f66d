/*
 * Reads, writes and removes string settings in one private SharedPreferences file, keyed by the
 * ConfigKeys name and reached through the activity held by CradleManager. With no activity set,
 * every read returns null and every write or removal is dropped.
 */
package jp.elvevio.cradle.core;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import jp.elvevio.cradle.conf.ConfigKeys;

/**
 * ユーザやKITSログインの情報をアプリのSharedPreferencesに保存する。
 * Activityが設定されていなければ何も保存しない。
 */
public final class ConfigStore {

    private static final ConfigStore INSTANCE = new ConfigStore();
    private static final String PREFERENCE_NAME = "jp.elvevio.cradle";

    private ConfigStore() {}

    public static ConfigStore getInstance() {
        return INSTANCE;
    }

    /**
     * The activity is looked up on each call rather than cached, so a later setActivity takes
     * effect at once.
     */
    private SharedPreferences preferences() {
        Activity activity = CradleManager.getInstance().getActivity();
        if (activity == null) {
            return null;
        }
        return activity.getApplicationContext().getSharedPreferences(PREFERENCE_NAME,
                Context.MODE_PRIVATE);
    }

    public String get(ConfigKeys key) {
        SharedPreferences preferences = preferences();
        // A missing key also yields null, the same result as having no activity.
        return preferences == null ? null : preferences.getString(key.name(), null);
    }

    public void put(ConfigKeys key, String value) {
        SharedPreferences preferences = preferences();
        if (preferences != null) {
            // commit() writes synchronously before returning, so a later get in the same task
            // already sees the value.
            preferences.edit().putString(key.name(), value).commit();
        }
    }

    public void clear(ConfigKeys key) {
        SharedPreferences preferences = preferences();
        if (preferences != null) {
            preferences.edit().remove(key.name()).commit();
        }
    }
}
