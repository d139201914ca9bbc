/*
 * Robolectric tests of achievement and score reporting through BRADENO's static entry points,
 * checked against collections on the Games classes that each test empties first. Signed in, each
 * known unlock and score must arrive at once, nothing may be held in mGameProgress, and the
 * achievements screen must be requested. Signed out, progress must go to a file, survive a new
 * activity, then upload on sign-in and be removed. GameCircle must get stored unlocks once it is
 * set up, and its overlay's buttons must act.
 */
package com.bradeno.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.amazon.ags.api.AmazonGamesClient;
import com.bradeno.fahrenheit.Fahrenheit;
import com.google.android.gms.games.Games;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class AchievementsTest {
    private static final String ACHIEVEMENT_ID = "ACHIEVEMENT_FIRST_STEP";
    private static final String LEADERBOARD_ID = "LEADERBOARD_SCORE";

    @Before
    public void emptyServer() {
        // These collections are static, so they outlive a test and are cleared before each one.
        Games.Achievements.unlocked.clear();
        Games.Leaderboards.bestScores.clear();
    }

    @Test
    public void signedInUnlocksAndScoresReachTheServerAtOnce() throws Exception {
        BRADENO game = Game.start().get();
        Game.signIn();
        // The test expects "achievement_first_step" to arrive as ACHIEVEMENT_ID and "score" as
        // LEADERBOARD_ID.
        BRADENO.unlockAchievement("achievement_first_step");
        BRADENO.submitScore("score", 420);
        // An unknown name reaches nothing, so the count stays at 1.
        BRADENO.unlockAchievement("achievement_unknown");
        assertEquals(1, Games.Achievements.unlocked.size());
        assertTrue(Games.Achievements.unlocked.contains(ACHIEVEMENT_ID));
        assertEquals(Long.valueOf(420), Games.Leaderboards.bestScores.get(LEADERBOARD_ID));
        // Signed in, nothing is held back for later.
        assertNull(game.mGameProgress);

        BRADENO.openAchievements();
        ShadowActivity.IntentForResult achievements = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(BRADENO.REQUEST_CODE_ACHIEVEMENTS, achievements.requestCode);
        assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", achievements.intent.getAction());
    }

    @Test
    public void signedOutProgressSurvivesARestartAndUploadsOnSignIn() throws Exception {
        ActivityController<Fahrenheit> first = Game.start();
        File progress = first.get().getFileStreamPath(BRADENO.FILE_PROGRESS);
        BRADENO.unlockAchievement("achievement_unknown");
        // An unknown name alone does not create the progress file.
        assertFalse(progress.exists());
        BRADENO.unlockAchievement("achievement_first_step");
        BRADENO.submitScore("score", 77);
        assertTrue(progress.exists());
        // Signed out, nothing reaches the server; only the stored progress holds the unlock.
        assertTrue(Games.Achievements.unlocked.isEmpty());
        // The first activity is ended before a second one is built and signed in.
        first.pause().stop().destroy();

        BRADENO game = Robolectric.buildActivity(Fahrenheit.class).setup().get();
        Game.signIn();
        assertTrue(Games.Achievements.unlocked.contains(ACHIEVEMENT_ID));
        assertEquals(Long.valueOf(77), Games.Leaderboards.bestScores.get(LEADERBOARD_ID));
        // After the upload, neither the file nor any progress in memory is left.
        assertFalse(progress.exists());
        assertNull(game.mGameProgress);
    }

    @Test
    public void gameCircleReportsStoredAchievementsOnceReady() throws Exception {
        Fahrenheit game = Game.start().get();
        BRADENO.unlockAchievement("achievement_first_step");
        game.setupAmazonAchievements();
        // GameCircle takes the stored unlock as 100 percent progress, and the progress file is
        // gone afterwards.
        assertEquals(Float.valueOf(100f), AmazonGamesClient.getInstance().getAchievementsClient().progress.get(ACHIEVEMENT_ID));
        assertFalse(game.getFileStreamPath(BRADENO.FILE_PROGRESS).exists());

        Game.signIn();
        game.AddGameCircleFragment();
        Game.idle();
        Game.engine();
        game.findViewById(R.id.GameCircleAchievementsButton).performClick();
        assertEquals(BRADENO.REQUEST_CODE_ACHIEVEMENTS, shadowOf(game).getNextStartedActivityForResult().requestCode);
        game.findViewById(R.id.GameCircleDismissButton).performClick();
        // Dismiss must tell the engine with nativePopupClosed.
        assertTrue(Game.engine().contains("nativePopupClosed"));
    }
}
