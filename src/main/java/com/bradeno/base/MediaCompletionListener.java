/*
 * Completion listener that resets and then releases each player when playback ends; the player
 * cannot be used after release.
 */
package com.bradeno.base;

import android.media.MediaPlayer;

final class MediaCompletionListener implements
		MediaPlayer.OnCompletionListener {
	final BRADENO activity;

	MediaCompletionListener(BRADENO activity) {
		this.activity = activity;
	}

	@Override
	public final void onCompletion(MediaPlayer mp) {
		mp.reset();
		mp.release();
	}
}
