// Stand-in for Google Analytics (not served by any registry): a tracker that keeps its switches.
package com.google.android.gms.analytics;

public class Tracker {
    final String trackingId;
    boolean exceptionReporting, advertisingIdCollection, autoActivityTracking;

    Tracker(String trackingId) { this.trackingId = trackingId; }

    public void enableExceptionReporting(boolean on) { exceptionReporting = on; }

    public void enableAdvertisingIdCollection(boolean on) { advertisingIdCollection = on; }

    public void enableAutoActivityTracking(boolean on) { autoActivityTracking = on; }
}
