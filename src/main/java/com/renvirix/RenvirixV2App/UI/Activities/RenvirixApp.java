/*
 * Caches analytics trackers by id for the app's lifetime, so repeated calls with one id return the
 * same tracker.
 */
package com.renvirix.RenvirixV2App.UI.Activities;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

/**
 * The application: keeps one analytics tracker per analytics id.
 */
public class RenvirixApp extends Application {
    private final HashMap<String, Tracker> mTrackers = new HashMap<>();

    /**
     * Synchronized so two threads asking for a new id at once do not each create a tracker.
     */
    public synchronized Tracker getTracker(String analyticsId) {
        Tracker tracker = mTrackers.get(analyticsId);
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(this).newTracker(analyticsId);
            mTrackers.put(analyticsId, tracker);
        }
        return tracker;
    }
}
