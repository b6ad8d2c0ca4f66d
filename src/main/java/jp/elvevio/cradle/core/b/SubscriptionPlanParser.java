/*
 * Parses raw SKU detail JSON into a SubscriptionPlan. Only productId is required; price and
 * subscriptionPeriod fall back to empty strings.
 */
package jp.elvevio.cradle.core.b;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SKU詳細から {@link SubscriptionPlan} を作る。
 */
public final class SubscriptionPlanParser {

    private SubscriptionPlanParser() {}

    /** JSONオブジェクトでないか productId が無ければ null。 */
    public static SubscriptionPlan parse(String rawSkuDetails) {
        try {
            JSONObject json = new JSONObject(rawSkuDetails);
            // Only these three keys are read; any other key in the SKU detail, such as type, is
            // dropped.
            return new SubscriptionPlan(json.getString("productId"), json.optString("price"),
                    json.optString("subscriptionPeriod"));
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }
}
