/*
 * Calls c() on the stub when paused and a() otherwise, then flips the paused flag and button label
 * through updatePauseButton.
 */
package com.bradeno.base;

import android.view.View;

final class PauseResumeListener implements View.OnClickListener {
    final DownloaderActivity activity;

    PauseResumeListener(DownloaderActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onClick(View v) {
        if (activity.paused) {
            activity.downloaderStub.c();
        } else {
            activity.downloaderStub.a();
        }
        activity.updatePauseButton(!activity.paused);
    }
}
