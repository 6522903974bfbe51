// Stand-in for the analytics SDK of the same name, which no registry here serves: it logs each
// session it is given and sends nothing.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public class FlurryAgent {
    private static final String TAG = "FlurryAgent";

    public static void onStartSession(Context context) {
        Log.i(TAG, "session start: " + context.getClass().getName());
    }

    public static void onEndSession(Context context) {
        Log.i(TAG, "session end: " + context.getClass().getName());
    }

    public static class Builder {
        private boolean logEnabled, captureUncaughtExceptions;
        private int logLevel;
        private long continueSessionMillis;

        public Builder withLogEnabled(boolean logEnabled) {
            this.logEnabled = logEnabled;
            return this;
        }

        public Builder withLogLevel(int logLevel) {
            this.logLevel = logLevel;
            return this;
        }

        public Builder withContinueSessionMillis(long continueSessionMillis) {
            this.continueSessionMillis = continueSessionMillis;
            return this;
        }

        public Builder withCaptureUncaughtExceptions(boolean captureUncaughtExceptions) {
            this.captureUncaughtExceptions = captureUncaughtExceptions;
            return this;
        }

        /**
         * Unlike the Flurry SDK, whose build starts its agent with this key, this stub starts
         * nothing: the settings gathered by the with* calls only reach this log line.
         */
        public void build(Context context, String apiKey) {
            Log.i(TAG, "init: apiKey=" + apiKey + " logEnabled=" + logEnabled + " logLevel=" + logLevel
                    + " continueSessionMillis=" + continueSessionMillis
                    + " captureUncaughtExceptions=" + captureUncaughtExceptions);
        }
    }
}
