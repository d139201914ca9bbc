/*
 * Signs out of game services. When apiClient.d() returns true, it calls the Plus method for
 * request bit 2 and Games.signOut for bit 1, clears both helper flags and calls apiClient.c(). In
 * every case it then saves connect-on-start as false, calls nativeSignOut and resets the signed-in
 * flag and input focus.
 */
package com.bradeno.base;

import android.app.Activity;
import android.content.SharedPreferences;

import com.google.android.gms.games.Games;

final class SignOutRunnable implements Runnable {
	final BRADENO activity;

	SignOutRunnable(BRADENO activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		GameHelper gameHelper = activity.mGameHelper;
		if (!gameHelper.apiClient.d()) {
			gameHelper.logDebug("signOut: was already disconnected, ignoring.");
		} else {
			// bit 2 marks the Plus client, bit 1 the Games client
			if ((gameHelper.requestedClients & 2) != 0) {
				gameHelper.logDebug("Clearing default account on PlusClient.");
				com.google.android.gms.plus.d.h.a(gameHelper.apiClient);
			}
			if ((gameHelper.requestedClients & 1) != 0) {
				gameHelper.logDebug("Signing out from the Google API Client.");
				Games.signOut(gameHelper.apiClient);
			}
			gameHelper.logDebug("Disconnecting client.");
			gameHelper.connectOnStart = false;
			gameHelper.connecting = false;
			gameHelper.apiClient.c();
		}
		// The preference is written on both paths, so the false value is saved even when the
		// helper was already signed out.
		SharedPreferences.Editor editor = 
				activity.getSharedPreferences(
				BRADENO.FILE_GOOGLE_PLAY, Activity.MODE_PRIVATE)
				.edit();
		editor.putBoolean(BRADENO.KEY_CONNECT_ON_START, false);
		editor.commit();
		activity.nativeSignOut();
		BRADENO.isGpsSignedIn = false;
		activity.resolveInputFocus(true);
	}
}
