// Stand-in for the Play expansion downloader library: what a download screen hears from the
// download service. States: 1 idle, 2 fetching URL, 3 connecting, 4 downloading, 5 completed,
// 6-14 paused (7 by request, 8 and 9 waiting for leave to use mobile data), 15 failed because
// unlicensed, 16 failed fetching URL, 17 storage full, 18 cancelled, 19 failed.
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public interface IDownloaderClient {
    void onServiceConnected(Messenger serviceMessenger);

    void onDownloadStateChanged(int newState);

    void onDownloadProgress(DownloadProgressInfo progress);
}
