/*
 * Resets the stored IS_ALL_APP_SYNCED flag to false on every broadcast it receives. It does this
 * regardless of the intent's action or extras.
 */
package com.dramevio.paisatoday.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dramevio.paisatoday.storage.PreferenceHandler;

public class PackageInstallReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        PreferenceHandler.getInstance(context).putBoolean(PreferenceHandler.IS_ALL_APP_SYNCED, false);
    }
}
