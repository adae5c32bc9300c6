/*
 * Stand-in for a wearable data item ready to be put.
 */
package com.google.android.gms.wearable;

import java.util.Map;

public class PutDataRequest {

    private final String path;
    private final Map<String, Asset> assets;

    PutDataRequest(String path, Map<String, Asset> assets) {
        this.path = path;
        this.assets = assets;
    }

    public String getPath() {
        return path;
    }

    public Map<String, Asset> getAssets() {
        return assets;
    }
}
