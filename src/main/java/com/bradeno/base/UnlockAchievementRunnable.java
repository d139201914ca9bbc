/*
 * Puts off unlockAchievementInternal for one achievement id until this runnable runs wherever it
 * is posted.
 */
package com.bradeno.base;

final class UnlockAchievementRunnable implements Runnable {
	final BRADENO activity;
	final String achievementId;

	UnlockAchievementRunnable(BRADENO activity, String achievementId) {
		this.activity = activity;
		this.achievementId = achievementId;
	}

	@Override
	public final void run() {
		activity.unlockAchievementInternal(achievementId);
	}
}
