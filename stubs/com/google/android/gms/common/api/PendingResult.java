// Google Play services stand-in (game server, plain): the result of a call; the in-memory server
// answers at once, so awaiting it returns the result.
package com.google.android.gms.common.api;

import java.util.concurrent.TimeUnit;

public final class PendingResult<R> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    /** await */
    public R a() {
        return result;
    }

    /** await with a time limit */
    public R a(TimeUnit unit) {
        return result;
    }
}
