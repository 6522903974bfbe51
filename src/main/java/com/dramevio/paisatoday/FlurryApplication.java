/*
 * Starts Flurry when the application is created, with verbose logging, a 5000 ms session
 * continuation window and capture of uncaught exceptions, and then initializes GATracker. It also
 * creates one Google Analytics tracker the first time one is asked for.
 */
package com.dramevio.paisatoday;

import android.app.Application;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.dramevio.paisatoday.Utils.GATracker;

public class FlurryApplication extends Application {

    // Google Analytics property id
    private static final String PROPERTY_ID = "UA-XXXXXXXX-X";

    private Tracker mTracker;

    @Override
    public void onCreate() {
        super.onCreate();

        new FlurryAgent.Builder()
        .withLogEnabled(true)
        .withLogLevel(Log.VERBOSE)
        .withContinueSessionMillis(5000)
        .withCaptureUncaughtExceptions(true)
        .build(this, "YOUR_FLURRY_API_KEY");

        GATracker.initialize(this);
    }

    /**
     * Synchronized, so two first calls at the same time still create only one tracker; later calls
     * return the stored one.
     */
    synchronized public Tracker getDefaultTracker() {
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mTracker = analytics.newTracker(PROPERTY_ID);
        }
        return mTracker;
    }

}
