/*
 * Posts a purchase item's JSON to the purchases endpoint and hands the raw reply to the delegate;
 * a stored user is required.
 */
package jp.elvevio.cradle.core;

import android.app.Activity;

import jp.elvevio.cradle.core.b.PurchaseItem;
import jp.elvevio.cradle.delegate.CradleDelegate;

/**
 * ストアで購入した商品をサーバへ登録する。
 */
class PurchaseTask extends CradleTask {

    private final PurchaseItem purchaseItem;

    PurchaseTask(CradleDelegate delegate, PurchaseItem purchaseItem) {
        super(delegate);
        this.purchaseItem = purchaseItem;
    }

    @Override
    byte[] run(Activity activity) throws Exception {
        // A null item fails as ILLEGAL_ARGUMENT_ERROR naming purchaseData.
        requireArgument(purchaseItem != null, "purchaseData");
        return request("POST", "purchases", purchaseItem.toJson().toString());
    }
}
