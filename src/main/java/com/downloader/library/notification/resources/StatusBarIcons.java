/*
 * Holds one resource id, written as a fixed literal rather than read from R.
 */
package com.downloader.library.notification.resources;

public final class StatusBarIcons {
    public static final int status_bar_ongoing_event_progress_bar = 2130903050;
}
