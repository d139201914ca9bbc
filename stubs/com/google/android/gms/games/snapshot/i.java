// Google Play services stand-in (game server, plain): the result of a snapshot commit.
package com.google.android.gms.games.snapshot;

import com.google.android.gms.common.api.Status;

public final class i {
    private final Status status;

    public i(Status status) {
        this.status = status;
    }

    /** getStatus */
    public Status b() {
        return status;
    }
}
