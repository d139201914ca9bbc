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
			View decorView = activity.findViewById(
					BradenoApplication.resourceLookup
					.getResourceId("id", "quit_popup"));
			decorView.setVisibility(View.VISIBLE);
			decorView.post(new QuitPopupLayoutRunnable(this, decorView));
		} catch (Exception e) {

		}
	}
}
