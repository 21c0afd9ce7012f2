/*
 * Copies users and then events from another app's content providers into the local database, row
 * for row. Each user row also yields a display name, built with the current name setting and
 * stored in SharedPropertyProcessor under the user's _id. The events are read only after the user
 * cursor has been read and closed. onPostExecute then reschedules the repeatable alarm before
 * handing off to the parent.
 */
package com.dravevia.bithdayapp.view.task;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.dravevia.bithdayapp.controller.chain.base.AsyncTaskFragment;
import com.dravevia.bithdayapp.model.contentprovider.ClientUris;
import com.dravevia.bithdayapp.model.db.DbOpenHelper;
import com.dravevia.bithdayapp.view.activity.controls.TaskFragment;
import com.dravevia.bithdayapp.view.utils.AlarmUtils;
import com.dravevia.bithdayapp.view.utils.LocaleUtils;
import com.dravevia.bithdayapp.view.utils.SettingsUtils;
import com.dravevia.bithdayapp.view.utils.SharedPropertyProcessor;

/**
 * Imports users and events from the free version through the
 * `ClientUris.CONTENT_URI_USERS` and `ClientUris.CONTENT_URI_EVENTS`
 * content providers into the local database.
 */
public class ImportFromFreeTask extends AsyncTaskFragment<Void> {

    public ImportFromFreeTask(final TaskFragment taskFragment) {
        super(taskFragment, "Import data from free version", TaskType.IMPORT_FROM_FREE);
    }

    @Override
    protected Void doInBackground(Void... params) {
        DbOpenHelper helper = DbOpenHelper.getInstance(getContext());
        // Rows are written straight into the SQLite tables through the open helper rather than
        // through DataSource.
        SQLiteDatabase database = helper.getWritableDatabase();
        if (database == null)
            return null;

        Cursor userCursor = getContext().getContentResolver().query(ClientUris.CONTENT_URI_USERS, null, null, null, null);
        // A null cursor, as a query returns when the provider cannot be resolved, ends the task
        // with nothing imported.
        if (userCursor == null) {
            return null;
        }

        SharedPropertyProcessor processor = SharedPropertyProcessor.getInstance(getContext());
        String nameSetting = SettingsUtils.getDisplayNameSetting(getContext());
        while (userCursor.moveToNext()) {
            ContentValues userValues = new ContentValues();
            // Every column of the row, including _id, is copied, so the provider's column names
            // must match those of the local user table.
            DatabaseUtils.cursorRowToContentValues(userCursor, userValues);

            String lastName = userValues.getAsString("last_name");
            String firstName = userValues.getAsString("first_name");
            String title = userValues.getAsString("title");

            Long id = userValues.getAsLong("_id");
            // The name is cached before the insert, so it stays in the processor even if the
            // insert fails; SQLiteDatabase.insert returns -1 on failure rather than throwing.
            String displayName = LocaleUtils.getDisplayName(title, lastName, firstName, nameSetting);
            processor.put(id, displayName);

            database.insert("user", null, userValues);
        }
        userCursor.close();

        Cursor eventCursor = getContext().getContentResolver().query(ClientUris.CONTENT_URI_EVENTS, null, null, null, null);
        // If only the event query returns null, the users already inserted remain and no events
        // are imported.
        if (eventCursor == null) {
            return null;
        }

        while (eventCursor.moveToNext()) {
            ContentValues eventValues = new ContentValues();
            DatabaseUtils.cursorRowToContentValues(eventCursor, eventValues);

            // A failed insert returns -1 and the loop moves on to the next event row.
            database.insert("event", null, eventValues);
        }
        eventCursor.close();
        return null;
    }

    /**
     * Recreates the repeatable alarm after the import.
     */
    @Override
    protected void onPostExecute(Void result) {
        // The alarm is created before super runs, so it is in place before the parent's completion
        // handling.
        AlarmUtils.createRepeatableAlarm(getContext());
        super.onPostExecute(result);
    }
}
