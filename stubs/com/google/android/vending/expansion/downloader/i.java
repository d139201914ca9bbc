// Stand-in for the Play expansion downloader library: asks a download service over its Messenger.
package com.google.android.vending.expansion.downloader;

import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

/**
 * Sends each request as a Message coded as the service expects, with a Bundle for arguments; a
 * RemoteException is printed, not rethrown.
 */
public final class i implements IDownloaderService {
    private final Messenger service;

    public i(Messenger service) {
        this.service = service;
    }

    private void send(int what, Bundle data) {
        Message message = Message.obtain(null, what);
        if (data != null) message.setData(data);
        try {
            service.send(message);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void a() {
        send(2, null);
    }

    @Override
    public void setDownloadFlags(int flags) {
        Bundle data = new Bundle();
        data.putInt("flags", flags);
        send(3, data);
    }

    @Override
    public void onClientUpdated(Messenger clientMessenger) {
        Bundle data = new Bundle();
        data.putParcelable("EMH", clientMessenger);
        send(6, data);
    }

    @Override
    public void b() {
        send(5, null);
    }

    @Override
    public void c() {
        send(4, null);
    }

    @Override
    public void d() {
        send(1, null);
    }
}
