package com.bradeno.base;

import com.google.android.gms.games.c_2;

final class LaunchGamesRunnable implements Runnable {
	final BRADENO activity;

	LaunchGamesRunnable(BRADENO activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.startActivityForResult(c_2.g.a(activity.mGameHelper
				.getApiClient()), 2);
	}
}
