// Stand-in for the Play expansion downloader library: the client stub. It binds the download
// screen to the download service and hands on what the service tells it.
package com.google.android.vending.expansion.downloader;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

/**
 * Binds the service class, hands its binder to the client as a Messenger, and turns messages 10
 * and 11 on the main looper into state and progress calls; other codes return false.
 */
public final class e implements IStub, Handler.Callback, ServiceConnection {
    private final IDownloaderClient client;
    private final Class<?> serviceClass;
    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper(), this));
    private boolean bound;

    public e(IDownloaderClient client, Class<?> serviceClass) {
        this.client = client;
        this.serviceClass = serviceClass;
    }

    @Override
    public Messenger getMessenger() {
        return messenger;
    }

    @Override
    public void a(Context context) {
        bound = context.bindService(new Intent(context, serviceClass), this, Context.BIND_DEBUG_UNBIND);
    }

    @Override
    public void b(Context context) {
        if (bound) context.unbindService(this);
        bound = false;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        client.onServiceConnected(new Messenger(service));
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }

    @Override
    public boolean handleMessage(Message message) {
        Bundle data = message.getData();
        if (message.what == 10) {
            client.onDownloadStateChanged(data.getInt("newState"));
        } else if (message.what == 11) {
            data.setClassLoader(DownloadProgressInfo.class.getClassLoader());
            client.onDownloadProgress((DownloadProgressInfo) data.getParcelable("progress"));
        } else {
            return false;
        }
        return true;
    }
}
