/*
 * A read-only content provider that serves the user and event tables. The static matcher maps each
 * incoming URI to a table code. query turns that code into a table name and its column list, runs
 * a strict SQLiteQueryBuilder against the helper's readable database and returns a cursor bound to
 * the URI. Insert, delete and update throw, and getType reports no MIME type.
 */
package com.dravevia.bithdayapp.model.contentprovider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.dravevia.bithdayapp.model.db.DbOpenHelper;
import com.dravevia.bithdayapp.model.db.columns.EventColumns;
import com.dravevia.bithdayapp.model.db.columns.UserColumns;

import java.util.HashMap;
import java.util.Map;

public class EventsContentProvider extends ContentProvider {

    /**
     * Match codes returned by URI_MATCHER; a URI that matches neither yields NO_MATCH, and query
     * then throws.
     */
    private static final int USER_LIST = 1;

    private static final int EVENT_LIST = 10;

    private static final String AUTHORITY = "com.dravevia.READ_DATABASE";


    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        URI_MATCHER.addURI(AUTHORITY, "user", USER_LIST);
        URI_MATCHER.addURI(AUTHORITY, "event", EVENT_LIST);
    }

    private DbOpenHelper dbHelper;

    @Override
    public boolean onCreate() {
        // Takes the helper from DbOpenHelper.getInstance; no database is opened until a query
        // calls getReadableDatabase.
        dbHelper = DbOpenHelper.getInstance(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        final String[] columns;

        switch (URI_MATCHER.match(uri)) {
            case USER_LIST:
                queryBuilder.setTables("user");
                columns = UserColumns.ALL_COLUMNS;
                break;
            case EVENT_LIST:
                queryBuilder.setTables("event");
                columns = EventColumns.ALL_COLUMNS;
                break;
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }

        // Strict mode makes the builder reject requested columns that are missing from the
        // projection map set below.
        queryBuilder.setStrict(true);
        // The projection map holds the table's own columns, so the projection is limited to them.
        final Map<String, String> projectionMap = new HashMap<>();
        for (String column : columns) {
            projectionMap.put(column, column);
        }
        queryBuilder.setProjectionMap(projectionMap);

        SQLiteDatabase readableDatabase = dbHelper.getReadableDatabase();
        // A null projection selects every mapped column, grouping and having are not supported,
        // and the caller closes the returned cursor.
        Cursor cursor = queryBuilder.query(readableDatabase, projection, selection, selectionArgs, null, null, sortOrder);
        // Make sure that potential listeners are getting notified
        cursor.setNotificationUri(getContext().getContentResolver(), uri);

        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }


    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
