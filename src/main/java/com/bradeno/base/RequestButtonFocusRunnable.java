/*
 * Lays out a view again, then gives touch focus to the view whose id ProxyID returns for the given
 * name.
 */
package com.bradeno.base;

import android.view.View;

final class RequestButtonFocusRunnable implements Runnable {
	final View view;
	final String id;
	final BRADENO activity;

	RequestButtonFocusRunnable(View view, String id, BRADENO activity) {
		this.view = view;
		this.id = id;
		this.activity = activity;
	}

	@Override
	public final void run() {
		view.requestLayout();
		activity.findViewById(activity.ProxyID("id", id)).requestFocusFromTouch();
	}
}
