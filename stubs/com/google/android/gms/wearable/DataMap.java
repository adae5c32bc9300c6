/*
 * Stand-in for the keyed content of a wearable data item; only assets are put here.
 */
package com.google.android.gms.wearable;

import java.util.LinkedHashMap;
import java.util.Map;

public class DataMap {

    final Map<String, Asset> assets = new LinkedHashMap<>();

    public void putAsset(String key, Asset value) {
        assets.put(key, value);
    }
}
