/*
 * Holds one shared Play Billing client for the app and handles the purchase updates it reports.
 * getBillingInstance builds the client on first use, connects it if it is not ready and hands it
 * to the caller's callback. Purchase results arrive in onPurchasesUpdated, which passes the whole
 * list to App and then acknowledges each completed purchase that has not been acknowledged yet.
 */
package com.belveno.gymboss.utils.billing;

import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.belveno.gymboss.app.App;

import java.util.List;

public class PurchaseHelper implements PurchasesUpdatedListener {
    private static final String TAG = "PurchaseHelper";

    // Product SKUs
    public static final String SKU_COLOR_AND_SOUNDS_PACK = "custom_workout_color_and_additional_sounds";
    public static final String SKU_REMOVE_ADS = "remove_ads";
    public static final String SKU_YEARLY_SUBSCRIPTION = "yearly_subscription";

    /**
     * Created lazily by the first getInstance call, with no locking around creation.
     */
    private static PurchaseHelper instance;
    private BillingClient billingClient;

    public interface BillingCallback {
        void onReady(BillingClient billingClient);
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        // Errors, user cancellations and a null list leave App's purchases untouched.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
            // The whole list goes to App, pending entries included, while only PURCHASED entries
            // are acknowledged below.
            App.getInstance().updatePurchases(list);
            for (Purchase purchase : list) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    if (!purchase.isAcknowledged()) {
                        AcknowledgePurchaseParams acknowledgePurchaseParams =
                                AcknowledgePurchaseParams.newBuilder()
                                        .setPurchaseToken(purchase.getPurchaseToken())
                                        .build();
                        // The result of the acknowledgement is only logged by the listener below.
                        if (billingClient != null) billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
                    }
                }
            }
        }
    }

    /**
     * Logs the same line for every acknowledgement, whatever its response code.
     */
    AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
        @Override
        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
            Log.d(TAG, "Purchase Acknowledged.");
        }
    };

    public static PurchaseHelper getInstance() {
        if (instance == null) {
            instance = new PurchaseHelper();
        }
        return instance;
    }

    /**
     * Builds the client once, with the context of the first call and this object as the purchase
     * listener. If setup ends with anything but OK, the callback is never run, so callers must not
     * block waiting for it.
     */
    public void getBillingInstance(Context context, BillingCallback listener) {
        if (billingClient == null) {
            billingClient = BillingClient.newBuilder(context).enablePendingPurchases().setListener(this).build();
        }
        if (!billingClient.isReady()) {
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                        listener.onReady(billingClient);
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    // The connection is restarted on the next call to getBillingInstance()
                }
            });
        } else {
            // Already connected: the callback runs at once on the calling thread.
            listener.onReady(billingClient);
        }
    }
}
