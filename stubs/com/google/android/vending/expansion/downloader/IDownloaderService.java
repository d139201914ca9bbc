// Stand-in for the Play expansion downloader library: what a client asks of a download service,
// partly under the shrunk member names. Over a Messenger: 1 abort, 2 pause, 3 flags ("flags"),
// 4 continue, 5 status, 6 client messenger ("EMH"); the client hears 10 ("newState") and
// 11 ("progress").
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public interface IDownloaderService {
    /** requestPauseDownload */
    void a();

    /** Flag 1 lets the download use mobile data. */
    void setDownloadFlags(int flags);

    void onClientUpdated(Messenger clientMessenger);

    /** requestDownloadStatus */
    void b();

    /** requestContinueDownload */
    void c();

    /** requestAbortDownload */
    void d();
}
