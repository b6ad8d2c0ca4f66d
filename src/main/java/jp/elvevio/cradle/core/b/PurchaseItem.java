/*
 * Holds the three store purchase fields that are registered with the server and writes them out as
 * JSON. Instances come from PurchaseItemParser, since the constructor is package-private.
 */
package jp.elvevio.cradle.core.b;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ストアの購入データのうちサーバへ登録する項目。
 */
public class PurchaseItem {

    private final String productId;
    private final String orderId;
    private final String purchaseToken;

    PurchaseItem(String productId, String orderId, String purchaseToken) {
        this.productId = productId;
        this.orderId = orderId;
        this.purchaseToken = purchaseToken;
    }

    /**
     * The keys are the same names PurchaseItemParser reads, so parsing and then calling toJson
     * carries those three fields through unchanged.
     */
    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("productId", productId).put("orderId", orderId)
                .put("purchaseToken", purchaseToken);
    }
}
