// Google Play services stand-in (game server, plain): the result of opening a snapshot.
package com.google.android.gms.games.snapshot;

import com.google.android.gms.common.api.Status;

public final class j {
    private final Status status;
    private final Snapshot snapshot;

    public j(Status status, Snapshot snapshot) {
        this.status = status;
        this.snapshot = snapshot;
    }

    /** getStatus */
    public Status b() {
        return status;
    }

    /** getSnapshot */
    public Snapshot c() {
        return snapshot;
    }

    /** getConflictId: the in-memory server keeps one version of each snapshot, so none. */
    public String d() {
        return null;
    }
}
