/*
 * Refreshes every stored event and reschedules alarms for the events due within a week.
 * processEventsForFutureWeek opens the database read-write and walks all events in the order the
 * data source returns them. It passes each event to updateEvent, then measures the days from today
 * (UTC) to the event's alarm date. The cursor and database are closed in the finally block on
 * every path, including the early return when no cursor is available.
 */
package com.dravevia.bithdayapp.controller.service.impl;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.dravevia.bithdayapp.controller.service.EventUpdateService;
import com.dravevia.bithdayapp.model.db.CursorHelper;
import com.dravevia.bithdayapp.model.db.DataSource;
import com.dravevia.bithdayapp.model.domain.Event;
import com.dravevia.bithdayapp.model.utils.BirthdayUtils;
import com.dravevia.bithdayapp.view.utils.AlarmUtils;

import javax.inject.Inject;

import org.joda.time.DateTimeConstants;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;

public class EventUpdateServiceImpl implements EventUpdateService {

    private static final String TAG = EventUpdateServiceImpl.class.getSimpleName();

    private Context context;

    @Inject
    public EventUpdateServiceImpl(Context context) {
        this.context = context;
    }

    @Override
    public int processEventsForFutureWeek() {
        final DataSource dbSource = DataSource.getInstance(context);
        Cursor cursor = null;
        // Returned as 0 when the cursor is null; the finally block still closes the database.
        int processedCount = 0;

        try {
            dbSource.openReadWrite();
            cursor = dbSource.getAllEventsOrderedCursor(null);

            if (cursor == null) {
                return processedCount;
            }

            while (cursor.moveToNext()) {
                final Event event = new CursorHelper(cursor).getEvent(context);

                dbSource.updateEvent(event);

                final LocalDate now = LocalDate.now(DateTimeZone.UTC);
                // Example: an alarm 7 days out gives deltaDays 7, which meets the DAYS_PER_WEEK
                // limit and is rescheduled, while an alarm 8 days out is skipped.
                final int deltaDays = BirthdayUtils.daysBetween(now, event.getAlarmDate().toLocalDate());

                // Do pre-planning event only if it is less than 8 days left.
                if (deltaDays <= DateTimeConstants.DAYS_PER_WEEK) {
                    AlarmUtils.recreateEventAlarm(context, event);
                    processedCount++;
                }
            }

            Log.d(TAG, "Processed " + processedCount + " events");
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            dbSource.close();
        }

        return processedCount;
    }
}
