/*
 * Stand-in for a message from the watch; its path carries the meaning.
 */
package com.google.android.gms.wearable;

public interface MessageEvent {
    String getPath();
}
