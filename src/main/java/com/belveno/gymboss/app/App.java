/*
 * Application subclass that, on creation, stores itself in a static field, creates the wear sync
 * manager, sets up analytics and ads, and counts one more usage in the preferences. The static
 * accessors getPrefs and getWearSyncManager read through that static instance, so they only work
 * after onCreate has run. updatePurchases turns product ids found in purchases into purchased
 * flags in the preferences.
 */
package com.belveno.gymboss.app;

import android.util.Log;

import com.android.billingclient.api.Purchase;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.belveno.gymboss.R;
import com.belveno.gymboss.shared.app.SharedApp;
import com.belveno.gymboss.utils.Prefs;
import com.belveno.gymboss.utils.Prefs_;
import com.belveno.gymboss.utils.WearSyncManager;

import java.util.List;

public class App extends SharedApp {

    public static App instance;
    private WearSyncManager wearSyncManager;
    /**
     * 30 * 60 = 1800 seconds, so queued analytics hits are sent every 30 minutes.
     */
    public static final int ANALYTICS_DEF_DISPATCH_PERIOD = 30 * 60;
    public GoogleAnalytics analytics;
    public Tracker tracker;

    @Override
    public void onCreate() {
        super.onCreate();
        // Must be set before the last step of onCreate, because incrementNumberOfUsages is reached
        // through getPrefs, which reads instance.
        instance = this;
        wearSyncManager = new WearSyncManager(getApplicationContext());
        initAnalytics();
        MobileAds.initialize(this, initializationStatus -> {
            Log.d("App", "Ads initialized "+initializationStatus.toString());
        });
        App.getPrefs().incrementNumberOfUsages();
    }


    public static Prefs getPrefs() {
        return Prefs_.getInstance_(instance);
    }

    public static App getInstance() {
        return instance;
    }

    private void initAnalytics() {
        analytics = GoogleAnalytics.getInstance(this);
        analytics.setLocalDispatchPeriod(ANALYTICS_DEF_DISPATCH_PERIOD);

        // The property id comes from resources. The tracker also reports exceptions, collects the
        // advertising id and records activity views automatically.
        tracker = analytics.newTracker(getString(R.string.analytics_prop_id));
        tracker.enableExceptionReporting(true);
        tracker.enableAdvertisingIdCollection(true);
        tracker.enableAutoActivityTracking(true);
    }

    public static WearSyncManager getWearSyncManager() {
        return instance.wearSyncManager;
    }

    synchronized public Tracker getTracker() {
        return tracker;
    }

    /**
     * Stores the purchased products in the preferences.
     *
     * @param purchases
     */
    public void updatePurchases(List<Purchase> purchases) {

        // Flags are only ever set to true here, so a product missing from the list keeps its
        // earlier value and an empty list changes nothing. A purchase listing several products can
        // set several flags.
        for (Purchase purchase : purchases) {

            if (purchase.getSkus().contains("custom_workout_color_and_additional_sounds")) {
                App.getPrefs().setSoundsColorsPackPurchased(true);
            }

            if (purchase.getSkus().contains("remove_ads")) {
                App.getPrefs().setRemoveAdsPurchased(true);
            }

            if (purchase.getSkus().contains("yearly_subscription")) {
                App.getPrefs().setYearlySubscriptionPurchased(true);
            }
        }
    }
}
