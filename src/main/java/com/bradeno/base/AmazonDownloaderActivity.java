/*
 * Runs the same download screen as DownloaderActivity, but against ExpansionDownloadService, which
 * it starts with startService and binds through a DownloaderServiceConnection.
 * initDownloaderClient does nothing here, so downloaderClient stays null and the base class's
 * client is never built.
 */
package com.bradeno.base;

import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Messenger;
import android.view.View;

public class AmazonDownloaderActivity extends DownloaderActivity {
    ServiceConnection serviceConnection;
    Messenger messenger;

    @Override
    public final void startDownload() {
        initViews();
        startService(new Intent(this, ExpansionDownloadService.class));
    }

    @Override
    public final void initDownloaderClient() {
    }

    @Override
    public final void startDownloadIfRequired() {
        Intent intent = new Intent(this, ExpansionDownloadService.class);
        // Copies the launching intent's extras, if it carried any.
        intent.putExtras(getIntent());
        startService(intent);
    }

    /**
     * Binds only while some file is missing or mis-sized, and BIND_AUTO_CREATE creates the service
     * if it is not running yet.
     */
    @Override
    public final void connectToService() {
        if (!allFilesPresent()) {
            serviceConnection = new DownloaderServiceConnection(this);
            bindService(new Intent(this, ExpansionDownloadService.class), serviceConnection, BIND_AUTO_CREATE | BIND_ABOVE_CLIENT);
        }
    }

    /** The service is gone, so the controls that would ask it stop taking input. */
    final void showInputBlock() {
        pauseButton.setEnabled(false);
        cellularApprovalView.setVisibility(View.GONE);
    }

    @Override
    public final void disconnectFromService() {
        // Cleared after unbinding, so a second stop does not unbind the same connection twice.
        if (serviceConnection != null) {
            unbindService(serviceConnection);
            serviceConnection = null;
        }
    }
}
