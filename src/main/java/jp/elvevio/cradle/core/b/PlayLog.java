/*
 * Wraps a JSON object that toJson returns as the same unchanged instance; only this package can
 * build one.
 */
package jp.elvevio.cradle.core.b;

import org.json.JSONObject;

/**
 * プレイログ。ゲームが渡したJSONオブジェクトをそのまま送る。
 */
public class PlayLog {

    private final JSONObject json;

    PlayLog(JSONObject json) {
        this.json = json;
    }

    public JSONObject toJson() {
        return json;
    }
}
