/*
 * Every read and write goes to one private preferences file named by PREFERENCES_NAME. The key
 * constants name the login session values and the flags that the screens share.
 */
package com.dramevio.paisatoday.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One shared wrapper over the app's SharedPreferences. Obtain it only through getInstance().
 */
public class PreferenceHandler {

    private static PreferenceHandler _instance = null;

    private static final String PREFERENCES_NAME = "moneyplant";

    public static final String IS_LOGGED_IN = "is_logged_in";
    public static final String IS_FIRST_SYNC = "is_first_sync";
    public static final String IS_TUT_DISPLAYED = "is_tut_displayed";
    public static final String IS_ALL_APP_SYNCED = "is_all_app_synced";
    public static final String IS_NOTIFICATION_ON = "is_notification_on";
    public static final String PAYTM_USER_ID = "paytm_user_id";
    public static final String ACCESS_TOKEN = "access_token";
    public static final String MOBILE_NUMBER = "mobile_number";
    public static final String GCM_ID = "gcm_id";

    private SharedPreferences mPreferences;

    private PreferenceHandler(Context context) {
        // Built from the application context, so the shared instance never keeps an activity
        // alive.
        mPreferences = context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static PreferenceHandler getInstance(Context ctx) {
        if (_instance == null) {
            // The first caller's context creates the instance; contexts passed later are ignored.
            _instance = new PreferenceHandler(ctx);
        }

        return _instance;
    }

    public void putBoolean(String key, boolean value) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // read right after sees the new value.
        mPreferences.edit().putBoolean(key, value).apply();
    }

    /**
     * An unset key reads as false.
     */
    public boolean getBoolean(String key) {
        return mPreferences.getBoolean(key, false);
    }

    public void putString(String key, String value) {
        mPreferences.edit().putString(key, value).apply();
    }

    /**
     * An unset key reads as "", so no request carries a null.
     */
    public String getString(String key) {
        return mPreferences.getString(key, "");
    }
}
