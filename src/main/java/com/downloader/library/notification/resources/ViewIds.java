/*
 * Exposes view ids from this package's R class as public constants. Each field copies the R.id
 * entry of the same name, from appIcon through title.
 */
package com.downloader.library.notification.resources;

public final class ViewIds {
    public static final int appIcon = R.id.appIcon;
    public static final int description = R.id.description;
    public static final int notificationLayout = R.id.notificationLayout;
    public static final int progress_bar = R.id.progress_bar;
    public static final int progress_bar_frame = R.id.progress_bar_frame;
    public static final int progress_text = R.id.progress_text;
    public static final int time_remaining = R.id.time_remaining;
    public static final int title = R.id.title;
}
