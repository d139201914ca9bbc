// Stand-in for the Play expansion downloader library's helpers: expansion file names and where
// they are kept, the size check, the text of each download state, and the figures of the
// download screen.
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.Locale;

public class Helpers {
    /** Expansion files live in Android/obb/<package>/ on the shared storage. */
    public static String getSaveFilePath(Context context) {
        return Environment.getExternalStorageDirectory() + File.separator + "Android" + File.separator + "obb"
                + File.separator + context.getPackageName();
    }

    public static String getExpansionAPKFileName(Context context, boolean isMain, int versionCode) {
        return (isMain ? "main." : "patch.") + versionCode + "." + context.getPackageName() + ".obb";
    }

    public static String generateSaveFileName(Context context, String fileName) {
        return getSaveFilePath(context) + File.separator + fileName;
    }

    /** True when the file is there with the given size; a file of another size is deleted on request. */
    public static boolean doesFileExist(Context context, String fileName, long fileSize, boolean deleteFileOnMismatch) {
        File file = new File(generateSaveFileName(context, fileName));
        if (file.exists()) {
            if (file.length() == fileSize) return true;
            if (deleteFileOnMismatch) file.delete();
        }
        return false;
    }

    public static int getDownloaderStringResourceIDFromState(int state) {
        switch (state) {
            case 1: return R.string.state_idle;
            case 2: return R.string.state_fetching_url;
            case 3: return R.string.state_connecting;
            case 4: return R.string.state_downloading;
            case 5: return R.string.state_completed;
            case 6: return R.string.state_paused_network_unavailable;
            case 7: return R.string.state_paused_by_request;
            case 8: return R.string.state_paused_wifi_disabled_need_cellular_permission;
            case 9: return R.string.state_paused_need_cellular_permission;
            case 10: return R.string.state_paused_wifi_disabled;
            case 11: return R.string.state_paused_need_wifi;
            case 12: return R.string.state_paused_roaming;
            case 13: return R.string.state_paused_network_setup_failure;
            case 14: return R.string.state_paused_sdcard_unavailable;
            case 15: return R.string.state_failed_unlicensed;
            case 16: return R.string.state_failed_fetching_url;
            case 17: return R.string.state_failed_sdcard_full;
            case 18: return R.string.state_failed_cancelled;
            case 19: return R.string.state_failed;
            default: return R.string.state_unknown;
        }
    }

    /** Kilobytes a second, from bytes a millisecond. */
    public static String getSpeedString(float bytesPerMillisecond) {
        return String.format(Locale.US, "%.2f", bytesPerMillisecond * 1000 / 1024);
    }

    public static String getTimeRemaining(long milliseconds) {
        long seconds = milliseconds / 1000;
        if (seconds >= 3600) return String.format(Locale.US, "%dh %02dm", seconds / 3600, seconds / 60 % 60);
        return String.format(Locale.US, "%dm %02ds", seconds / 60, seconds % 60);
    }

    /** The progress as a fraction of megabytes. */
    public static String a(long done, long total) {
        return String.format(Locale.US, "%.2fMB / %.2fMB", done / 1048576f, total / 1048576f);
    }
}
