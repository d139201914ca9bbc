/*
 * Sets up process-wide state when the app starts: the shared ResourceLookup that the other classes
 * use to find resource ids, and an analytics Tracker.
 */
package com.bradeno.base;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.l;

public class BradenoApplication extends Application {
    public static ResourceLookup resourceLookup = null;
    public Tracker tracker = null;

    /**
     * Does nothing when the tracker could not be created in onCreate.
     */
    public final void trackScreen(String screenName) {
        if (tracker != null) {
            tracker.a(screenName);
            tracker.a(new l().a());
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // If building the lookup throws, resourceLookup stays null. The tracker line below then
        // throws inside its own try, and tracker stays null too.
        try {
            resourceLookup = new ResourceLookup(this);
        }
        catch (Exception e) {
        }
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
        try {
            tracker = analytics.a(resourceLookup.getResourceId("xml", "bradeno_tracker"));
        }
        catch (Exception e) {
        }
    }
}
