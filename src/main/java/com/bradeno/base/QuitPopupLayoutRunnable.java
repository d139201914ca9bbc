/*
 * Posted once the quit popup is visible: lays out the popup view again, then gives touch focus to
 * its OK button, found through ProxyID.
 */
package com.bradeno.base;

import android.view.View;

final class QuitPopupLayoutRunnable implements Runnable {
	final ShowQuitPopupRunnable parent;
	final View view;

	QuitPopupLayoutRunnable(ShowQuitPopupRunnable parent, View view) {
		this.parent = parent;
		this.view = view;
	}

	@Override
	public final void run() {
		view.requestLayout();
		parent.activity.findViewById(
				parent.activity.ProxyID("id", "quit_button_ok"))
				.requestFocusFromTouch();
	}
}
