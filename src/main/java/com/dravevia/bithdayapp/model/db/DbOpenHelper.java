package com.dravevia.bithdayapp.model.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates the user and event tables. Dates are stored as UTC epoch millis, the alarm time as text
 * (see CursorHelper).
 */
public class DbOpenHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "birthdays.db";

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade, which changes nothing yet.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String CREATE_USER_TABLE = "CREATE TABLE user ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "fb_id TEXT, "
            + "vk_id TEXT, "
            + "ok_id TEXT, "
            + "mail_id TEXT, "
            + "mail_link TEXT, "
            + "google_id TEXT, "
            + "contact_id TEXT, "
            + "last_name TEXT, "
            + "first_name TEXT, "
            + "additional_name TEXT, "
            + "title TEXT, "
            + "pic_url TEXT, "
            + "note TEXT, "
            + "updated INTEGER)";

    // Events go with their user: foreign keys are switched on in onConfigure.
    private static final String CREATE_EVENT_TABLE = "CREATE TABLE event ("
            + "event_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "user_id INTEGER REFERENCES user(_id) ON DELETE CASCADE, "
            + "event_type TEXT, "
            + "event_date INTEGER, "
            + "next_event_date INTEGER, "
            + "event_year_count INTEGER, "
            + "event_year_unknown INTEGER, "
            + "event_alarm_date INTEGER, "
            + "alarm_days_offset INTEGER, "
            + "alarm_exact_time TEXT)";

    /**
     * Shared by every getInstance caller; getInMemoryInstance replaces it.
     */
    private static DbOpenHelper instance;

    private DbOpenHelper(Context context, String name) {
        super(context, name, null, DATABASE_VERSION);
    }

    public static synchronized DbOpenHelper getInstance(Context context) {
        if (instance == null) {
            // The application context is used, so the long-lived helper keeps no activity alive.
            instance = new DbOpenHelper(context.getApplicationContext(), DATABASE_NAME);
        }
        return instance;
    }

    /**
     * Replaces the shared instance, like DataSource.getInMemoryInstance, so every user of the
     * database sees the same in-memory one.
     */
    public static synchronized DbOpenHelper getInMemoryInstance(Context context) {
        // A null name makes SQLiteOpenHelper open a database that lives only in memory.
        instance = new DbOpenHelper(context.getApplicationContext(), null);
        return instance;
    }

    @Override
    public void onConfigure(SQLiteDatabase db) {
        // SQLite enables foreign keys per connection, and onConfigure runs on every open. Without
        // this, deleting a user would leave its events behind.
        db.setForeignKeyConstraintsEnabled(true);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // user is created first, since event refers to it.
        db.execSQL(CREATE_USER_TABLE);
        db.execSQL(CREATE_EVENT_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only version 1 exists so far.
    }
}
