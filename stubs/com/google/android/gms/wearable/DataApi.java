/*
 * Stand-in for the wearable data API: each data item put for the watch is logged with its path and
 * each asset in Base64.
 */
package com.google.android.gms.wearable;

import android.util.Base64;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.Map;

public class DataApi {

    public void putDataItem(GoogleApiClient client, PutDataRequest request) {
        for (Map.Entry<String, Asset> asset : request.getAssets().entrySet()) {
            Log.i("Wearable", "data item " + request.getPath() + " " + asset.getKey() + " "
                    + Base64.encodeToString(asset.getValue().getData(), Base64.NO_WRAP));
        }
    }
}
