package com.bradeno.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.bradeno.fahrenheit.Fahrenheit;
import com.google.android.gms.common.ConnectionResult;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * Covers sign-in from the overlay, the delayed failure at start, resolution results, and the
 * stored default account.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private static boolean connectOnStartSaved(Fahrenheit game) {
        // false when never saved.
        return game.getSharedPreferences(BRADENO.FILE_GOOGLE_PLAY, Context.MODE_PRIVATE).getBoolean(BRADENO.KEY_CONNECT_ON_START, false);
    }

    @Test
    public void overlayButtonsSignInAndOut() throws Exception {
        Fahrenheit game = Game.start().get();
        BRADENO.openGameServiceFragment();
        Game.idle();
        // Focus is checked after 30 ms more of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
        assertTrue(game.findViewById(R.id.LoginButton).isFocused());
        // While signed out, the achievements button is off.
        assertFalse(game.findViewById(R.id.AchievementsButton).isEnabled());

        game.findViewById(R.id.LoginButton).performClick();
        Game.idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
        // Sign-in saves connect-on-start, tells the engine, disables login, and focuses
        // achievements.
        assertTrue(game.mGameHelper.isSignedIn());
        assertTrue(connectOnStartSaved(game));
        assertTrue(Game.engine().contains("nativeSignIn"));
        assertFalse(game.findViewById(R.id.LoginButton).isEnabled());
        assertTrue(game.findViewById(R.id.AchievementsButton).isFocused());

        game.findViewById(R.id.LogoutButton).performClick();
        // Sign-out reverses each of these.
        assertFalse(game.mGameHelper.isSignedIn());
        assertFalse(connectOnStartSaved(game));
        assertTrue(Game.engine().contains("nativeSignOut"));
        assertTrue(game.findViewById(R.id.LoginButton).isEnabled());
        assertFalse(game.findViewById(R.id.CloudButton).isEnabled());

        game.findViewById(R.id.DismissButton).performClick();
        Game.idle();
        assertFalse(game.isGameServiceFragmentVisible());
        assertTrue(game.findViewById(R.id.sdl_layout).isFocused());
        BRADENO.openGameServiceFragment();
        Game.idle();
        // A click on the fragment view itself also closes the overlay.
        game.findViewById(R.id.googlePlayLoginFragment).performClick();
        Game.idle();
        assertFalse(game.isGameServiceFragmentVisible());
    }

    @Test
    public void startWithoutConnectOnStartReportsFailureAfterASecond() throws Exception {
        Game.start();
        // The failure is reported between 900 and 1100 ms after start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertFalse(Game.engine().contains("nativeSignOut"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(Game.engine().contains("nativeSignOut"));
    }

    /** A user-asked sign-in that fails starts the resolution, whose result decides the rest. */
    private static void failSignIn(Fahrenheit game) {
        GameHelper helper = game.mGameHelper;
        // Set as if the user had asked for sign-in during a connection.
        helper.userInitiatedSignIn = true;
        helper.connecting = true;
        helper.onConnectionFailed(new ConnectionResult(4, new Intent("SIGN_IN")));
        ShadowActivity.IntentForResult resolution = shadowOf(game).getNextStartedActivityForResult();
        // The resolution starts for result with request code 9001, the code passed back to
        // onActivityResult below.
        assertEquals(9001, resolution.requestCode);
        assertTrue(helper.expectingResolution);
    }

    @Test
    public void resolutionResultReconnectsCountsCancellationsOrGivesUp() throws Exception {
        Fahrenheit game = Game.start().get();
        GameHelper helper = game.mGameHelper;
        failSignIn(game);
        // RESULT_OK under 9001 connects and tells the engine.
        game.onActivityResult(9001, Activity.RESULT_OK, null);
        Game.idle();
        assertTrue(helper.isSignedIn());
        assertTrue(Game.engine().contains("nativeSignIn"));

        helper.apiClient.c();
        failSignIn(game);
        // Cancelling counts one cancellation, clears connect-on-start, and reports sign-out.
        game.onActivityResult(9001, Activity.RESULT_CANCELED, null);
        assertEquals(1, helper.getSignInCancellations());
        assertFalse(helper.connectOnStart);
        assertTrue(Game.engine().contains("nativeSignOut"));

        failSignIn(game);
        // Any other result code is kept in signInFailureReason and ends the connecting state.
        game.onActivityResult(9001, 10002, null);
        assertEquals(10002, helper.signInFailureReason.activityResultCode);
        assertFalse(helper.connecting);
        assertTrue(Game.engine().contains("nativeSignOut"));
        Game.idle();
        assertFalse(helper.isSignedIn());
    }

    @Test
    public void storedDefaultAccountIsReadBack() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences store = context.getSharedPreferences("com.google.android.gms.signin", Context.MODE_PRIVATE);
        com.google.android.gms.auth.api.signin.a.a accounts = com.google.android.gms.auth.api.signin.a.a.a(context);
        // Three cases: a default id with a JSON entry, the same entry no longer JSON, and an empty
        // default id. Only the first gives a result.
        store.edit().putString("defaultGoogleSignInAccount", "7").putString("googleSignInAccount:7", "{\"id\":\"7\"}").commit();
        assertNotNull(accounts.a());
        store.edit().putString("googleSignInAccount:7", "{not json").commit();
        assertNull(accounts.a());
        store.edit().putString("defaultGoogleSignInAccount", "").commit();
        assertNull(accounts.a());
    }
}
