/*
 * Handles replies from the expansion download service on the activity side. Code 10 carries a new
 * state under "newState", and code 11 carries a progress parcel under "progress". Any other code
 * returns false, so the Handler falls back to its own handleMessage.
 */
package com.bradeno.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;

final class DownloaderClientHandler implements Handler.Callback {
	final DownloaderServiceConnection connection;

	DownloaderClientHandler(DownloaderServiceConnection connection) {
		this.connection = connection;
	}

	@Override
	public final boolean handleMessage(Message message) {
		boolean handled = true;
		switch (message.what) {
			case 10: {
				connection.activity.onDownloadStateChanged(message.getData().
						getInt("newState"));
				break;
			}
			case 11: {
				Bundle bundle = message.getData();
				// The class loader must be set before getParcelable so that DownloadProgressInfo
				// can be found while unparcelling.
				bundle.setClassLoader(connection.activity
						.getClassLoader());
				connection.activity
						.onDownloadProgress((DownloadProgressInfo) bundle
								.getParcelable("progress"));
				break;
			}
			default: {
				handled = false;
				break;
			}
		}
		return handled;
	}
}
