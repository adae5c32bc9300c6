/*
 * Checks in-app purchase handling across the settings, purchases and interval editor screens. By
 * default the tests use whatever billing client PurchaseHelper already holds, under which clicking
 * buy changes nothing. store replaces that client by reflection with PaidStore, a BillingClient
 * subclass that answers every call synchronously with fixed results. Those results flow through
 * PurchaseHelper into Prefs, and the screens read Prefs to label buy buttons and unlock font
 * colours and extra sounds. store must run before the purchases screen is built so that its first
 * query reaches the replaced client.
 */
package com.belveno.gymboss.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.belveno.gymboss.R;
import com.belveno.gymboss.RoboTest;
import com.belveno.gymboss.TestSupport;
import com.belveno.gymboss.app.App;
import com.belveno.gymboss.utils.Prefs;
import com.belveno.gymboss.utils.billing.PurchaseHelper;
import com.belveno.gymboss.views.ColorsRadioGroup;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;

public class PurchasesTest extends RoboTest {

    /**
     * Taken once per test instance; the assertions read purchase flags from it after the screens
     * act.
     */
    private final Prefs prefs = App.getPrefs();

    @Test
    public void theStandInStoreLeavesTheUserUnpaid() {
        SettingsActivity_ settings = Robolectric.buildActivity(SettingsActivity_.class).setup().get();
        // The additional features entry opens the purchases screen.
        settings.findViewById(R.id.addtionalFeatures).performClick();
        assertStarted(settings, PurchasesActivity_.class);

        EditIntervalActivity_ editor = Robolectric.buildActivity(EditIntervalActivity_.class).setup().get();
        editor.findViewById(R.id.advancedColorsBtn).performClick();
        // The advanced colours button prompts first; confirming leads to the purchases screen.
        TestSupport.press(DialogInterface.BUTTON_POSITIVE);
        assertStarted(editor, PurchasesActivity_.class);

        PurchasesActivity_ purchases = Robolectric.buildActivity(PurchasesActivity_.class).setup().get();
        TextView pack = purchases.findViewById(R.id.packBtn);
        // Unowned items are labelled with a "Buy:" prefix.
        assertEquals("Buy: Colours and sounds pack", pack.getText().toString());
        assertEquals("Buy: Remove ads", ((TextView) purchases.findViewById(R.id.removeAdsBtn)).getText().toString());
        assertEquals("Buy: Yearly subscription", ((TextView) purchases.findViewById(R.id.subscriptionBtn)).getText().toString());

        pack.performClick();
        purchases.findViewById(R.id.subscriptionBtn).performClick();

        // Clicking buy leaves every flag unset and the pack button enabled.
        assertFalse(prefs.isSoundsColorsPackPurchased());
        assertFalse(prefs.isYearlySubscriptionPurchased());
        assertTrue(pack.isEnabled());
    }

    @Test
    public void aPaidPackUnlocksFontColoursAndSounds() throws Exception {
        PaidStore paid = new PaidStore();
        // The replacement has to be in place before the activity is built, because its setup
        // queries the client.
        store(paid);

        PurchasesActivity_ purchases = Robolectric.buildActivity(PurchasesActivity_.class).setup().get();
        // queryPurchasesAsync reports the pack as owned, so setup alone sets the flag.
        assertTrue(prefs.isSoundsColorsPackPurchased());
        assertFalse(prefs.isRemoveAdsPurchased());
        TextView pack = purchases.findViewById(R.id.packBtn);
        assertEquals("Owned: Colours and sounds pack", pack.getText().toString());
        // An owned item is labelled "Owned:" and its button disabled.
        assertFalse(pack.isEnabled());

        purchases.findViewById(R.id.removeAdsBtn).performClick();
        // The click runs launchBillingFlow, which pushes a remove-ads purchase straight into
        // onPurchasesUpdated, so the flag is already set when the click returns.
        assertTrue(prefs.isRemoveAdsPurchased());
        // The acknowledged token is "token-" plus the SKU, as built by purchase.
        assertEquals("token-remove_ads", paid.acknowledged);

        EditIntervalActivity_ editor = Robolectric.buildActivity(EditIntervalActivity_.class).setup().get();
        // With the pack owned, the editor shows the font colour choices.
        assertEquals(View.VISIBLE, editor.findViewById(R.id.fontColorsLayout).getVisibility());
        assertEquals(3, ((ColorsRadioGroup) editor.findViewById(R.id.fontColorsGroup)).getChildCount());
        // None, two stock sounds, then the two purchased ones.
        assertEquals(5, ((Spinner) editor.findViewById(R.id.soundSpinner)).getAdapter().getCount());
    }

    private static void assertStarted(Activity from, Class<?> screen) {
        // Reads the next started intent from the shadow and compares class names; reading it
        // consumes that intent.
        assertEquals(screen.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Overwrites the private billingClient field on the PurchaseHelper singleton; if the field
     * name does not match, getDeclaredField throws and the test fails.
     */
    private static void store(BillingClient client) throws Exception {
        Field field = PurchaseHelper.class.getDeclaredField("billingClient");
        field.setAccessible(true);
        field.set(PurchaseHelper.getInstance(), client);
    }

    /** A store where the user owns the pack, and where a purchase flow buys remove ads. */
    private static class PaidStore extends BillingClient {
        /**
         * Last purchase token passed to acknowledgePurchase; null until one arrives.
         */
        String acknowledged;

        @Override
        public boolean isReady() {
            // Always reports ready, and startConnection below does nothing, so no connection
            // callback ever fires.
            return true;
        }

        @Override
        public void startConnection(BillingClientStateListener listener) {
        }

        @Override
        public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
            try {
                // The token is read from the params' private purchaseToken field by reflection;
                // any reflection failure becomes an AssertionError.
                Field token = AcknowledgePurchaseParams.class.getDeclaredField("purchaseToken");
                token.setAccessible(true);
                acknowledged = (String) token.get(params);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
            // The listener is called on the caller's thread before this method returns.
            listener.onAcknowledgePurchaseResponse(ok());
        }

        @Override
        public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) {
            // Only the in-app query returns a purchase, the pack; any other type returns an empty
            // list.
            List<Purchase> owned = skuType.equals(SkuType.INAPP)
                    ? Collections.singletonList(purchase(PurchaseHelper.SKU_COLOR_AND_SOUNDS_PACK))
                    : Collections.<Purchase>emptyList();
            listener.onQueryPurchasesResponse(ok(), owned);
        }

        @Override
        public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
            try {
                // Answers with one SkuDetails, built from JSON holding only the productId of the
                // first requested SKU; any further SKUs in the request are ignored.
                listener.onSkuDetailsResponse(ok(), Collections.singletonList(
                        new com.android.billingclient.api.SkuDetails("{\"productId\":\"" + params.getSkusList().get(0) + "\"}")));
            } catch (org.json.JSONException e) {
                throw new AssertionError(e);
            }
        }

        @Override
        public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
            // Ignores which product was requested and always reports a remove-ads purchase,
            // passing it synchronously to the helper's update callback.
            PurchaseHelper.getInstance().onPurchasesUpdated(ok(), Collections.singletonList(purchase(PurchaseHelper.SKU_REMOVE_ADS)));
            return ok();
        }

        private static Purchase purchase(String sku) {
            try {
                // Tokens are "token-" plus the SKU, which is what acknowledged is compared
                // against; a JSON error becomes an AssertionError.
                return new Purchase("{\"productId\":\"" + sku + "\",\"purchaseState\":0,\"purchaseToken\":\"token-" + sku + "\"}", "");
            } catch (org.json.JSONException e) {
                throw new AssertionError(e);
            }
        }

        private static BillingResult ok() {
            // Every fixed answer uses this OK result.
            return BillingResult.newBuilder().setResponseCode(BillingResponseCode.OK).build();
        }
    }
}
