/*
 * Opens the system Wi-Fi settings screen. DownloaderActivity.initViews attaches it to the Wi-Fi
 * settings button on the download screen.
 */
package com.bradeno.base;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

final class WifiSettingsListener implements View.OnClickListener {
    final DownloaderActivity activity;

    WifiSettingsListener(DownloaderActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
    }
}
