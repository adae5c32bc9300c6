/*
 * Stand-in for the mobile ads SDK's initialisation status: the stand-in has no adapters to report.
 */
package com.google.android.gms.ads.initialization;

public class InitializationStatus {

    @Override
    public String toString() {
        return "ads stand-in ready";
    }
}
