// Google Play services stand-in (game server, plain): a change of snapshot metadata.
package com.google.android.gms.games.snapshot;

public final class d {
    final String description;
    final long playedTimeMillis;

    d(String description, long playedTimeMillis) {
        this.description = description;
        this.playedTimeMillis = playedTimeMillis;
    }
}
