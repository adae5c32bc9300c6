/*
 * Stand-in for a device linked through the wearable API.
 */
package com.google.android.gms.wearable;

public interface Node {
    String getId();

    boolean isNearby();
}
