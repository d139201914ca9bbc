package com.bradeno.base;

/**
 * Moves input focus by BRADENO.loginButtonStatus once the overlay is shown.
 */
final class OpenGameServiceFragmentRunnable implements Runnable {
	final BRADENO activity;

	OpenGameServiceFragmentRunnable(BRADENO activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		// The overlay's show transaction runs first, so that focus goes to its buttons.
		activity.getFragmentManager().executePendingTransactions();
		activity.resolveInputFocus(BRADENO.loginButtonStatus);
	}
}
