/*
 * Collects unlocked achievement ids and submitted scores in memory; it is Serializable, so both
 * collections can be written out and read back. Achievements are kept once each, in first-unlock
 * order, while scores keep every submission, repeats included. uploadTo passes each achievement
 * and then each score pair to the Games calls, and submitTo passes only the achievements to an
 * AchievementReporter.
 */
package com.bradeno.base;

import com.bradeno.base.amazongames.AchievementReporter;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import java.io.Serializable;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.LinkedHashSet;

/**
 * Achievements and scores gathered while signed out, kept until the next sign-in uploads them.
 */
public class GameProgress implements Serializable {
    private static final long serialVersionUID = 1L;

    private final LinkedHashSet<String> achievements = new LinkedHashSet<>();
    /**
     * A list rather than a map, so two scores for one leaderboard are both kept and both passed
     * on.
     */
    private final ArrayList<AbstractMap.SimpleEntry<String, Long>> scores = new ArrayList<>();

    void addAchievement(String achievementId) {
        achievements.add(achievementId);
    }

    void addScore(String leaderboardId, long value) {
        scores.add(new AbstractMap.SimpleEntry<>(leaderboardId, value));
    }

    void uploadTo(GoogleApiClient apiClient) {
        for (String achievementId : achievements) {
            Games.Achievements.a(apiClient, achievementId);
        }
        for (AbstractMap.SimpleEntry<String, Long> score : scores) {
            Games.Leaderboards.a(apiClient, score.getKey(), score.getValue());
        }
    }

    /**
     * Scores are not passed on here; the reporter takes achievements only.
     */
    void submitTo(AchievementReporter reporter) {
        for (String achievementId : achievements) {
            reporter.reportProgress(achievementId);
        }
    }
}
