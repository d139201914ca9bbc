package com.bradeno.base;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the expansion files that ExpansionDownloadService hands it, each from the base URL
 * followed by the file's name, and reports state and progress through the service. A partial file
 * is resumed with a Range request while its stored ETag still matches.
 */
final class ExpansionDownloadTask extends AsyncTask<ExpansionFile, Void, Integer> {
    /**
     * Progress is published at most every 0.25 s (250,000,000 ns), and always for the chunk that
     * completes a file.
     */
    private static final long PROGRESS_INTERVAL_NS = 250000000L;

    private final ExpansionDownloadService service;
    private final ConnectivityManager connectivity;
    /** The service's URL when this task was made. */
    private final String baseUrl;
    /**
     * Starts one interval in the past, so the first chunk read publishes progress at once.
     */
    private long lastProgressTime = System.nanoTime() - PROGRESS_INTERVAL_NS;

    ExpansionDownloadTask(ExpansionDownloadService service) {
        this.service = service;
        this.connectivity = (ConnectivityManager) service.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Read once: a later change to the service's URL does not move a task that is already
        // running.
        this.baseUrl = ExpansionDownloadService.downloadUrl;
    }

    /** Ends in state 5 when every file is complete, 18 when cancelled, 19 when a transfer fails. */
    @Override
    protected Integer doInBackground(ExpansionFile... files) {
        try {
            for (ExpansionFile file : files) {
                int state = download(file);
                // A file that does not finish stops the run; later files are not tried.
                if (state != 5) return state;
            }
            return 5;
        } catch (InterruptedException e) {
            return 18;
        } catch (IOException e) {
            return 19;
        }
    }

    @Override
    protected void onPostExecute(Integer state) {
        // Runs on the UI thread with the state from doInBackground.
        service.setDownloadState(state);
        service.finishDownload();
    }

    @Override
    protected void onCancelled(Integer state) {
        // Cancellation always ends in state 18, whatever doInBackground returned.
        service.setDownloadState(18);
        service.finishDownload();
    }

    private int download(ExpansionFile file) throws IOException, InterruptedException {
        while (true) {
            // Checked before every request, so a pause or a loss of Wi-Fi between attempts waits
            // here instead of failing.
            if (!waitUntilAllowed()) return 18;
            long have = file.file.length();
            // A file already at or past its size counts as done without any request.
            if (have >= file.size) return 5;
            HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + file.file.getName()).openConnection();
            try {
                // A resume needs both a partial file and the ETag it was fetched under; without
                // them the whole file is fetched from offset 0. If-Range has the server answer 200
                // with the whole file when its ETag differs.
                if (have > 0 && file.etag != null) {
                    connection.setRequestProperty("Range", "bytes=" + have + "-");
                    connection.setRequestProperty("If-Range", file.etag);
                } else {
                    have = 0;
                }
                int response = connection.getResponseCode();
                if (response == HttpURLConnection.HTTP_OK) {
                    // The server sent the whole file: start again.
                    have = 0;
                } else if (response != HttpURLConnection.HTTP_PARTIAL) {
                    // Any other status, redirects included, fails the task with 19.
                    return 19;
                }
                String etag = connection.getHeaderField("ETag");
                // commit() writes the new ETag before any bytes of this response, so a resume
                // after a restart asks with the tag these bytes came from.
                if (etag != null && !etag.equals(file.etag)) {
                    file.etag = etag;
                    service.getSharedPreferences(BRADENO.FILE_XAPK, Context.MODE_PRIVATE).edit().putString(file.etagKey, etag).commit();
                }
                // A transfer that stops early (paused, cancelled, off Wi-Fi) loops back to wait,
                // then resumes from the file's length with a new request.
                service.setDownloadState(4);
                // A stream that ends before the file is whole was cut: the transfer failed.
                if (transfer(connection, file, have) && file.file.length() < file.size) return 19;
            } finally {
                connection.disconnect();
            }
        }
    }

    /** Copies the response into the file from offset have; false when stopped before its end. */
    private boolean transfer(HttpURLConnection connection, ExpansionFile file, long have) throws IOException {
        long start = System.nanoTime();
        long startHave = have;
        byte[] buffer = new byte[65536];
        try (InputStream in = connection.getInputStream(); RandomAccessFile out = new RandomAccessFile(file.file, "rw")) {
            // Truncating to the resume point drops any stale tail; after a 200 the file starts
            // empty.
            out.setLength(have);
            out.seek(have);
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
                have += read;
                long now = System.nanoTime();
                if (have >= file.size || now - lastProgressTime >= PROGRESS_INTERVAL_NS) {
                    lastProgressTime = now;
                    // Bytes per millisecond, with at least 1 ms so the first chunk cannot divide
                    // by zero. Example: 6,000,000 bytes in 2,000 ms is 3,000 bytes/ms; with
                    // 30,000,000 bytes left the estimate is 10,000 ms.
                    float speed = (have - startHave) / Math.max(1f, (now - start) / 1000000f);
                    publish(new DownloadProgressInfo(file.size, have, (long) ((file.size - have) / speed), speed));
                }
                // Checked after every chunk, so a stop takes effect within one 64 KiB buffer.
                if (isCancelled() || service.paused || !mayUseNetwork()) return false;
            }
            return true;
        }
    }

    private void publish(DownloadProgressInfo progress) {
        service.buildNotification(progress);
        Messenger client = service.clientMessenger;
        // Without a bound client only the notification is updated.
        if (client == null) return;
        Message message = Message.obtain(null, 11);
        Bundle data = new Bundle();
        data.putParcelable("progress", progress);
        message.setData(data);
        // A client that has gone away is ignored; the download goes on.
        try {
            client.send(message);
        } catch (RemoteException e) {
        }
    }

    /** Waits while paused (state 7) or without leave to use mobile data (state 9). */
    private boolean waitUntilAllowed() throws InterruptedException {
        // wait() releases the service's lock for up to 500 ms, so the state is polled twice a
        // second; a notify on the service ends the wait sooner.
        synchronized (service) {
            while (!isCancelled()) {
                if (service.paused) {
                    service.setDownloadState(7);
                } else if (!mayUseNetwork()) {
                    service.setDownloadState(9);
                } else {
                    return true;
                }
                // An interrupt leaves through InterruptedException, which doInBackground turns
                // into 18.
                service.wait(500);
            }
        }
        return false;
    }

    /** Wi-Fi, or any network once flag 1 gives leave to use mobile data. */
    private boolean mayUseNetwork() {
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // A network that is not Wi-Fi, mobile data included, counts only with flag 1 set.
        return (network != null && network.getType() == ConnectivityManager.TYPE_WIFI) || (service.flags & 1) != 0;
    }
}
