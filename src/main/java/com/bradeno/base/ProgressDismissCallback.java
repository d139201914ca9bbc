/*
 * After a successful game-services init, schedules DismissProgressRunnable on the current SDL
 * activity's UI thread; a failed init does nothing.
 */
package com.bradeno.base;

import org.libsdl.app.SDLActivity;

import com.bradeno.base.amazongames.InitListener;

final class ProgressDismissCallback implements InitListener {
	final BRADENO activity;

	ProgressDismissCallback(BRADENO activity) {
		this.activity = activity;
	}

	@Override
	public final void onInitResult(boolean success) {
		if (success) {
			((BRADENO) SDLActivity.getContext()).runOnUiThread(new DismissProgressRunnable(this));
		}
	}
}
