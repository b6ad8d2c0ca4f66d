package jp.elvevio.cradle.core.b;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON文字列から {@link PlayLog} を作る。
 */
public final class a_2 {

    private a_2() {}

    /** JSONオブジェクトでなければ null。 */
    public static PlayLog a(String json) {
        try {
            return new PlayLog(new JSONObject(json));
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }
}
