// Stand-in for Google Analytics (not served by any registry): trackers are made and keep their
// settings; nothing is sent.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;
    int dispatchPeriod;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) instance = new GoogleAnalytics();
        return instance;
    }

    public void setLocalDispatchPeriod(int seconds) { dispatchPeriod = seconds; }

    public Tracker newTracker(String trackingId) { return new Tracker(trackingId); }
}
