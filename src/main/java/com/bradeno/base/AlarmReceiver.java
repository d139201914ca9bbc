/*
 * On each broadcast, asks the downloader library to start this app's DownloaderService if files
 * still need downloading, and passes the received intent along. DownloaderService returns this
 * class's name from g().
 */
package com.bradeno.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            com.bradeno.base.DownloaderService.startDownloadServiceIfRequired(context, intent, DownloaderService.class);
        } catch (PackageManager.NameNotFoundException e) {
            // A package name that cannot be found is only printed, so the broadcast ends without
            // starting anything.
            e.printStackTrace();
        }
    }
}
