/*
 * Stand-in for the mobile ads SDK's ad request; the stand-in asks no network for anything.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
