// Stand-in for the phone's calendar provider (CalendarContract, authority "com.android.calendar"),
// for tests and tries only: in-memory SQLite tables "calendars" and "events" that take the
// caller's projection, selection, arguments and sort order as given.
package com.dravevia.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.TextUtils;

/**
 * Register in a test with {@code Robolectric.setupContentProvider(CalendarProviderStub.class,
 * CalendarContract.AUTHORITY)}; read it back through the ContentResolver with
 * CalendarContract.Calendars.CONTENT_URI and CalendarContract.Events.CONTENT_URI.
 * As in the real provider, only a sync adapter (caller_is_syncadapter=true) may write calendars.
 */
public class CalendarProviderStub extends ContentProvider {

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT, "
                        + "account_type TEXT, name TEXT, calendar_displayName TEXT, calendar_color INTEGER, "
                        + "calendar_access_level INTEGER, ownerAccount TEXT, sync_events INTEGER, visible INTEGER, "
                        + "calendar_timezone TEXT, deleted INTEGER DEFAULT 0, dirty INTEGER DEFAULT 0)");
                db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, calendar_id INTEGER, "
                        + "title TEXT, description TEXT, eventLocation TEXT, dtstart INTEGER, dtend INTEGER, "
                        + "duration TEXT, eventTimezone TEXT, eventEndTimezone TEXT, allDay INTEGER DEFAULT 0, "
                        + "rrule TEXT, eventStatus INTEGER, availability INTEGER, hasAlarm INTEGER DEFAULT 0, "
                        + "deleted INTEGER DEFAULT 0, dirty INTEGER DEFAULT 0)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return helper.getReadableDatabase().query(table(uri, false), projection, where(uri, selection),
                args(uri, selectionArgs), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Rows go straight into the table with no checks of their own, whereas the platform
        // provider turns away an event that lacks required columns such as its start time.
        return ContentUris.withAppendedId(uri, helper.getWritableDatabase().insertOrThrow(table(uri, true), null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().update(table(uri, true), values, where(uri, selection), args(uri, selectionArgs));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().delete(table(uri, true), where(uri, selection), args(uri, selectionArgs));
    }

    @Override
    public String getType(Uri uri) {
        // Always null in this stub, whereas the platform's calendar provider names a MIME type for
        // its events URIs.
        return null;
    }

    private static String table(Uri uri, boolean write) {
        final String table = uri.getPathSegments().get(0);
        // Only these two tables are served; the platform provider also serves other paths such as
        // reminders, attendees and instances, which throw IllegalArgumentException here.
        if (!"calendars".equals(table) && !"events".equals(table)) {
            throw new IllegalArgumentException("Unsupported URI in the calendar stand-in: " + uri);
        }
        if (write && "calendars".equals(table)
                && !"true".equalsIgnoreCase(uri.getQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER))) {
            throw new IllegalArgumentException("Only sync adapters may write calendars: " + uri);
        }
        return table;
    }

    /**
     * The caller's selection, ANDed with the id from a content://.../TABLE/ID path.
     */
    private static String where(Uri uri, String selection) {
        if (uri.getPathSegments().size() < 2) {
            return selection;
        }
        return TextUtils.isEmpty(selection) ? "_id = ?" : "(" + selection + ") AND _id = ?";
    }

    private static String[] args(Uri uri, String[] selectionArgs) {
        if (uri.getPathSegments().size() < 2) {
            return selectionArgs;
        }
        final String[] args = new String[selectionArgs == null ? 1 : selectionArgs.length + 1];
        if (selectionArgs != null) {
            System.arraycopy(selectionArgs, 0, args, 0, selectionArgs.length);
        }
        args[args.length - 1] = uri.getPathSegments().get(1);
        return args;
    }
}
