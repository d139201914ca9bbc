/*
 * Starts, for a result tagged REQUEST_CODE_ACHIEVEMENTS, the intent that Games.Achievements.a
 * builds from the helper's API client.
 */
package com.bradeno.base;

import com.google.android.gms.games.Games;

final class LaunchGamesRunnable implements Runnable {
	final BRADENO activity;

	LaunchGamesRunnable(BRADENO activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.startActivityForResult(Games.Achievements.a(activity.mGameHelper
				.getApiClient()), BRADENO.REQUEST_CODE_ACHIEVEMENTS);
	}
}
