package com.bradeno.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Once the screen is back on, starts a worker that resumes the sound when the lock screen is gone.
 */
public class ScreenStateReceiver extends BroadcastReceiver {
    /**
     * Static, so the receiver reaches whichever launcher was set last; while it is null, screen-on
     * is ignored.
     */
    private static ThreadLauncher threadLauncher;

    static void setThreadLauncher(ThreadLauncher launcher) {
        threadLauncher = launcher;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_SCREEN_ON.equals(intent.getAction()) && threadLauncher != null) {
            threadLauncher.run();
        }
    }
}
