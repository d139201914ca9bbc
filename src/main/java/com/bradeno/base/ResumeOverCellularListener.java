/*
 * Sets the stub's download flags to 1, makes the same c() call PauseResumeListener makes while
 * paused, and hides the cellular prompt.
 */
package com.bradeno.base;

import android.view.View;

final class ResumeOverCellularListener implements View.OnClickListener {
    final DownloaderActivity activity;

    ResumeOverCellularListener(DownloaderActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.downloaderStub.setDownloadFlags(1);
        activity.downloaderStub.c();
        activity.cellularApprovalView.setVisibility(View.GONE);
    }
}
