/*
 * Marks the task's activity as destroyed, the same flag onDestroy sets, but does not finish the
 * activity.
 */
package com.bradeno.base;

import android.view.View;

final class CancelClickListener implements View.OnClickListener {
    final ValidateDownloadTask task;

    CancelClickListener(ValidateDownloadTask task) {
        this.task = task;
    }
    
    @Override
    public final void onClick(View view) {
        task.activity.destroyed = true;
    }
}
