// Stand-in for Google Play services' GoogleAnalytics: the app-wide analytics instance that makes
// trackers. Analytics is a remote service, so nothing is ever dispatched here.
package com.google.android.gms.analytics;

import android.content.Context;
import android.util.Log;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /** Period in seconds between dispatches of queued hits; only logged. */
    public void setLocalDispatchPeriod(int dispatchPeriodInSeconds) {
        Log.d("GoogleAnalytics", "local dispatch period " + dispatchPeriodInSeconds + " s (nothing is dispatched)");
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
