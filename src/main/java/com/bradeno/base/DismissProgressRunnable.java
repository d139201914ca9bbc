/*
 * On the UI thread, hands any stored game progress to the game circle, then clears it and deletes
 * its file, so later runs do nothing.
 */
package com.bradeno.base;

final class DismissProgressRunnable implements Runnable {
	final ProgressDismissCallback owner;

	DismissProgressRunnable(ProgressDismissCallback owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		if (owner.activity.mGameProgress != null) {
			owner.activity.mGameProgress.submitTo(owner.activity.mGameCircle);
			owner.activity.mGameProgress = null;
			owner.activity.deleteFile(BRADENO.FILE_PROGRESS);
		}
	}
}
