// Stand-in for the Play expansion downloader library: the client stub that a download screen binds
// to the download service with.
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Messenger;

public interface IStub {
    Messenger getMessenger();

    /** connect */
    void a(Context context);

    /** disconnect */
    void b(Context context);
}
