/*
 * Shows each of the three products as a button, labelled owned or buy, and disables the owned
 * ones. init runs restorePurchases once per creation. It queries the store for in-app purchases,
 * then for subscriptions, clears the stored purchases, hands the combined list to
 * App.updatePurchases and redraws on the UI thread. onResume redraws from prefs every time. A buy
 * first looks up the product's details and starts the billing flow only with what that lookup
 * returns.
 */
package com.belveno.gymboss.activities;

import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetailsParams;
import com.belveno.gymboss.R;
import com.belveno.gymboss.app.App;
import com.belveno.gymboss.utils.billing.PurchaseHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lists the three products with their owned state. Opening the screen reads the owned purchases
 * back from the store into Prefs; a buy button launches the store's flow, whose answer reaches
 * PurchaseHelper.onPurchasesUpdated.
 */
public class PurchasesActivity extends BaseActivity {

    protected TextView packBtn;
    protected TextView removeAdsBtn;
    protected TextView subscriptionBtn;

    /**
     * Called by PurchasesActivity_ once the three buttons are bound, so the restore runs once per
     * creation of the screen.
     */
    protected void init() {
        restorePurchases();
    }

    @Override
    protected String getScreenName() {
        return getString(R.string.screen_name_purchases);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws on every return to the screen, such as after the store's flow closes, from
        // whatever prefs hold at that point.
        showPurchases();
    }

    protected void onPackBtnClick() {
        buy(PurchaseHelper.SKU_COLOR_AND_SOUNDS_PACK, BillingClient.SkuType.INAPP);
    }

    protected void onRemoveAdsBtnClick() {
        buy(PurchaseHelper.SKU_REMOVE_ADS, BillingClient.SkuType.INAPP);
    }

    protected void onSubscriptionBtnClick() {
        buy(PurchaseHelper.SKU_YEARLY_SUBSCRIPTION, BillingClient.SkuType.SUBS);
    }

    private void restorePurchases() {
        // The subscription query starts only inside the in-app callback, so the inner lambda has
        // both results at hand together.
        PurchaseHelper.getInstance().getBillingInstance(this, client ->
                client.queryPurchasesAsync(BillingClient.SkuType.INAPP, (inAppResult, inApp) ->
                        client.queryPurchasesAsync(BillingClient.SkuType.SUBS, (subsResult, subs) -> {
                            // Prefs are replaced only when the store answered both queries.
                            if (inAppResult.getResponseCode() != BillingClient.BillingResponseCode.OK
                                    || subsResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                                return;
                            }
                            List<Purchase> owned = new ArrayList<>(inApp);
                            owned.addAll(subs);
                            // Cleared before updatePurchases, so the stored state is rebuilt from
                            // this combined list and not merged with older entries.
                            prefs.clearPurchases();
                            App.getInstance().updatePurchases(owned);
                            // The billing callback need not arrive on the main thread, so the view
                            // update is posted to it.
                            runOnUiThread(this::showPurchases);
                        })));
    }

    private void buy(String sku, String skuType) {
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(Collections.singletonList(sku))
                .setType(skuType)
                .build();
        PurchaseHelper.getInstance().getBillingInstance(this, client ->
                client.querySkuDetailsAsync(params, (result, details) -> {
                    // A failed or empty lookup ends silently: no flow starts and the button stays
                    // as it was.
                    if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && details != null && !details.isEmpty()) {
                        // Only the first detail is used, since the query asked for exactly one
                        // sku.
                        client.launchBillingFlow(this, BillingFlowParams.newBuilder().setSkuDetails(details.get(0)).build());
                    }
                }));
    }

    private void showPurchases() {
        showProduct(packBtn, R.string.product_pack, prefs.isSoundsColorsPackPurchased());
        showProduct(removeAdsBtn, R.string.product_remove_ads, prefs.isRemoveAdsPurchased());
        showProduct(subscriptionBtn, R.string.product_subscription, prefs.isYearlySubscriptionPurchased());
    }

    private void showProduct(TextView button, int nameId, boolean owned) {
        // The chosen string takes the product's name as its format argument.
        button.setText(getString(owned ? R.string.purchase_owned : R.string.purchase_buy, getString(nameId)));
        // An owned product's button is disabled, so it can't be tapped to buy again.
        button.setEnabled(!owned);
    }
}
