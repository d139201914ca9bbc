// Stand-in for the Play expansion downloader library: the shrunk twin of Helpers.
package com.google.android.vending.expansion.downloader;

import android.content.Context;

public final class l {
    /** getExpansionAPKFileName */
    public static String a(Context context, boolean isMain, int versionCode) {
        return Helpers.getExpansionAPKFileName(context, isMain, versionCode);
    }

    /** generateSaveFileName */
    public static String a(Context context, String fileName) {
        return Helpers.generateSaveFileName(context, fileName);
    }

    /** getSaveFilePath */
    public static String a(Context context) {
        return Helpers.getSaveFilePath(context);
    }

    /** getDownloaderStringResourceIDFromState */
    public static int a(int state) {
        return Helpers.getDownloaderStringResourceIDFromState(state);
    }

    /** getDownloadProgressString */
    public static String a(long done, long total) {
        return Helpers.a(done, total);
    }

    /** getSpeedString */
    public static String a(float bytesPerMillisecond) {
        return Helpers.getSpeedString(bytesPerMillisecond);
    }
}
