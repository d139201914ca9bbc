/*
 * Runs the game's start under Robolectric in two cases. In the first, StartupActivity must start
 * Fahrenheit. The test then builds Fahrenheit from that same intent and checks three things: the
 * SDL layout has focus, the quit popup is gone, and nothing more was started. In the second,
 * Fahrenheit is built directly after the file returned by Game.obb(false) is deleted. It must then
 * start DownloaderActivity for a result, with BRADENO.REQUEST_CODE_DOWNLOADER as the request code.
 */
package com.bradeno.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.bradeno.fahrenheit.Fahrenheit;
import com.bradeno.fahrenheit.StartupActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    @Test
    public void startupShowsTheGameScreenWhenTheExpansionFilesArePresent() throws Exception {
        Application app = Game.install();
        Game.makeObbs(Game.MAIN_SIZE, Game.PATCH_SIZE);
        Robolectric.buildActivity(StartupActivity.class).setup();
        // Reading the started intent takes it off the application shadow's queue, so the later
        // null check sees only what Fahrenheit itself starts.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(Fahrenheit.class.getName(), next.getComponent().getClassName());

        // Fahrenheit is built from the captured intent, so it starts as StartupActivity asked
        // rather than with a default intent.
        Fahrenheit game = Robolectric.buildActivity(Fahrenheit.class, next).setup().get();
        assertTrue(game.findViewById(R.id.sdl_layout).isFocused());
        assertEquals(View.GONE, game.findViewById(R.id.quit_popup).getVisibility());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void theGameOpensTheDownloaderWhenAnExpansionFileIsMissing() throws Exception {
        Game.install();
        Game.makeObbs(Game.MAIN_SIZE, 0);
        Game.obb(false).delete();
        Fahrenheit game = Robolectric.buildActivity(Fahrenheit.class).setup().get();
        // The shadow of the activity is read here, not the shadow of the application, because a
        // start for a result is recorded on the activity that made it.
        ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(DownloaderActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(BRADENO.REQUEST_CODE_DOWNLOADER, started.requestCode);
    }
}
