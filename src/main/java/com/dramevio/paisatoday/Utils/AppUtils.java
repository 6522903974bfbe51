/*
 * Turns a timestamp into relative time text measured in minutes, such as "5 minutes ago", and
 * builds a transaction id from the current time in milliseconds followed by the stored user id
 * preference.
 */
package com.dramevio.paisatoday.Utils;

import android.content.Context;
import android.text.format.DateUtils;

import com.dramevio.paisatoday.storage.PreferenceHandler;

public class AppUtils {
    public static String getReadable(Context context,long timestamp) {

        long now = System.currentTimeMillis();
        CharSequence readable = DateUtils.getRelativeTimeSpanString(timestamp,now, DateUtils.MINUTE_IN_MILLIS);
        return readable.toString();
    }

    public static String getTransaction(Context context) {
        String tx = PreferenceHandler.getInstance(context).getString(PreferenceHandler.PAYTM_USER_ID);
        tx = System.currentTimeMillis() + tx;
        // Only the last 32 characters are kept, so leading timestamp digits go first; a 13-digit
        // time plus a 25-character id is 38 long, so endindex is 6.
        if(tx.length() > 32) {
            int endindex = tx.length() - 32;
            tx = tx.substring(endindex);
        }
        return tx;
    }
}
