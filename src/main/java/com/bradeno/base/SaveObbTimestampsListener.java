package com.bradeno.base;

import android.content.SharedPreferences;
import android.view.View;

import java.io.File;

final class SaveObbTimestampsListener implements View.OnClickListener {
    final ValidateDownloadTask task;

    SaveObbTimestampsListener(ValidateDownloadTask task) {
        this.task = task;
    }
    
    @Override
    public final void onClick(View view) {
        // The saved timestamps let a later launch tell whether the OBB files changed since they
        // were last verified.
        final SharedPreferences.Editor editor = task.activity.getSharedPreferences("xapk", 0).edit();
        editor.putLong("main.obb.file", new File(BRADENO.MAIN_OBB_FILE).lastModified());
        editor.putLong("patch.obb.file", new File(BRADENO.PATCH_OBB_FILE).lastModified());
        editor.commit();
        // A result of -1 is Activity.RESULT_OK, so the caller treats validation as successful.
        task.activity.setResult(-1);
        task.activity.finish();
    }
}
