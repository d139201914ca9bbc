package com.bradeno.base;

import android.os.AsyncTask;

import com.google.android.gms.games.snapshot.Snapshot;

import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedList;

final class LoadCloudSaveTask extends AsyncTask {
	final BRADENO activity;

	LoadCloudSaveTask(BRADENO activity) {
		this.activity = activity;
	}

	private Boolean loadCloudSave()
	{
		Boolean result;
		int totalSnapshots;
		LinkedList loadedSnapshots;
		LinkedList loadedData;
		byte[] referenceMD5;
		int i;

		totalSnapshots = 1;
		referenceMD5 = null;
		loadedSnapshots = new LinkedList();
		loadedData = new LinkedList();
		
		for (i = 0; i < totalSnapshots; ++i) {
			Snapshot snapshotData = activity.OpenSnapshot(BRADENO.SNAPSHOT_BASE_NAME + i);
			if (snapshotData == null) {
				String mess = "LoadCloudSaveInternal : Unable to open Snapshot #" + i;
				activity.CloseSnapshots(loadedSnapshots);
				loadedData.clear();
				activity.nativeOnSynchCloudSaveFailed();
				result = Boolean.valueOf(false);
				return result;

			} else {
				loadedSnapshots.add(snapshotData);
				
				byte[] content;
				try {
					content = snapshotData.b().d();
				} catch (IOException e) {
					String mess = "LoadCloudSaveInternal : Exception occured while trying to read content of snapshot #" + i;
					activity.CloseSnapshots(loadedSnapshots);
					loadedData.clear();
					activity.nativeOnSynchCloudSaveFailed();
					return false;
				}
				
				if (content.length == 0) {
					result = Boolean.valueOf(false);
					activity.CloseSnapshots(loadedSnapshots);
					loadedData.clear();
					activity.nativeOnSynchCloudSaveFailed();
					return result;
				} else {
					if (i != 0) {
						if (!Arrays.equals(
								activity.GetMD5FromSnapshotData(content),
								referenceMD5)) {
							String mess = "LoadCloudSaveInternal : Conflict detected with Snapshot #" + i + "\'s MD5 Hash.";
							activity.CloseSnapshots(loadedSnapshots);
							loadedData.clear();
							activity.nativeOnSynchCloudSaveFailed();
							return false;
						}
					} else {
						// the first snapshot holds the snapshot count in its first byte
						referenceMD5 = activity.GetMD5FromSnapshotData(content);
						totalSnapshots = content[0];
					}
					loadedData.add(content);
				}
			}
		}
		
		activity.CloseSnapshots(loadedSnapshots);
		byte[] data = activity.GatherCompleteDataFromSnapshots(loadedData);
		loadedData.clear();

		if (!Arrays.equals(activity.GenerateMD5(data), referenceMD5)) {
			activity.nativeOnSynchCloudSaveFailed();
			result = Boolean.valueOf(false);
		} else {
			String cloudExtractDirectoryPath = activity.GenerateCloudExtractDirectoryPath();
			if (!activity.WriteSaveGameFromZippedData(data,
					cloudExtractDirectoryPath)) {
				activity.nativeOnSynchCloudSaveFailed();
				result = Boolean.valueOf(false);
			} else {
				activity.SynchCloudSaveOver("cloud_temp",
						BRADENO.CLOUD_SAVE_PATH);
				result = Boolean.valueOf(true);
			}
		}
		return result;
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		return loadCloudSave();
	}
}
