/*
 * Checks the expansion files by reading each one in full on a worker thread, while the activity's
 * dashboard shows progress. onPreExecute binds the pause button to CancelClickListener.
 * doInBackground streams every file in DownloaderActivity.obbFiles and publishes progress at a
 * limited rate. onPostExecute shows the outcome and binds SaveObbTimestampsListener on success or
 * DeleteObbFilesListener on failure. When the activity is destroyed, reading stops and the
 * activity just finishes.
 */
package com.bradeno.base;

import android.os.AsyncTask;
import android.view.View;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.Helpers;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

final class ValidateDownloadTask extends AsyncTask {

	ValidateDownloadTask(DownloaderActivity activity) {
		this.activity = activity;
	}

	/**
	 * Reads each expansion file through, publishing progress as it goes; false when a file is
	 * missing, short or unreadable, or as soon as the activity is destroyed or cancels.
	 */
	@Override
	protected final Object doInBackground(Object[] params) {
		// The byte total of all files, used for overall progress and for spotting the last read.
		long total = 0;
		for (ObbFileInfo obbFile : DownloaderActivity.obbFiles) total += obbFile.fileSize;
		long done = 0;
		long start = System.nanoTime();
		// Set 100 ms (100,000,000 ns) back so that the first read publishes at once.
		long lastPublished = start - 100000000L;
		// A 256 KiB read buffer.
		byte[] buffer = new byte[262144];
		for (ObbFileInfo obbFile : DownloaderActivity.obbFiles) {
			String fileName = Helpers.getExpansionAPKFileName(activity, obbFile.isMain, obbFile.fileVersion);
			// Helpers.doesFileExist is asked whether the file exists with its expected size before
			// any bytes are read.
			if (!Helpers.doesFileExist(activity, fileName, obbFile.fileSize, false)) return false;
			try (InputStream in = new FileInputStream(Helpers.generateSaveFileName(activity, fileName))) {
				// Reads exactly fileSize bytes and never asks for more than remain. An early end
				// of stream (-1) fails the check.
				for (long left = obbFile.fileSize; left > 0; ) {
					// Checked before every read, so a destroyed activity stops the loop within one
					// buffer.
					if (activity.destroyed) return false;
					int read = in.read(buffer, 0, (int) Math.min(buffer.length, left));
					if (read < 0) return false;
					left -= read;
					done += read;
					long now = System.nanoTime();
					// Publishes at most every 100 ms, plus once after the final byte so that the
					// bar reaches its end.
					if (now - lastPublished >= 100000000L || done == total) {
						lastPublished = now;
						// Speed is in bytes per millisecond, and elapsed time is floored at 1 ms.
						// For example, 52,428,800 bytes in 2,000 ms gives 26,214.4, and with
						// 10,485,760 bytes left the estimate is 400.
						float speed = done / Math.max(1f, (now - start) / 1000000f);
						publishProgress(new DownloadProgressInfo[] {
								new DownloadProgressInfo(total, done, (long) ((total - done) / speed), speed) });
					}
				}
			} catch (IOException e) {
				return false;
			}
		}
		return true;
	}

	@Override
	protected final void onPostExecute(Object object) {
		// doInBackground always returns a Boolean, so this cast and unboxing hold.
		Boolean success = (Boolean) object;
		if (success) {
			activity.dashboardView.setVisibility(View.VISIBLE);
			activity.cellularApprovalView.setVisibility(View.GONE);
			try {
				// Lookup exceptions are ignored, leaving the previous status text in place.
				activity.statusText.setText(
						BradenoApplication.resourceLookup
						.getResourceId("string", "text_validation_complete"));
			} catch (Exception e) {

			}
			activity.pauseButton.setOnClickListener(new SaveObbTimestampsListener(this));
			activity.pauseButton.setText(android.R.string.ok);
		} else {
			// A destroyed activity is finished without touching its views.
			if (activity.destroyed) {
				activity.finish();
			} else {
				activity.dashboardView.setVisibility(View.VISIBLE);
				activity.cellularApprovalView.setVisibility(View.GONE);
				try {
					activity.statusText.setText(
							BradenoApplication.resourceLookup
							.getResourceId("string", "text_validation_failed"));
				} catch (Exception e) {

				}
				activity.pauseButton.setOnClickListener(new DeleteObbFilesListener(this));
				activity.pauseButton.setText(android.R.string.ok);
			}
		}
		super.onPostExecute(object);
	}

	@Override
	protected final void onPreExecute() {
		try {
			activity.dashboardView.setVisibility(View.VISIBLE);
			activity.cellularApprovalView.setVisibility(View.GONE);
			activity.statusText.setText(BradenoApplication.resourceLookup
					.getResourceId("string","text_verifying_download"));
			// While verifying, the pause button is bound to CancelClickListener with a
			// cancel-verify label.
			activity.pauseButton.setOnClickListener(new CancelClickListener(this));
			activity.pauseButton.setText(BradenoApplication.resourceLookup
					.getResourceId("string","text_button_cancel_verify"));
		} catch (Exception e) {

		}
		super.onPreExecute();
	}

	@Override
	protected final void onProgressUpdate(Object[] params) {
		// Each publish sends one DownloadProgressInfo, so only the first element goes to
		// onDownloadProgress.
		DownloadProgressInfo[] list = (DownloadProgressInfo[]) params;
		activity.onDownloadProgress(list[0]);
		super.onProgressUpdate(params);
	}

	final DownloaderActivity activity;
}
