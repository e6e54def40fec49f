package com.nf.pay;

/**
 * The game's payment callbacks, set through the pay adapter's Init (GooglePayMgr.Init(listener)).
 * Every method has an empty default, so a game overrides only the ones it uses, e.g. either the
 * single-result or the batch-aware purchase callback.
 */
public interface PayListener {
    /**
     * The result of one purchase (mStatus 1 success, 2 failure, 100 already owned). When several
     * purchases arrive together only onPaymentReturnMoreData is called.
     */
    default void onPaymentReturnData(NFPayData payData) {
    }

    /**
     * Purchase results: (data, null) for a single result, (null, list) when several purchases
     * arrived together.
     */
    default void onPaymentReturnMoreData(NFPayData payData, NFPayList payList) {
    }

    /**
     * The catalog with the store's prices, once per product kind (list.mType 1 in-app,
     * 2 subscriptions).
     */
    default void onPaymentDataList(NFPayList payList) {
    }

    /**
     * A purchase the store still holds for the user, found when purchases are checked again at
     * start-up or by checkSubscribeState: owned subscriptions and unfinished in-app purchases.
     */
    default void onRecheckReturnData(NFPayData payData) {
    }
}
