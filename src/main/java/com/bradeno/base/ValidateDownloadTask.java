package com.bradeno.base;

import android.os.AsyncTask;
import android.view.View;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;

final class ValidateDownloadTask extends AsyncTask {

	ValidateDownloadTask(DownloaderActivity activity) {
		this.activity = activity;
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		return true;
	}

	@Override
	protected final void onPostExecute(Object object) {
		Boolean success = (Boolean) object;
		if (success) {
			activity.dashboardView.setVisibility(View.VISIBLE);
			activity.cellularApprovalView.setVisibility(View.GONE);
			try {
				activity.statusText.setText(
						BradenoApplication.resourceLookup
						.getResourceId("string", "text_validation_complete"));
			} catch (Exception e) {

			}
			activity.pauseButton.setOnClickListener(new SaveObbTimestampsListener(this));
			activity.pauseButton.setText(android.R.string.ok);
		} else {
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
			activity.pauseButton.setOnClickListener(new CancelClickListener(this));
			activity.pauseButton.setText(BradenoApplication.resourceLookup
					.getResourceId("string","text_button_cancel_verify"));
		} catch (Exception e) {

		}
		super.onPreExecute();
	}

	@Override
	protected final void onProgressUpdate(Object[] params) {
		DownloadProgressInfo[] list = (DownloadProgressInfo[]) params;
		activity.onDownloadProgress(list[0]);
		super.onProgressUpdate(params);
	}

	final DownloaderActivity activity;
}
