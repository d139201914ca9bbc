/*
 * Plays the click sound, shows the unavailable popup and focuses its OK button at once; unlike the
 * quit popup, exceptions here are not caught.
 */
package com.bradeno.base;

import android.view.View;

final class ShowUnavailablePopupRunnable implements Runnable {
	final BRADENO activity;

	ShowUnavailablePopupRunnable(BRADENO activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.playGuiClick();
		activity.findViewById(
				activity.ProxyID("id", "gc_unavailable_popup"))
				.setVisibility(View.VISIBLE);
		activity.findViewById(
				activity.ProxyID("id", "gc_button_ok"))
				.requestFocusFromTouch();
	}
}
