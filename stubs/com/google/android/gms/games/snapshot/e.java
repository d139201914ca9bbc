// Google Play services stand-in (game server, plain): the builder of a snapshot metadata change.
package com.google.android.gms.games.snapshot;

public final class e {
    private String description;
    private long playedTimeMillis;

    /** setDescription */
    public e a(String description) {
        this.description = description;
        return this;
    }

    /** setPlayedTimeMillis */
    public e a(long playedTimeMillis) {
        this.playedTimeMillis = playedTimeMillis;
        return this;
    }

    /** build */
    public d a() {
        return new d(description, playedTimeMillis);
    }
}
