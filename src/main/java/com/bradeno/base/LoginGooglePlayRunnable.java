/*
 * Starts a sign-in that the user asked for. When d() is true, it reports success at once; while a
 * connection is under way, it does nothing; otherwise it marks the sign-in user-initiated, so a
 * resolvable failure shows its resolution.
 */
package com.bradeno.base;

final class LoginGooglePlayRunnable implements Runnable {
	final BRADENO activity;

	LoginGooglePlayRunnable(BRADENO activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		GameHelper gameHelper = activity.mGameHelper;
		// Cleared on every run, even one that ends early.
		gameHelper.signInCancelled = false;
		if (gameHelper.apiClient.d()) {
			gameHelper.logDebug("beginUserInitiatedSignIn: already signed in.");
			gameHelper.notifyListener(true);
		} else if (gameHelper.connecting) {
			gameHelper.logDebug("beginUserInitiatedSignIn: a connection is already under way.");
		} else {
			gameHelper.logDebug("Starting USER-INITIATED sign-in flow.");
			gameHelper.connectOnStart = true;
			gameHelper.userInitiatedSignIn = true;
			gameHelper.connect();
		}
	}
}
