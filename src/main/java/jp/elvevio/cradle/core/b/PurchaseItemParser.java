/*
 * Reads a store purchase JSON string into a PurchaseItem. Only productId is required; the other
 * two fields fall back to empty strings.
 */
package jp.elvevio.cradle.core.b;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ストアの購入データから {@link PurchaseItem} を作る。
 */
public final class PurchaseItemParser {

    private PurchaseItemParser() {}

    /** JSONオブジェクトでないか productId が無ければ null。 */
    public static PurchaseItem parse(String purchaseData) {
        try {
            JSONObject json = new JSONObject(purchaseData);
            // getString throws when productId is absent, which ends in null below. optString
            // returns "" for a missing orderId or purchaseToken, so those never fail.
            return new PurchaseItem(json.getString("productId"), json.optString("orderId"),
                    json.optString("purchaseToken"));
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }
}
