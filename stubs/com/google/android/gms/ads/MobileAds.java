/*
 * Stand-in for the mobile ads SDK, which cannot be had here: no ad network is reached.
 * Initialising reports at once that the stand-in is ready.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        listener.onInitializationComplete(new InitializationStatus());
    }

    /**
     * No ad is requested from anywhere, so there is no device to mark for test ads.
     */
    public static void setRequestConfiguration(RequestConfiguration configuration) {
    }
}
