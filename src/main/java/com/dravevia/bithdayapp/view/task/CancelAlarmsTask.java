/*
 * Cancels the alarms of every stored event by walking all event rows and passing each event's id
 * to AlarmUtils.cancelAlarms. The database is opened read-write for the scan. The cursor and data
 * source are closed in finally. DeleteUsersAndEventsTask calls doInBackground directly on its own
 * thread instead of executing this task.
 */
package com.dravevia.bithdayapp.view.task;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.util.Log;

import com.dravevia.bithdayapp.model.db.CursorHelper;
import com.dravevia.bithdayapp.model.db.DataSource;
import com.dravevia.bithdayapp.model.domain.Event;
import com.dravevia.bithdayapp.view.utils.AlarmUtils;
import com.crashlytics.android.Crashlytics;

public class CancelAlarmsTask extends AsyncTask<Void, Void, Void> {
    private static final String TAG = CancelAlarmsTask.class.getSimpleName();

    private final Context context;

    public CancelAlarmsTask(final Context context) {
        this.context = context;
    }

    @Override
    protected Void doInBackground(Void... params) {
        DataSource dataSource = DataSource.getInstance(this.context);

        Cursor eventCursor = null;
        try {
            dataSource.openReadWrite();
            eventCursor = dataSource.getAllEvents();

            // A null cursor means no alarms are cancelled and the method goes straight to cleanup.
            if (eventCursor != null) {
                while (eventCursor.moveToNext()) {
                    // Each row is built into a full Event only to read its id.
                    CursorHelper helper = new CursorHelper(eventCursor);
                    Event event = helper.getEvent(this.context);
                    AlarmUtils.cancelAlarms(this.context, event.getId());
                }
            }
        } catch (SQLiteException e) {
            Crashlytics.logException(e);
            Log.e(TAG, e.getMessage(), e);
        } finally {
            if (eventCursor != null && !eventCursor.isClosed()) {
                eventCursor.close();
            }
            // The data source is closed even if opening it or querying failed.
            dataSource.close();
        }
        return null;
    }
}
