/*
 * Stand-in for play services' connection result; the link to the paired watch stand-in always
 * comes up.
 */
package com.google.android.gms.common;

public class ConnectionResult {

    private final boolean success;

    public ConnectionResult(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
