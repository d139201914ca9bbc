/*
 * Android service that downloads the main and patch expansion files and reports download state.
 * Bound clients send numbered messages, which handleMessage maps to the IDownloaderService
 * methods; a registered client messenger gets each state as a code-10 message. startDownload
 * describes both files from integer resources and saved ETags, removes stray files from the save
 * directory, checks free space and passes only incomplete files to an ExpansionDownloadTask. The
 * pause flag is kept in shared preferences, and each state change refreshes the status
 * notification.
 */
package com.bradeno.base;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderService;

import java.io.File;

public class ExpansionDownloadService extends Service implements Handler.Callback, IDownloaderService {

	/** The current KNOWN state of the download. */
	int downloadState = 1;
	/** Messenger used to send state updates to the client. */
	Messenger clientMessenger = null;
	/** Our messenger for the handler thread. */
	private Messenger incomingMessenger;
	/**
     * Our worker task that is downloading all the data and issuing
     * updates as needed.
     */
	private ExpansionDownloadTask downloadTask = null;
	/** Set to true to pause the download. */
	boolean paused = false;
	/** Set to the flags passed in by the client. */
	int flags = 0;
	/** When started, remember the last id so we can stop ourselves. */
	private int startId;
	/**
	 * Rebuilt on every notification build; holds the intent that tapping the notification opens.
	 */
	public static Intent activityIntent;
	/**
	 * Static, so the last "url" extra from any start command stays in place until another one
	 * replaces it.
	 */
	public static String downloadUrl = "";
	
	public ExpansionDownloadService() {
	}

	/**
	 * When a task already exists this only calls startService again. Otherwise it decides which
	 * files still need fetching. Any exception during setup ends with state 19 and stops the
	 * service.
	 */
	private void startDownload() {
		if (downloadTask == null) {
			try {
				// Set expansion file sizes
				SharedPreferences prefs = getSharedPreferences(BRADENO.FILE_XAPK, Context.MODE_PRIVATE);
				// File names come from the version integers in resources; the expected byte sizes
				// come from the matching size resources.
				String mainFileName = Helpers.getExpansionAPKFileName(this, true, getResources().getInteger(
						BradenoApplication.resourceLookup.getResourceId("integer",
								"main_obb_file_version")));
				ExpansionFile main = new ExpansionFile(
						new File(Helpers.generateSaveFileName(this, mainFileName)),
						getResources().getInteger(
								BradenoApplication.resourceLookup.getResourceId("integer",
										"main_obb_file_size")),
						prefs.getString(BRADENO.KEY_MAIN_OBB_ETAG, null),
						BRADENO.KEY_MAIN_OBB_ETAG);
				String patchFileName = Helpers.getExpansionAPKFileName(this, false, getResources().getInteger(
						BradenoApplication.resourceLookup.getResourceId("integer",
								"patch_obb_file_version")));
				ExpansionFile patch = new ExpansionFile(
						new File(Helpers.generateSaveFileName(this, patchFileName)),
						getResources().getInteger(
								BradenoApplication.resourceLookup.getResourceId("integer",
										"patch_obb_file_size")),
						prefs.getString(BRADENO.KEY_PATCH_OBB_ETAG, null),
						BRADENO.KEY_PATCH_OBB_ETAG);
				File saveFilePath = new File(Helpers.getSaveFilePath(this));
				// Make sure storage path exists, and that it holds nothing but the expansion files
				saveFilePath.mkdirs();
				// Every file in the save directory except the two expected expansion files is
				// deleted.
				File[] nonObbFiles = saveFilePath.listFiles();
				for (File file : nonObbFiles) {
					if (!file.equals(main.file) && !file.equals(patch.file)) {
						file.delete();
					}
				}
				// Check OBB sizes to see whether they have been downloaded once
				// already
				long spaceAvailable = saveFilePath.getUsableSpace();
				// A file that exists gets its present bytes credited back and its expected size
				// charged; a missing file is charged its full size. For example, with 100 MB
				// usable, a 50 MB main file and 20 MB on disk: 100 + (20 - 50) = 70 MB. An
				// oversized file is deleted, and a file of exactly the expected size counts as
				// complete and is set to null.
				if (main.file.exists()) {
					spaceAvailable += (main.file.length() - main.size);
					if (main.file.length() > main.size) {
						main.file.delete();
					} else if (main.file.length() == main.size) {
						main = null;
					}
				} else {
					spaceAvailable -= main.size;
				}
				if (patch.file.exists()) {
					spaceAvailable += (patch.file.length() - patch.size);
					if (patch.file.length() > patch.size) {
						patch.file.delete();
					} else if (patch.file.length() == patch.size) {
						patch = null;
					}
				} else {
					spaceAvailable -= patch.size;
				}
				// A negative total means the bytes still needed exceed the usable space.
				if (spaceAvailable < 0) {
					// not enough free space for the expansion files
					setDownloadState(17);
					finishDownload();
					return;
				}
				// The task receives only the files still needed; when both are needed, main comes
				// before patch.
				if (main != null) {
					if (patch != null) {
						downloadTask = new ExpansionDownloadTask(this);
						downloadTask.execute(main, patch);
					} else {
						// Only the main file is still needed
						downloadTask = new ExpansionDownloadTask(this);
						downloadTask.execute(main);
					}
				} else if (patch != null) {
					// Only the patch file is still needed
					downloadTask = new ExpansionDownloadTask(this);
					downloadTask.execute(patch);
				} else {
					// Both files are already complete
					setDownloadState(5);
					finishDownload();
					return;
				}
			} catch (Exception e) {
				setDownloadState(19);
				finishDownload();
				return;
			}
		}
		// This also reaches onStartCommand, which records the new startId and, since the task is
		// now set, does not call startDownload again.
		Intent serviceIntent = new Intent(this,
				ExpansionDownloadService.class);
		startService(serviceIntent);
	}
	
	/**
     * Builds the status notification for the current state and posts it.
     */
    public final Notification buildNotification(DownloadProgressInfo progress) {
        Notification result = null;
        // The default icon is download-done; the cases below override it for warnings and for an
        // active download.
        int iconResource = android.R.drawable.stat_sys_download_done;
        try {
            int switchText;
            boolean ongoingEvent;

            // The state picks the message and whether the notification is ongoing, which also
            // turns off auto-cancel. State 0 shows a generic unknown text with a warning icon.
            // States 2 to 4 are ongoing, and only 4 uses the downloading icon. States 5 and 7 are
            // final, and 15 to 19 are final with a warning. Any other state is ongoing with a
            // warning icon.
            switch (downloadState) {
                case 0:
                    switchText = R.string.state_unknown;
                    iconResource = android.R.drawable.stat_sys_warning;
                    ongoingEvent = false;
                    break;

                case 2:
                case 3:
                    switchText = Helpers.getDownloaderStringResourceIDFromState(downloadState);
                    ongoingEvent = true;
                    break;

                case 4:
                    switchText = Helpers.getDownloaderStringResourceIDFromState(downloadState);
                    iconResource = android.R.drawable.stat_sys_download;
                    ongoingEvent = true;
                    break;

                case 5:
                case 7:
                    switchText = Helpers.getDownloaderStringResourceIDFromState(downloadState);
                    ongoingEvent = false;
                    break;

                case 15:
                case 16:
                case 17:
                case 18:
                case 19:
                    switchText = Helpers.getDownloaderStringResourceIDFromState(downloadState);
                    iconResource = android.R.drawable.stat_sys_warning;
                    ongoingEvent = false;
                    break;

                default:
                    switchText = Helpers.getDownloaderStringResourceIDFromState(downloadState);
                    iconResource = android.R.drawable.stat_sys_warning;
                    ongoingEvent = true;
                    break;

            }

            String statusText = getString(switchText);
            String title = getString(BradenoApplication.resourceLookup.getResourceId("string", "app_name"));
            String ticker = title + ": " + statusText;

            // FLAG_UPDATE_CURRENT makes an existing pending intent take on the newly built intent.
            activityIntent = new Intent(this, BRADENO.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                    activityIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            Notification.Builder builder = new Notification.Builder(this)
                    .setContentIntent(pendingIntent).setSmallIcon(iconResource)
                    .setContentTitle(title).setContentText(statusText)
                    .setTicker(ticker).setOngoing(ongoingEvent)
                    .setAutoCancel(!ongoingEvent).setOnlyAlertOnce(true);

            // check the progress is valid, if not use an indeterminate progress bar
            if (progress != null) {
                // A progress.a of 0 or less gives an indeterminate bar; otherwise a is the bar
                // maximum and b is its position.
                if (progress.a > 0) {
                    builder.setProgress((int) progress.a,
                            (int) progress.b, false);
                } else {
                    builder.setProgress(0, 0, true);
                }

                builder.setContentText(Helpers
                        .a(progress.b, progress.a));
                // progress.d is formatted through Helpers.getSpeedString and shown as the content
                // info.
                builder.setContentInfo(getString(
                        R.string.kilobytes_per_second,
                        Helpers.getSpeedString(progress.d)));
            }

            result = builder.build();

            // Notification id 1 is reused, so each call replaces the previous status notification.
            NotificationManager notificationManager = (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);
            notificationManager.notify(1, result);

        } catch (Exception e) {
            result = null;
        }
        return result;
    }


	/**
	 * Code 2: sets and saves the pause flag but, unlike d(), leaves any running task alone.
	 */
	@Override
	public final synchronized void a() {
		paused = true;
		SharedPreferences prefs = getSharedPreferences(BRADENO.FILE_XAPK,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(BRADENO.KEY_PAUSE, paused);
		editor.commit();
	}

	@Override
	public final void setDownloadFlags(int newFlags) {
		flags = newFlags;
	}

	/**
	 * Code 6: a non-null client gets the current state at once through b(); a null client detaches
	 * it.
	 */
	@Override
	public final void onClientUpdated(Messenger newClient) {
		clientMessenger = newClient;
		if (clientMessenger != null)
			b();
	}

	@Override
	public final void b() {
		buildNotification(null);
		if (clientMessenger != null) {
			Bundle bundle = new Bundle(1);
			bundle.putInt("newState", downloadState);
			Message msg = Message.obtain(null, 10);
			msg.setData(bundle);
			try {
				clientMessenger.send(msg);
			} catch (Exception e) {
				clientMessenger = null;
			}
		}
	}

	/**
	 * Only a real change triggers the notification and the client message, so repeated states are
	 * not sent again.
	 */
	public final void setDownloadState(int newState) {
		if (newState != downloadState) {
			downloadState = newState;
			b();
		}
	}

	@Override
	public final synchronized void c() {
		if (paused) {
			paused = false;
			SharedPreferences prefs = getSharedPreferences(BRADENO.FILE_XAPK,
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean(BRADENO.KEY_PAUSE, paused);
			editor.commit();
			notify();
		}
		startDownload();
	}

	@Override
	public final synchronized void d() {
		paused = true;
		SharedPreferences prefs = getSharedPreferences(BRADENO.FILE_XAPK,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(BRADENO.KEY_PAUSE, paused);
		editor.commit();
		if (downloadTask != null) {
			downloadTask.cancel(false);
		}
	}

	/**
     * Drops the download task and stops the service.
     */
	public final void finishDownload() {
		// stopSelf(startId) stops the service only if no newer start command has arrived since
		// that id.
		downloadTask = null;
		stopSelf(startId);
	}

	public final Notification getNotification() {
		return buildNotification(null);
	}

	/**
	 * Dispatches the codes that MessengerDownloaderClient sends: 1 d, 2 a, 3 flags, 4 c, 5 b, 6
	 * client messenger under "EMH". It runs on the looper of the Handler created in onCreate.
	 */
	@Override
	public boolean handleMessage(Message message) {
		boolean result = true;
		switch (message.what) {
			case 1: {
				d();
				break;
			}

			case 2: {
				a();
				break;
			}

			case 3: {
				Bundle data = message.getData();
				setDownloadFlags(data
						.getInt("flags"));
				break;
			}

			case 4: {
				c();
				break;
			}

			case 5: {
				b();
				break;
			}

			case 6: {
				Bundle bundle = message.getData();
				Messenger bundleMessenger = (Messenger) bundle.
						getParcelable("EMH");
				onClientUpdated(bundleMessenger);
				break;
			}

			default:
				result = false;
				break;

		}
		return result;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return incomingMessenger.getBinder();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		SharedPreferences prefs = getSharedPreferences(BRADENO.FILE_XAPK,
				Context.MODE_PRIVATE);
		// Restores the saved pause flag so that a pause survives the service being recreated.
		paused = prefs.getBoolean(BRADENO.KEY_PAUSE, false);
		incomingMessenger = new Messenger(new Handler(this));
	}

	@Override
	public void onDestroy() {
		clientMessenger = null;
		// cancel(true) may interrupt the task thread, unlike the cancel(false) in d().
		if (downloadTask != null) {
			downloadTask.cancel(true);
			downloadTask = null;
		}
		incomingMessenger = null;
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The system restarts a killed sticky service with a null intent.
		if (intent != null && intent.hasExtra("url"))
			downloadUrl = intent.getStringExtra("url");
		// Kept for the stopSelf call in finishDownload.
		this.startId = startId;
		if (downloadTask == null)
			startDownload();
		return START_STICKY;
	}
}
