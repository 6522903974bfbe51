/*
 * Provides one shared SQLite helper for a notifications table that stores each push's title, text
 * and timestamp and returns them newest first. getInstance lazily creates the helper under a class
 * lock. onCreate builds the table when the database is first created. saveNotification inserts one
 * row per call, and getAllNotifications maps every row back into a Notification.
 */
package com.dramevio.paisatoday.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dramevio.paisatoday.models.Notification;

import java.util.ArrayList;

public class DatabaseHandler extends SQLiteOpenHelper {

    /**
     * Shared by all callers. Only the context from the first getInstance call reaches the helper;
     * later contexts are ignored.
     */
    private static DatabaseHandler _instance = null;

    // Database Version
    private static final int DATABASE_VERSION = 1;
    // Database Name
    private static final String DATABASE_NAME = "moneyplant";
    // Notifications table name
    private static final String TABLE_NOTIFICATION = "notifications";
    // Notifications Table Columns names
    private static final String ID = "id";
    private static final String TITLE = "title";
    private static final String MESSAGE = "message";
    private static final String DATE_TIME = "date_time";

    private static final String DB_KEY = "YOUR_DB_KEY";

    /**
     * The column is declared DATE, but saveNotification stores epoch milliseconds as a long.
     * SQLite keeps that as an integer, and getLong reads it back unchanged.
     */
    String CREATE_NOTIFICATION = "CREATE TABLE " + TABLE_NOTIFICATION + "("
            + ID + " INTEGER PRIMARY KEY   AUTOINCREMENT, "
            + TITLE + " TEXT,"
            + MESSAGE + " TEXT,"
            + DATE_TIME + " DATE"
            + ")";

    private DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Synchronized so two threads calling at once cannot both see null and build separate helpers.
     */
    public static synchronized DatabaseHandler getInstance(Context ctx) {
        if (_instance == null) {
            _instance = new DatabaseHandler(ctx);
        }

        return _instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database does not yet exist. onUpgrade is empty, so raising
        // DATABASE_VERSION leaves the existing table as it is.
        db.execSQL(CREATE_NOTIFICATION);
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * A null title or description from a failed parse is stored as SQL NULL. The id fills itself
     * through AUTOINCREMENT, so a repeated notification becomes a new row.
     */
    public void saveNotification(Notification aNotification) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put(TITLE, aNotification.title);
        cv.put(MESSAGE, aNotification.description);
        cv.put(DATE_TIME, aNotification.dateTime);
        db.insert(TABLE_NOTIFICATION, null, cv);
    }

    // Getting All Notifications
    public ArrayList<Notification> getAllNotifications() {
        ArrayList<Notification> notificationList = new ArrayList<Notification>();
        // Select All Query

        String selectQuery = "SELECT  * FROM " + TABLE_NOTIFICATION + " ORDER BY " + DATE_TIME + " DESC";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                Notification notification = new Notification();
                notification.title = cursor.getString(cursor.getColumnIndex(TITLE));
                notification.description = cursor.getString(cursor.getColumnIndex(MESSAGE));
                notification.dateTime = cursor.getLong(cursor.getColumnIndex(DATE_TIME));

                notificationList.add(notification);
            } while (cursor.moveToNext());
        }
        // Closes only the cursor. The database stays open for the shared helper's other callers.
        cursor.close();
        return notificationList;
    }
}
