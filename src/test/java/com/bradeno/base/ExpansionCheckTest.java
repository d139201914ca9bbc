package com.bradeno.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bradeno.fahrenheit.Fahrenheit;
import com.bradeno.fahrenheit.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Covers the download screen's file check, the refused licence, and the result the game reads
 * back.
 */
@RunWith(RobolectricTestRunner.class)
public class ExpansionCheckTest {
    /** The download screen as the game opens it, with the services it starts running. */
    private static DownloaderActivity downloader(Application app) throws Exception {
        ActivityController<DownloaderActivity> controller = Robolectric.buildActivity(DownloaderActivity.class).create();
        if (Launcher.startServices(app).isEmpty()) {
            // Binding without BIND_AUTO_CREATE reaches no service that nothing started.
            shadowOf(app).declareComponentUnbindable(new ComponentName(app, DownloaderService.class));
        }
        controller.start().resume().visible();
        // Runs what the screen posted on start, so the first status is shown.
        Game.idle();
        return controller.get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void downloadScreenShowsTheRefusedLicence() throws Exception {
        Application app = Game.install();
        DownloaderActivity screen = downloader(app);
        // Before and after the click, the refused licence shows with the resume button. The pause
        // text lasts only until the looper runs.
        assertEquals(app.getString(R.string.state_failed_unlicensed), text(screen, R.id.statusText));
        assertEquals(app.getString(R.string.text_button_resume), text(screen, R.id.pauseButton));
        screen.findViewById(R.id.pauseButton).performClick();
        assertEquals(app.getString(R.string.text_button_pause), text(screen, R.id.pauseButton));
        Game.idle();
        assertEquals(app.getString(R.string.text_button_resume), text(screen, R.id.pauseButton));
        assertEquals(app.getString(R.string.state_failed_unlicensed), text(screen, R.id.statusText));
    }

    @Test
    public void verifiedFilesLetTheGameGoOn() throws Exception {
        Fahrenheit game = Game.start().get();
        // Saved before the download screen opens, so the game's handling of the screen's result
        // can be checked against it.
        game.getSharedPreferences(BRADENO.FILE_GOOGLE_PLAY, Context.MODE_PRIVATE).edit().putBoolean(BRADENO.KEY_CONNECT_ON_START, true).commit();
        DownloaderActivity screen = downloader(game.getApplication());
        Game.idleUntil(() -> text(screen, R.id.statusText).equals(screen.getString(R.string.text_validation_complete)));
        ProgressBar progress = screen.findViewById(R.id.progressBar);
        // A passed check fills the bar to its max.
        assertEquals(progress.getMax(), progress.getProgress());
        assertEquals("100%", text(screen, R.id.progressAsPercentage));

        // After a passed check, the button stores both files' modification times and finishes with
        // RESULT_OK.
        screen.findViewById(R.id.pauseButton).performClick();
        SharedPreferences xapk = screen.getSharedPreferences(BRADENO.FILE_XAPK, Context.MODE_PRIVATE);
        // 0 is the default when nothing was stored.
        assertEquals(Game.obb(true).lastModified(), xapk.getLong(BRADENO.KEY_MAIN_OBB_FILE, 0));
        assertEquals(Game.obb(false).lastModified(), xapk.getLong(BRADENO.KEY_PATCH_OBB_FILE, 0));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());

        // RESULT_OK keeps the game running with connect-on-start set; RESULT_CANCELED finishes it.
        game.onActivityResult(BRADENO.REQUEST_CODE_DOWNLOADER, Activity.RESULT_OK, null);
        assertTrue(game.mGameHelper.connectOnStart);
        assertFalse(game.isFinishing());
        game.onActivityResult(BRADENO.REQUEST_CODE_DOWNLOADER, Activity.RESULT_CANCELED, null);
        assertTrue(game.isFinishing());
    }

    @Test
    public void wrongSizeFailsVerificationAndOkDownloadsAgain() throws Exception {
        Application app = Game.install();
        DownloaderActivity screen = downloader(app);
        // The patch is cut to 12345 bytes, then the state change reruns the check.
        Game.makeObbs(Game.MAIN_SIZE, 12345);
        screen.onDownloadStateChanged(5);
        Game.finishTasks();
        assertEquals(app.getString(R.string.text_validation_failed), text(screen, R.id.statusText));
        // Cleared so that the restart is the next started service.
        shadowOf(app).clearStartedServices();
        screen.findViewById(R.id.pauseButton).performClick();
        // OK deletes both files before starting DownloaderService again with a PendingIntent under
        // "EPI".
        assertFalse(Game.obb(true).exists());
        assertFalse(Game.obb(false).exists());
        Intent restart = shadowOf(app).getNextStartedService();
        assertEquals(DownloaderService.class.getName(), restart.getComponent().getClassName());
        assertTrue(restart.getParcelableExtra("EPI") instanceof PendingIntent);
    }

    @Test
    public void cancelStopsVerification() throws Exception {
        Application app = Game.install();
        // Full-size files make the screen start verifying, so the button reads cancel-verify.
        Game.makeObbs(Game.MAIN_SIZE, Game.PATCH_SIZE);
        DownloaderActivity screen = downloader(app);
        Button cancel = screen.findViewById(R.id.pauseButton);
        assertEquals(app.getString(R.string.text_button_cancel_verify), cancel.getText().toString());
        cancel.performClick();
        Game.finishTasks();
        // Cancel finishes the screen and leaves the verifying status in place.
        assertTrue(screen.isFinishing());
        assertEquals(app.getString(R.string.text_verifying_download), text(screen, R.id.statusText));
    }

    @Test
    public void alarmRestartsTheDownloadService() throws Exception {
        Application app = Game.install();
        // An empty intent is enough to start DownloaderService.
        new AlarmReceiver().onReceive(app, new Intent());
        assertEquals(DownloaderService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
