/*
 * One shared instance answers every request on the calling thread; subscribe goes through
 * purchase, null listeners or callbacks are skipped, onPurchaseCancelled is never called and
 * release does nothing.
 */
package com.prilaren.xefx.util;

// Stand-in for the Google Play Billing wrapper of RateActivity. Play billing is not available
// here: SKU queries answer BILLING_UNAVAILABLE with no details, purchases fail, nothing is paid.

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.List;

public class PurchaseManager {
    private static final String TAG = "PurchaseManager";
    private static final String UNAVAILABLE = "Google Play billing is not available";

    private static final PurchaseManager instance = new PurchaseManager();

    public static PurchaseManager getInstance() {
        return instance;
    }

    public void querySkuDetails(String skuType, List<String> skuList, SkuDetailsResponseListener listener) {
        Log.d(TAG, "querySkuDetails " + skuType + " " + skuList + ": billing unavailable");
        BillingResult result = BillingResult.newBuilder()
                .setResponseCode(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE)
                .setDebugMessage(UNAVAILABLE)
                .build();
        if (listener != null) listener.onSkuDetailsResponse(result, null);
    }

    public void subscribe(Activity activity, String sku, PurchaseCallback callback) {
        purchase(activity, sku, callback);
    }

    public void purchase(Activity activity, String sku, PurchaseCallback callback) {
        Log.d(TAG, "purchase " + sku + ": billing unavailable");
        if (callback != null) callback.onPurchaseResult(false, UNAVAILABLE);
    }

    public void release() {
    }

    public interface PurchaseCallback {
        void onPurchaseResult(boolean purchaseSuccess, String msg);

        void onPurchaseCancelled();
    }
}
