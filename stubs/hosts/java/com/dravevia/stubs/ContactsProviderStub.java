// Stand-in for the phone's contacts provider (ContactsContract, authority "com.android.contacts"),
// for tests and tries only: an in-memory SQLite database whose views "data", "raw_contacts" and
// "contacts" carry the columns of the real ones, queried with the caller's projection, selection,
// arguments and sort order as given.
package com.dravevia.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Register in a test with {@code Robolectric.setupContentProvider(ContactsProviderStub.class,
 * ContactsContract.AUTHORITY)} and fill it with {@link #addEvent} / {@link #addRawContact}.
 * URIs: content://com.android.contacts/{data,raw_contacts,contacts}[/ID]; the query parameters
 * account_name and account_type narrow the rows as the real provider does.
 */
public class ContactsProviderStub extends ContentProvider {

    private static final String RAW_COLUMNS = "contact_id INTEGER, account_type TEXT, account_name TEXT, "
            + "data_set TEXT, deleted INTEGER DEFAULT 0, display_name TEXT, display_name_alt TEXT, "
            + "starred INTEGER DEFAULT 0, photo_uri TEXT, photo_thumb_uri TEXT";

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE raw (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + RAW_COLUMNS + ")");
                final StringBuilder data = new StringBuilder("CREATE TABLE data_rows (_id INTEGER PRIMARY KEY "
                        + "AUTOINCREMENT, raw_contact_id INTEGER, mimetype TEXT, is_primary INTEGER DEFAULT 0, "
                        + "is_super_primary INTEGER DEFAULT 0");
                for (int i = 1; i <= 15; i++) {
                    data.append(", data").append(i).append(" TEXT");
                }
                db.execSQL(data.append(")").toString());
                // These contact columns are fixed rather than worked out: in_visible_group is
                // always 1, has_phone_number always 0 even with phone rows, photo_id null and
                // lookup the plain contact id.
                final String contactColumns = "r.contact_id AS lookup, r.display_name AS display_name_primary, "
                        + "r.display_name AS sort_key, NULL AS photo_id, NULL AS photo_file_id, "
                        + "1 AS in_visible_group, 0 AS has_phone_number";
                db.execSQL("CREATE VIEW data AS SELECT d.*, r.contact_id, r.account_type, r.account_name, "
                        + "r.data_set, r.deleted, r.display_name, r.display_name_alt, r.starred, r.photo_uri, "
                        + "r.photo_thumb_uri, " + contactColumns + " FROM data_rows d JOIN raw r ON d.raw_contact_id = r._id");
                db.execSQL("CREATE VIEW raw_contacts AS SELECT r.*, r.display_name AS display_name_primary, "
                        + "r.display_name_alt AS display_name_alt_primary, r.display_name AS sort_key FROM raw r");
                db.execSQL("CREATE VIEW contacts AS SELECT r.contact_id AS _id, r.display_name, r.display_name_alt, "
                        + "r.starred, r.photo_uri, r.photo_thumb_uri, " + contactColumns + " FROM raw r GROUP BY r.contact_id");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /**
     * Adds (or reuses) the raw contact of this contact in this account; returns its id.
     */
    public long addRawContact(long contactId, String displayName, String accountType, String accountName,
                              String photoUri) {
        final SQLiteDatabase db = helper.getWritableDatabase();
        try (Cursor c = db.query("raw", new String[]{"_id"},
                "contact_id = ? AND IFNULL(account_type, '') = ? AND IFNULL(account_name, '') = ?",
                new String[]{String.valueOf(contactId), accountType == null ? "" : accountType,
                        accountName == null ? "" : accountName}, null, null, null)) {
            if (c.moveToFirst()) {
                return c.getLong(0);
            }
        }
        final ContentValues values = new ContentValues();
        values.put("contact_id", contactId);
        values.put("display_name", displayName);
        values.put("account_type", accountType);
        values.put("account_name", accountName);
        values.put("photo_uri", photoUri);
        values.put("photo_thumb_uri", photoUri);
        return db.insertOrThrow("raw", null, values);
    }

    /**
     * Adds an event data row (CommonDataKinds.Event: data1 start date such as "1985-05-17" or
     * "--05-17", data2 type, data3 label) to the contact's raw contact in the account; returns
     * the data row id.
     */
    public long addEvent(long contactId, String displayName, String accountType, String accountName,
                         int type, String label, String startDate) {
        final ContentValues values = new ContentValues();
        values.put("raw_contact_id", addRawContact(contactId, displayName, accountType, accountName, null));
        values.put("mimetype", ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE);
        values.put("data1", startDate);
        values.put("data2", type);
        values.put("data3", label);
        return helper.getWritableDatabase().insertOrThrow("data_rows", null, values);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        final List<String> args = new ArrayList<>();
        final String where = where(uri, selection, selectionArgs, args, true);
        return helper.getReadableDatabase().query(uri.getPathSegments().get(0), projection, where,
                args.toArray(new String[0]), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // No aggregation runs here: a raw contact keeps whatever contact_id the caller gives,
        // where the platform provider joins raw contacts into contacts by itself.
        return ContentUris.withAppendedId(uri, helper.getWritableDatabase().insertOrThrow(table(uri), null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        final List<String> args = new ArrayList<>();
        final String where = where(uri, selection, selectionArgs, args, false);
        return helper.getWritableDatabase().update(table(uri), values, where, args.toArray(new String[0]));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        final List<String> args = new ArrayList<>();
        final String where = where(uri, selection, selectionArgs, args, false);
        // Rows are removed at once, whereas the platform provider, for a caller that is not a sync
        // adapter, only marks a raw contact deleted.
        return helper.getWritableDatabase().delete(table(uri), where, args.toArray(new String[0]));
    }

    @Override
    public String getType(Uri uri) {
        // Always null here, whereas the platform contacts provider names a MIME type for contacts,
        // raw contact and data URIs.
        return null;
    }

    /**
     * Writes go to the tables under the views: raw_contacts and data only.
     */
    private static String table(Uri uri) {
        final String path = uri.getPathSegments().get(0);
        if ("raw_contacts".equals(path)) {
            return "raw";
        }
        if ("data".equals(path)) {
            return "data_rows";
        }
        // Writes to the contacts path throw here, whereas the platform provider lets apps update
        // some contact columns such as starred.
        throw new IllegalArgumentException("Unsupported URI in the contacts stand-in: " + uri);
    }

    /**
     * The caller's selection, ANDed with the id from the path and, for queries, the account
     * query parameters.
     */
    private static String where(Uri uri, String selection, String[] selectionArgs, List<String> args, boolean accountParams) {
        final List<String> parts = new ArrayList<>();
        if (!TextUtils.isEmpty(selection)) {
            parts.add("(" + selection + ")");
            if (selectionArgs != null) {
                args.addAll(Arrays.asList(selectionArgs));
            }
        }
        final List<String> segments = uri.getPathSegments();
        if (segments.size() > 1) {
            parts.add("_id = ?");
            args.add(segments.get(1));
        }
        for (String param : accountParams ? new String[]{"account_name", "account_type"} : new String[0]) {
            final String value = uri.getQueryParameter(param);
            if (value != null) {
                parts.add(param + " = ?");
                args.add(value);
            }
        }
        return parts.isEmpty() ? null : TextUtils.join(" AND ", parts);
    }
}
