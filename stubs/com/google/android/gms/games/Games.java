// Google Play services stand-in (game server, plain): the Play Games APIs that the game calls,
// under their shrunk member names. The server is kept in memory: committed snapshots, unlocked
// achievements and the best score of each leaderboard. Every call needs a connected client.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.d;
import com.google.android.gms.games.snapshot.i;
import com.google.android.gms.games.snapshot.j;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Games {
    public static final SnapshotsApi Snapshots = new SnapshotsApi();
    public static final LeaderboardsApi Leaderboards = new LeaderboardsApi();
    public static final AchievementsApi Achievements = new AchievementsApi();

    static void checkConnected(GoogleApiClient client) {
        if (!client.d()) throw new IllegalStateException("GoogleApiClient is not connected yet.");
    }

    /** The player leaves the games service, and the client with it. */
    public static void signOut(GoogleApiClient client) {
        checkConnected(client);
        client.c();
    }

    public static final class SnapshotsApi {
        private final Map<String, byte[]> committed = new HashMap<>();

        /** open: a name that was never committed opens empty. */
        public synchronized PendingResult<j> a(GoogleApiClient client, String name) {
            checkConnected(client);
            byte[] data = committed.get(name);
            // Opens a missing name every time, whereas Play Games does so only when asked to
            // create it.
            return new PendingResult<>(new j(new Status(0), new Snapshot(name, data == null ? new byte[0] : data.clone())));
        }

        /** commitAndClose */
        public synchronized PendingResult<i> a(GoogleApiClient client, Snapshot snapshot, d change) {
            checkConnected(client);
            committed.put(snapshot.name, snapshot.data.clone());
            return new PendingResult<>(new i(new Status(0)));
        }

        /** discardAndClose: what was written and not committed is dropped. */
        public synchronized void a(GoogleApiClient client, Snapshot snapshot) {
            checkConnected(client);
        }

        /** resolveConflict: the given snapshot wins, and comes back open. */
        public synchronized PendingResult<j> a(GoogleApiClient client, String conflictId, Snapshot snapshot) {
            checkConnected(client);
            committed.put(snapshot.name, snapshot.data.clone());
            return a(client, snapshot.name);
        }
    }

    public static final class LeaderboardsApi {
        public final Map<String, Long> bestScores = new LinkedHashMap<>();

        /** submitScore */
        public synchronized void a(GoogleApiClient client, String leaderboardId, long score) {
            checkConnected(client);
            // Keeps the highest score, whereas Play Games keeps the lowest on a board where
            // smaller scores are better.
            bestScores.merge(leaderboardId, score, Math::max);
        }
    }

    public static final class AchievementsApi {
        public final List<String> unlocked = new ArrayList<>();

        /** unlock */
        public synchronized void a(GoogleApiClient client, String achievementId) {
            checkConnected(client);
            if (!unlocked.contains(achievementId)) unlocked.add(achievementId);
        }

        /** getAchievementsIntent */
        public Intent a(GoogleApiClient client) {
            checkConnected(client);
            return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
        }
    }
}
