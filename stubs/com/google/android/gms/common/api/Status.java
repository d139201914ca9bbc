// Google Play services stand-in (game server, plain): the status of a call.
package com.google.android.gms.common.api;

public final class Status {
    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    /** isSuccess */
    public boolean e() {
        // Only 0 counts as success here; Play services also counts negative codes as success.
        return statusCode == 0;
    }

    /** getStatusCode */
    public int f() {
        return statusCode;
    }

    @Override
    public String toString() {
        return "Status{statusCode=" + statusCode + "}";
    }
}
