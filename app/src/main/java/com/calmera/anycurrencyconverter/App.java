/*
 * Runs once when the process starts. It keeps a static application Context, then sets up crash
 * reporting with Crashlytics and Google Analytics, and starts DownloadService. Other classes read
 * the Context and a single shared Tracker through the static getters, which only work after
 * onCreate has run.
 */
package com.calmera.anycurrencyconverter;

import android.content.Context;
import android.content.Intent;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.calmera.anycurrencyconverter.service.DownloadService;

import io.fabric.sdk.android.Fabric;

/***
 * The first class that will load when application will start.
 * Sets up crash reporting and analytics and starts the download service.
 */
public class App extends MultiDexApplication {

    private static Tracker mTracker;
    public static GoogleAnalytics analytics;

    // Context
    private static Context mContext;

    @Override
    public void onCreate() {
        super.onCreate();

        // getDefaultTracker reads this field, so it must be set first. It holds the application
        // object, which lives as long as the process.
        mContext = this;
        MultiDex.install(mContext);

        Fabric.with(this, new Crashlytics());

        analytics = GoogleAnalytics.getInstance(this);
        // Analytics hits are queued on the device and sent every 1800 seconds, which is every 30
        // minutes.
        analytics.setLocalDispatchPeriod(1800);

        Intent downladService = new Intent(this, DownloadService.class);
        this.startService(downladService);

    }

    public static Context getContext(){
        return mContext;
    }

    /**
     * It is synchronized so that two threads calling at once cannot each create a tracker. Every
     * later call returns the same instance.
     */
    synchronized public static Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(getContext()).newTracker("UA-00000000-0");
        }
        return mTracker;
    }


}
