package com.bradeno.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;

import com.bradeno.fahrenheit.Fahrenheit;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Checks the game screen's popups, the back key, a configuration change, and the helpers the
 * engine calls.
 */
@RunWith(RobolectricTestRunner.class)
public class GameScreenTest {
    @Test
    public void quitPopupQuitsOrClosesBackToTheGame() throws Exception {
        Fahrenheit game = Game.start().get();
        View popup = game.findViewById(R.id.quit_popup);
        // The quit popup appears only after the looper runs, with OK focused.
        BRADENO.showQuitPopup();
        Game.idle();
        assertEquals(View.VISIBLE, popup.getVisibility());
        assertTrue(game.findViewById(R.id.quit_button_ok).isFocused());
        game.findViewById(R.id.quit_button_ok).performClick();
        assertTrue(Game.engine().contains("nativeQuitOk"));

        game.findViewById(R.id.quit_button_cancel).performClick();
        // Cancel hides the popup, hands focus back to the game view, and tells the engine.
        assertEquals(View.GONE, popup.getVisibility());
        assertTrue(game.findViewById(R.id.sdl_layout).isFocused());
        assertTrue(Game.engine().contains("nativePopupClosed"));

        // A click on the popup's first child also closes it.
        BRADENO.showQuitPopup();
        Game.idle();
        ((android.view.ViewGroup) popup).getChildAt(0).performClick();
        assertEquals(View.GONE, popup.getVisibility());
        assertTrue(Game.engine().contains("nativePopupClosed"));
    }

    @Test
    public void gameCircleUnavailablePopupClosesOnOk() throws Exception {
        Fahrenheit game = Game.start().get();
        // This popup is shown without running the looper.
        BRADENO.showAmzGCUnavailablePopup();
        game.findViewById(R.id.gc_button_ok).performClick();
        assertEquals(View.GONE, game.findViewById(R.id.gc_unavailable_popup).getVisibility());
        assertTrue(game.findViewById(R.id.sdl_layout).isFocused());
        assertTrue(Game.engine().contains("nativePopupClosed"));
    }

    @Test
    public void turningTheDeviceKeepsTheGameRunning() throws Exception {
        ActivityController<Fahrenheit> controller = Game.start();
        Fahrenheit game = controller.get();
        Configuration turned = new Configuration(game.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Width and height swap, as on a real turn.
        turned.screenWidthDp = game.getResources().getConfiguration().screenHeightDp;
        turned.screenHeightDp = game.getResources().getConfiguration().screenWidthDp;
        // Discards earlier output so that only output from the change is checked.
        Game.engine();
        controller.configurationChange(turned);
        // The same instance means the screen was not recreated.
        assertSame(game, controller.get());
        assertFalse(Game.engine().contains("nativeExitApplication"));
    }

    @Test
    public void backKeyLeavesOnlyWhenNothingIsOpen() throws Exception {
        Fahrenheit game = Game.start().get();
        BRADENO.showQuitPopup();
        Game.idle();
        // With the quit popup open, back leaves the game running and the popup shown.
        game.onBackPressed();
        assertFalse(game.isFinishing());
        assertEquals(View.VISIBLE, game.findViewById(R.id.quit_popup).getVisibility());

        game.findViewById(R.id.quit_button_cancel).performClick();
        BRADENO.openGameServiceFragment();
        Game.idle();
        assertTrue(game.isGameServiceFragmentVisible());
        // Back closes the game-service overlay before anything else.
        game.onBackPressed();
        Game.idle();
        assertFalse(game.isGameServiceFragmentVisible());
        assertFalse(game.isFinishing());

        // With nothing open, back finishes the screen.
        game.onBackPressed();
        assertTrue(game.isFinishing());
    }

    @Test
    @Config(qualifiers = "fr")
    public void engineHelperCallsActOnTheScreen() throws Exception {
        Fahrenheit game = Game.start().get();
        BRADENO.showAmzGCUnavailablePopup();
        assertEquals(View.VISIBLE, game.findViewById(R.id.gc_unavailable_popup).getVisibility());
        assertTrue(game.findViewById(R.id.gc_button_ok).isFocused());

        // true sets FLAG_KEEP_SCREEN_ON and false clears it.
        BRADENO.SetScreenLockTimeoutEnabled(true);
        assertTrue((game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        BRADENO.SetScreenLockTimeoutEnabled(false);
        assertEquals(0, game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The URL is opened with ACTION_VIEW.
        BRADENO.launchURL("https://example.com/news");
        Intent view = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://example.com/news"), view.getData());

        // Under the "fr" qualifier, the language number is 1.
        assertEquals(1, BRADENO.getCurrentLanguage());
        assertTrue(BRADENO.HasTouchScreen());
    }

    @Test
    public void screenTrackingSendsAScreenViewHit() throws Exception {
        Game.start();
        BRADENO.BradenoAnalyticsTrackScreen("main_menu");
        BradenoApplication app = (BradenoApplication) RuntimeEnvironment.getApplication();
        // The last hit is this call's; starting the game may send others.
        Map<String, String> hit = app.tracker.hits.get(app.tracker.hits.size() - 1);
        assertEquals("main_menu", hit.get("&cd"));
        assertEquals("screenview", hit.get("&t"));
        assertEquals("UA-00000000-1", hit.get("&tid"));
    }

    @Test
    public void soundComesBackOnlyOnceTheKeyguardIsGone() throws Exception {
        ActivityController<Fahrenheit> controller = Game.start();
        Fahrenheit game = controller.get();
        KeyguardManager keyguard = (KeyguardManager) game.getSystemService(Context.KEYGUARD_SERVICE);
        // The keyguard now reports restricted input.
        shadowOf(keyguard).setinRestrictedInputMode(true);
        Game.engine();
        game.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        Game.idle();
        // Two screen-on broadcasts behind the keyguard start one worker. After 300 ms it has still
        // not turned sound on.
        game.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        Game.idle();
        Thread.sleep(300);
        Game.idle();
        assertFalse(Game.engine().contains("nativeSoundOn"));
        assertEquals(1, game.threadCount.get());

        // Once the keyguard is gone, the worker ends and sound comes on exactly once.
        shadowOf(keyguard).setinRestrictedInputMode(false);
        Game.idleUntil(() -> game.threadCount.get() == 0);
        assertEquals("nativeSoundOn\n", Game.engine().replace("\r", ""));

        // A worker waiting behind the keyguard ends once the game is paused.
        shadowOf(keyguard).setinRestrictedInputMode(true);
        game.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        Game.idle();
        controller.pause();
        Game.idleUntil(() -> game.threadCount.get() == 0);
        // Sound stays off after the keyguard goes, as no worker is left to turn it on.
        shadowOf(keyguard).setinRestrictedInputMode(false);
        Thread.sleep(300);
        Game.idle();
        assertFalse(Game.engine().contains("nativeSoundOn"));
    }
}
