/*
 * Plays the click sound and shows the quit popup. Focusing its OK button is posted to run later on
 * the UI thread's queue. Any exception from the lookup is swallowed.
 */
package com.bradeno.base;

import android.view.View;

final class ShowQuitPopupRunnable implements Runnable {
	final BRADENO activity;

	ShowQuitPopupRunnable(BRADENO activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.playGuiClick();
		try {
			View quitPopup = activity.findViewById(
					BradenoApplication.resourceLookup
					.getResourceId("id", "quit_popup"));
			quitPopup.setVisibility(View.VISIBLE);
			quitPopup.post(new QuitPopupLayoutRunnable(this, quitPopup));
		} catch (Exception e) {

		}
	}
}
