// Google Play services stand-in (game server, plain): the shrunk twin of Games.
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;

public final class c_2 {
    /** the achievements API */
    public static final Games.AchievementsApi g = Games.Achievements;

    /** signOut: the player leaves the games service, and the client with it. */
    public static void b(GoogleApiClient client) {
        Games.checkConnected(client);
        client.c();
    }
}
