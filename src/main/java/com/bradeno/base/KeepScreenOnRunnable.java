/*
 * Runnable that adds the keep-screen-on flag to the activity window when keepOn is true and clears
 * it otherwise, so the screen can sleep again.
 */
package com.bradeno.base;

import android.view.WindowManager;

final class KeepScreenOnRunnable implements Runnable {
	final boolean keepOn;
	final BRADENO activity;

	KeepScreenOnRunnable(boolean keepOn, BRADENO activity) {
		this.keepOn = keepOn;
		this.activity = activity;
	}

	@Override
	public final void run() {
		if (keepOn) {
			activity.getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			activity.getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}
}
