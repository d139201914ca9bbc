/*
 * Deletes every expansion file listed in DownloaderActivity.obbFiles from its save location, then
 * starts the download again through startDownload. A file that is already gone is passed over
 * quietly, because File.delete just returns false.
 */
package com.bradeno.base;

import android.view.View;

import com.google.android.vending.expansion.downloader.Helpers;

import java.io.File;

final class DeleteObbFilesListener implements View.OnClickListener {
    final ValidateDownloadTask task;

    DeleteObbFilesListener(ValidateDownloadTask task) {
        this.task = task;
    }
    
    @Override
    public final void onClick(View view) {
        for(ObbFileInfo obbFile : DownloaderActivity.obbFiles)
            new File(Helpers.generateSaveFileName(task.activity, Helpers.getExpansionAPKFileName(task.activity, obbFile.isMain, obbFile.fileVersion))).delete();
        task.activity.startDownload();
    }
}
