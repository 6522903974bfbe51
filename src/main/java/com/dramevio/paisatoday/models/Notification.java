/*
 * Holds a notification's title, text and time in epoch milliseconds. It is built either empty, to
 * be filled from storage, or from a JSON push payload.
 */
package com.dramevio.paisatoday.models;

import android.content.Context;

import com.dramevio.paisatoday.Utils.AppUtils;

import org.json.JSONObject;

public class Notification {
    public String title;
    public String description;
    public long dateTime;

    public String getFormattedDateTime(Context ctx) {
        return AppUtils.getReadable(ctx, dateTime);
    }

    public Notification() {

    }

    public Notification(JSONObject jsonObject) {
        try {
            title = jsonObject.getString("title");
            description = jsonObject.getString("message");
            // The time is taken at parse rather than from the payload. A missing title throws
            // before this line, so title stays null and dateTime stays 0.
            dateTime = System.currentTimeMillis();
        } catch (Exception ex) {

        }
    }
}
