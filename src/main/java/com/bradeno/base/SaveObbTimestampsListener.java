/*
 * Records the modification times of the main and patch files in the private preferences named
 * BRADENO.FILE_XAPK, then finishes the activity with RESULT_OK. A missing file is stored as 0,
 * because File.lastModified returns 0 for it.
 */
package com.bradeno.base;

import android.app.Activity;
import android.content.Context;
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
        final SharedPreferences.Editor editor = task.activity.getSharedPreferences(BRADENO.FILE_XAPK, Context.MODE_PRIVATE).edit();
        editor.putLong(BRADENO.KEY_MAIN_OBB_FILE, new File(BRADENO.MAIN_OBB_FILE).lastModified());
        editor.putLong(BRADENO.KEY_PATCH_OBB_FILE, new File(BRADENO.PATCH_OBB_FILE).lastModified());
        // commit writes synchronously, so both values are saved before the activity finishes.
        editor.commit();
        task.activity.setResult(Activity.RESULT_OK);
        task.activity.finish();
    }
}
