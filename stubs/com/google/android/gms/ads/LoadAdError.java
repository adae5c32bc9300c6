/*
 * Stand-in for the mobile ads SDK's load error. The stand-in banner always loads, so none is made.
 */
package com.google.android.gms.ads;

public class LoadAdError {
}
