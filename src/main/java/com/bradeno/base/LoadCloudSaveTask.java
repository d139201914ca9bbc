/*
 * Background task that reads a cloud save split over numbered snapshots, checks it and unpacks it.
 * Snapshot 0 supplies the count and a reference MD5. Every later snapshot must carry the same MD5,
 * and the joined data must hash to it. Any failure closes the opened snapshots, tells native code
 * and returns false; success extracts the data and syncs it over the save path.
 */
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
		LinkedList<Snapshot> loadedSnapshots;
		LinkedList<byte[]> loadedData;
		byte[] referenceMD5;
		int i;

		// Starts at 1 so the loop reads snapshot 0; the real count then replaces it.
		totalSnapshots = 1;
		referenceMD5 = null;
		loadedSnapshots = new LinkedList<>();
		loadedData = new LinkedList<>();
		
		for (i = 0; i < totalSnapshots; ++i) {
			Snapshot snapshotData = activity.OpenSnapshot(BRADENO.SNAPSHOT_BASE_NAME + i);
			if (snapshotData == null) {
				activity.CloseSnapshots(loadedSnapshots);
				loadedData.clear();
				activity.nativeOnSynchCloudSaveFailed();
				return false;

			} else {
				loadedSnapshots.add(snapshotData);
				
				byte[] content;
				try {
					content = snapshotData.b().d();
				} catch (IOException e) {
					activity.CloseSnapshots(loadedSnapshots);
					loadedData.clear();
					activity.nativeOnSynchCloudSaveFailed();
					return false;
				}
				
				if (content.length == 0) {
					activity.CloseSnapshots(loadedSnapshots);
					loadedData.clear();
					activity.nativeOnSynchCloudSaveFailed();
					return false;
				} else {
					if (i != 0) {
						if (!Arrays.equals(
								activity.GetMD5FromSnapshotData(content),
								referenceMD5)) {
							activity.CloseSnapshots(loadedSnapshots);
							loadedData.clear();
							activity.nativeOnSynchCloudSaveFailed();
							return false;
						}
					} else {
						// the first snapshot holds the snapshot count in its first byte
						referenceMD5 = activity.GetMD5FromSnapshotData(content);
						// For example, a first byte of 3 makes the loop read snapshots 0, 1 and 2,
						// while 1 means snapshot 0 holds everything.
						totalSnapshots = content[0];
					}
					loadedData.add(content);
				}
			}
		}
		
		// All snapshots are closed once their content has been read, before the pieces are joined.
		activity.CloseSnapshots(loadedSnapshots);
		byte[] data = activity.GatherCompleteDataFromSnapshots(loadedData);
		loadedData.clear();

		// The joined data must hash to the MD5 taken from snapshot 0, which catches pieces that do
		// not assemble into the saved data.
		if (!Arrays.equals(activity.GenerateMD5(data), referenceMD5)) {
			activity.nativeOnSynchCloudSaveFailed();
			result = false;
		} else {
			String cloudExtractDirectoryPath = activity.GenerateCloudExtractDirectoryPath();
			// The data is unzipped into a separate extract directory first; only after that
			// succeeds is SynchCloudSaveOver called.
			if (!activity.WriteSaveGameFromZippedData(data,
					cloudExtractDirectoryPath)) {
				activity.nativeOnSynchCloudSaveFailed();
				result = false;
			} else {
				activity.SynchCloudSaveOver("cloud_temp",
						BRADENO.CLOUD_SAVE_PATH);
				result = true;
			}
		}
		return result;
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		return loadCloudSave();
	}
}
