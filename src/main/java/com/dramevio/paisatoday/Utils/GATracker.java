/*
 * Holds the application's default analytics Tracker in a single shared instance so any code can
 * send event and screen hits through static calls. initialize must run first with the Application,
 * which is cast to the app's own application class to get the tracker. Later initialize calls keep
 * the first instance.
 */
package com.dramevio.paisatoday.Utils;

import android.app.Application;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.dramevio.paisatoday.FlurryApplication;

public class GATracker {

    private static GATracker instance = null;
    private Tracker mTracker;

    private GATracker(Application application) {
        mTracker = ((FlurryApplication)application).getDefaultTracker();
    }

    public static void initialize(Application application) {
        if (instance == null){
            instance = new GATracker(application);
        }
    }

    public static void sendEvent(String category, String action) {
        // Any failure is caught and the hit is dropped without notice, including the null instance
        // left when initialize was never called.
        try {
            instance.mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory(category)
                    .setAction(action)
                    .build());
        } catch (Exception e) {}
    }

    public static void sendScreen(String screenName) {
        try {
            // The screen name is set on the tracker before the view hit is built, and it stays set
            // for hits sent after it.
            instance.mTracker.setScreenName(screenName);
            instance.mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        } catch (Exception e) {}
    }
}
