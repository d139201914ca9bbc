/*
 * Client-side proxy for the download service. Each IDownloaderService call becomes a message with
 * a numeric code sent to the service's messenger, and the codes match those that
 * ExpansionDownloadService.handleMessage dispatches. Flags and the reply messenger travel in a
 * Bundle under "flags" and "EMH". On a RemoteException, the proxy unregisters the client and runs
 * the connection's disconnect handling, which clears the activity's references and blocks input.
 */
package com.bradeno.base;

import android.content.ComponentName;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.google.android.vending.expansion.downloader.IDownloaderService;

final class MessengerDownloaderClient implements IDownloaderService {
	final DownloaderServiceConnection connection;
	final Messenger messenger;
	final ComponentName name;

	MessengerDownloaderClient(DownloaderServiceConnection
			connection, Messenger messenger, ComponentName name) {
		this.connection = connection;
		this.messenger = messenger;
		this.name = name;
	}

	@Override
	public final void a() {
		try {
			messenger.send(Message.obtain(null, 2));
		} catch (RemoteException e) {
			onClientUpdated(null);
			connection.onServiceDisconnected(name);
		}
	}

	@Override
	public final void setDownloadFlags(int flags) {
		Message message = Message.obtain(null, 3);
		Bundle bundle = new Bundle();
		bundle.putInt("flags", flags);
		message.setData(bundle);
		try {
			messenger.send(message);
		} catch (RemoteException e) {
			onClientUpdated(null);
			connection.onServiceDisconnected(name);
		}
	}

	@Override
	public final void onClientUpdated(Messenger client) {
		Message message = Message.obtain(null, 6);
		Bundle bundle = new Bundle();
		bundle.putParcelable("EMH", client);
		message.setData(bundle);
		try {
			messenger.send(message);
		} catch (RemoteException e) {
			// Only the disconnect handler runs here, because calling onClientUpdated again would
			// repeat this same failing send.
			connection.onServiceDisconnected(name);
		}
	}

	@Override
	public final void b() {
		try {
			messenger.send(Message.obtain(null, 5));
		} catch (RemoteException e) {
			onClientUpdated(null);
			connection.onServiceDisconnected(name);
		}
	}

	@Override
	public final void c() {
		try {
			messenger.send(Message.obtain(null, 4));
		} catch (RemoteException e) {
			onClientUpdated(null);
			connection.onServiceDisconnected(name);
		}
	}

	@Override
	public final void d() {
		try {
			messenger.send(Message.obtain(null, 1));
		} catch (RemoteException e) {
			onClientUpdated(null);
			connection.onServiceDisconnected(name);
		}
	}
}
