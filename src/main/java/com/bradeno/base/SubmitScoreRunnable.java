/*
 * Holds a leaderboard id and score so that submitScoreInternal runs later, on whatever thread this
 * runnable is posted to.
 */
package com.bradeno.base;

final class SubmitScoreRunnable implements Runnable {
	final BRADENO activity;
	final String leaderboardId;
	final long score;

	SubmitScoreRunnable(BRADENO activity, String leaderboardId, long score) {
		this.activity = activity;
		this.leaderboardId = leaderboardId;
		this.score = score;
	}

	@Override
	public final void run() {
		activity.submitScoreInternal(leaderboardId, score);
	}
}
