/*
 * Posts a subscription plan's JSON to the subscription endpoint and returns the reply; a stored
 * user is required.
 */
package jp.elvevio.cradle.core;

import android.app.Activity;

import jp.elvevio.cradle.core.b.SubscriptionPlan;
import jp.elvevio.cradle.delegate.CradleDelegate;

/**
 * サブスクリプションを登録する。
 */
class RegisterSubscriptionTask extends CradleTask {

    private final SubscriptionPlan plan;

    RegisterSubscriptionTask(CradleDelegate delegate, SubscriptionPlan plan) {
        super(delegate);
        this.plan = plan;
    }

    @Override
    byte[] run(Activity activity) throws Exception {
        // A null plan fails as ILLEGAL_ARGUMENT_ERROR naming skuDetails.
        requireArgument(plan != null, "skuDetails");
        return request("POST", "subscription", plan.toJson().toString());
    }
}
