/*
 * Holds the subscription fields from a SKU detail that are registered with the server, and writes
 * them out as JSON. Instances come from SubscriptionPlanParser, since the constructor is
 * package-private.
 */
package jp.elvevio.cradle.core.b;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SKU詳細のうちサーバへ登録するサブスクリプションの項目。
 */
public class SubscriptionPlan {

    private final String productId;
    private final String price;
    private final String subscriptionPeriod;

    SubscriptionPlan(String productId, String price, String subscriptionPeriod) {
        this.productId = productId;
        this.price = price;
        this.subscriptionPeriod = subscriptionPeriod;
    }

    /**
     * price stays the store's display string, not a number, so a value such as one with a currency
     * sign goes through unchanged.
     */
    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("productId", productId).put("price", price)
                .put("subscriptionPeriod", subscriptionPeriod);
    }
}
