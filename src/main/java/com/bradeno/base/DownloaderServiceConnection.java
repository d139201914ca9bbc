/*
 * Links the activity to the download service. On connect it wraps the service binder in a client
 * proxy and creates a local reply messenger; on disconnect it drops both and blocks input.
 */
package com.bradeno.base;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Messenger;

final class DownloaderServiceConnection implements ServiceConnection {

	DownloaderServiceConnection(AmazonDownloaderActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onServiceConnected(ComponentName className,
			IBinder service) {
		Messenger remote = new Messenger(service);
		activity.downloaderStub = new MessengerDownloaderClient(this, remote, className);
		activity.messenger = new Messenger(new Handler(new DownloaderClientHandler(this)));
		// Registering the reply messenger makes the service send back its current state at once,
		// which DownloaderClientHandler then receives.
		activity.downloaderStub.onClientUpdated(activity.messenger);
	}

	@Override
	public final void onServiceDisconnected(ComponentName className) {
		activity.messenger = null;
		activity.downloaderStub = null;
		activity.showInputBlock();
	}

	final AmazonDownloaderActivity activity;
}
