// Stand-in for the Play expansion downloader library's download service. Before it downloads, the
// library asks the licence server whether this copy is licensed and where the expansion files
// are. The licence server is not rebuilt: its stand-in always refuses, so the service reports
// state 15 (failed, unlicensed) and downloads nothing.
package com.google.android.vending.expansion.downloader.impl;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.google.android.vending.expansion.downloader.IDownloaderService;

public abstract class DownloaderService extends Service implements IDownloaderService, Handler.Callback {
    private Messenger incomingMessenger;
    private Messenger clientMessenger;
    private int state = 1;

    /** The licence public key. */
    public abstract String e();

    /** The salt of the licence answer's store. */
    public abstract byte[] f();

    /** The receiver that the service's alarm restarts it through. */
    public abstract String g();

    /**
     * Starts the service when the expansion files still have to be found. No licence answer was
     * ever stored, so the licence check is always due: returns 1 (licence check required).
     */
    public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient, Class<?> serviceClass)
            throws PackageManager.NameNotFoundException {
        context.startService(new Intent(context, serviceClass).putExtra("EPI", notificationClient));
        return 1;
    }

    /**
     * Like the other overload, this always starts the service and returns 1. The library returns 0
     * and starts nothing once the expansion files are present.
     */
    public static int startDownloadServiceIfRequired(Context context, Intent intent, Class<?> serviceClass)
            throws PackageManager.NameNotFoundException {
        context.startService(new Intent(intent).setClass(context, serviceClass));
        return 1;
    }

    /** Licence server stand-in: it always refuses. */
    private static boolean isLicensed(String packageName, String publicKey, byte[] salt) {
        return false;
    }

    private void checkLicence() {
        setState(3);
        setState(isLicensed(getPackageName(), e(), f()) ? 2 : 15);
    }

    private void setState(int newState) {
        state = newState;
        b();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        incomingMessenger = new Messenger(new Handler(Looper.getMainLooper(), this));
    }

    @Override
    public int onStartCommand(Intent intent, int startFlags, int startId) {
        checkLicence();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return incomingMessenger.getBinder();
    }

    @Override
    public boolean handleMessage(Message message) {
        switch (message.what) {
            case 1: d(); break;
            case 2: a(); break;
            case 3: setDownloadFlags(message.getData().getInt("flags")); break;
            case 4: c(); break;
            case 5: b(); break;
            case 6: onClientUpdated((Messenger) message.getData().getParcelable("EMH")); break;
            default: return false;
        }
        return true;
    }

    @Override
    public void a() {
        setState(7);
    }

    /** Nothing is downloaded, so leave to use mobile data changes nothing. */
    @Override
    public void setDownloadFlags(int newFlags) {
    }

    @Override
    public void onClientUpdated(Messenger newClient) {
        clientMessenger = newClient;
        b();
    }

    @Override
    public void b() {
        if (clientMessenger == null) return;
        Message message = Message.obtain(null, 10);
        Bundle data = new Bundle();
        data.putInt("newState", state);
        message.setData(data);
        try {
            clientMessenger.send(message);
        } catch (RemoteException e) {
            clientMessenger = null;
        }
    }

    @Override
    public void c() {
        checkLicence();
    }

    @Override
    public void d() {
        setState(18);
        stopSelf();
    }
}
