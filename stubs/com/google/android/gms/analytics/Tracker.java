/*
 * Stand-in for the analytics SDK's tracker: it logs each hit it is sent, with the screen set last.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends nothing over the network, unlike the SDK: send only logs the hit; enable settings are
 * merely stored.
 */
public class Tracker {

    private static final String TAG = "Analytics";

    private final String trackingId;
    private final Map<String, String> fields = new HashMap<>();

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void enableExceptionReporting(boolean enabled) {
        fields.put("exceptionReporting", String.valueOf(enabled));
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        fields.put("advertisingIdCollection", String.valueOf(enabled));
    }

    public void enableAutoActivityTracking(boolean enabled) {
        fields.put("autoActivityTracking", String.valueOf(enabled));
    }

    public void setScreenName(String screenName) {
        fields.put("screenName", screenName);
    }

    public void send(Map<String, String> hit) {
        Log.i(TAG, trackingId + " " + hit + " screen=" + fields.get("screenName"));
    }
}
