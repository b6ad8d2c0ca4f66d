/*
 * Turns JSON text into a PlayLog, returning null for text that is not a JSON object, null text
 * included.
 */
package jp.elvevio.cradle.core.b;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON文字列から {@link PlayLog} を作る。
 */
public final class PlayLogParser {

    private PlayLogParser() {}

    /** JSONオブジェクトでなければ null。 */
    public static PlayLog parse(String json) {
        try {
            return new PlayLog(new JSONObject(json));
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }
}
