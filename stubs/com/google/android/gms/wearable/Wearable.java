/*
 * Stand-in for the wearable API of play services, which cannot be had here, and for the paired
 * watch it reaches. Each message and data item sent to the watch is written to the log (tag
 * "Wearable"); the watch's answers come back through the listeners the app registers.
 */
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Api;

public class Wearable {

    public static final Api API = new Api("Wearable.API");
    public static final NodeApi NodeApi = new NodeApi();
    public static final MessageApi MessageApi = new MessageApi();
    public static final DataApi DataApi = new DataApi();
}
