package com.dravevia.bithdayapp.controller.service.impl;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.provider.CalendarContract;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.dravevia.R;
import com.dravevia.bithdayapp.controller.service.CalendarSyncService;
import com.dravevia.bithdayapp.model.db.CursorHelper;
import com.dravevia.bithdayapp.model.db.DataSource;
import com.dravevia.bithdayapp.model.domain.Event;
import com.dravevia.bithdayapp.model.domain.User;
import com.dravevia.bithdayapp.view.utils.LocaleUtils;
import com.dravevia.bithdayapp.view.utils.SettingsUtils;
import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;

import javax.inject.Inject;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;

@SuppressLint("NewApi")
public final class CalendarSyncServiceImpl implements CalendarSyncService {

    private static final String TAG = CalendarSyncServiceImpl.class.getName();

    /**
     * Count of events to add to Android Calendar with one ContentResolver.applyBatch(...) operation.
     */
    private static final int BATCH_OPERATIONS_COUNT = 200;

    /**
     * Stored as the calendar NAME when the calendar is created.
     */
    private static final String CALENDAR_NAME = "com_dravevia_birthday_app";

    /**
     * Static and written during each sync, so it is shared by all instances; generateTitle reads
     * the value set by the latest sync.
     */
    private static String languageCode;

    private Context context;

    @Inject
    public CalendarSyncServiceImpl(Context context) {
        this.context = context;
    }

    /**
     * The sync-adapter flag plus account name and type let the provider accept writes to this
     * app's own calendar; the account type must match the one used in the queries and inserts
     * below.
     */
    private static Uri getBirthdayAdapterUri(String accountName, Uri uri) {
        return uri.buildUpon().appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, accountName)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE,
                        "com.dravevia.birthdayapp.free.account")
                .build();
    }

    /**
     * Get the ID of a calendar for a specific account. Creates a new calendar for the account if there is none
     * and returns its id.
     *
     * @param ctx         context
     * @param accountName account name for the calendar owner
     * @return returns the calendar id or -1 if there was an error.
     */
    private static long getCalendar(Context ctx, String accountName) {
        Log.d(TAG, "getCalendar Method...");
        ContentResolver cr = ctx.getContentResolver();

        // Find calendar
        Uri uri = getBirthdayAdapterUri(accountName, CalendarContract.Calendars.CONTENT_URI);

        // Looks up by account name and type; the first matching row is taken as the calendar.
        final Cursor cur = cr.query(uri, new String[]{CalendarContract.Calendars._ID},
                CalendarContract.Calendars.ACCOUNT_NAME + " = ? AND " +
                        CalendarContract.Calendars.ACCOUNT_TYPE + " = ?",
                new String[]{accountName, "com.dravevia.birthdayapp.free.account"}, null);

        try {
            // A null cursor is treated the same as no calendar, so a failing query leads to a
            // create attempt.
            if (cur == null || !cur.moveToNext()) {

                // No calendar yet, we send create request to Calendar for our new Calendar
                ArrayList<ContentProviderOperation> opList = new ArrayList<>();
                ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(uri);

                builder.withValue(CalendarContract.Calendars.ACCOUNT_NAME, accountName);
                builder.withValue(CalendarContract.Calendars.ACCOUNT_TYPE, "com.dravevia.birthdayapp.free.account");
                builder.withValue(CalendarContract.Calendars.NAME, CALENDAR_NAME);
                builder.withValue(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, ctx.getString(R.string.birthday_label));
                builder.withValue(CalendarContract.Calendars.CALENDAR_COLOR, ctx.getResources().getInteger(R.color.holo_green_light));
                // Read-only access, so users cannot edit the generated events in their calendar
                // app.
                builder.withValue(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_READ);
                builder.withValue(CalendarContract.Calendars.OWNER_ACCOUNT, accountName);
                builder.withValue(CalendarContract.Calendars.SYNC_EVENTS, 1);
                builder.withValue(CalendarContract.Calendars.VISIBLE, 1);

                opList.add(builder.build());

                try {
                    // create calendar
                    cr.applyBatch(CalendarContract.AUTHORITY, opList);
                } catch (Exception e) {
                    Crashlytics.logException(e);
                    Log.e(TAG, "getCalendar() failed", e);
                    // -1 is the failure signal that doCalendarSynchronization checks for.
                    return -1;
                }
                // do method again to find the created calendar
                return getCalendar(ctx, accountName);
            } else {
                return cur.getLong(0);
            }
        } finally {
            if (cur != null && !cur.isClosed()) {
                cur.close();
            }
        }
    }

    private static ContentProviderOperation insertEvent(final String accountName, final long calendarId, final LocalDate eventDate,
                                                        final int iteratedYear, final String title) {

        final ContentProviderOperation.Builder builder =
                ContentProviderOperation.newInsert(getBirthdayAdapterUri(accountName, CalendarContract.Events.CONTENT_URI));

        // A birthday of 29 Feb moved to a non-leap year is clamped by Joda to 28 Feb. UTC midnight
        // matches the UTC zone required for all-day events.
        final DateTime startDate = eventDate.year().setCopy(iteratedYear).toDateTimeAtStartOfDay(DateTimeZone.UTC);
        final long startTime = startDate.getMillis();
        // The end is the next UTC midnight, as all-day events need, so each event spans exactly
        // one day.
        final long endTime = startDate.plusDays(1).getMillis();

        builder.withValue(CalendarContract.Events.CALENDAR_ID, calendarId);
        builder.withValue(CalendarContract.Events.DTSTART, startTime);
        builder.withValue(CalendarContract.Events.DTEND, endTime);
        builder.withValue(CalendarContract.Events.EVENT_TIMEZONE, "UTC");
        builder.withValue(CalendarContract.Events.ALL_DAY, 1);
        builder.withValue(CalendarContract.Events.TITLE, title);
        builder.withValue(CalendarContract.Events.STATUS, CalendarContract.Events.STATUS_CONFIRMED);
        builder.withValue(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_FREE);

        return builder.build();
    }

    /**
     * This changes the event: it sets the year count that the description reads, and that value
     * stays on the event after the call returns.
     */
    private static String generateTitle(Context context, Event event, int iteratedYear) {
        final User user = event.getUser();
        event.setYearCount(iteratedYear);

        // Generated event title: display name followed by the short description
        final String description = LocaleUtils.getDescriptionShort(languageCode, context, event);
        final String displayName = LocaleUtils.getDisplayName(context, user);
        return displayName + " " + description;
    }

    @Override
    public void doCalendarSynchronization() {

        // Both read and write are needed, because the sync both queries and deletes or inserts
        // rows.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
            // Permission has been granted, so we have to do synchronization
        } else {
            Log.w(TAG, "Permissions for accessing calendar was not granted");
            return;
        }

        Log.d(TAG, "Starting sync...");

        // The app name is used as the calendar account name, so the same calendar is found again
        // on later syncs.
        final String appName = context.getResources().getString(R.string.app_name);

        // Init a resource for storing opened Cursor that will iterate through contact events
        Cursor cursor = null;
        final ContentResolver contentResolver = context.getContentResolver();

        if (contentResolver == null) {
            Crashlytics.logException(new IllegalStateException("Unable to get content resolver!"));
            Log.e(TAG, "Unable to get content resolver!");
            return;
        }

        // Find the calendar id corresponding to the one we want to sync
        final long calId = getCalendar(context, appName);

        if (calId == -1) {
            Log.e(TAG, "Unable to create calendar");
            return;
        }

        {
            // clear the calendar
            String selection =
                    CalendarContract.Events.CALENDAR_ID + " = ?";

            // Delete all events in target calendar
            int deleted = contentResolver.delete(getBirthdayAdapterUri(appName, CalendarContract.Events.CONTENT_URI), selection, new String[]{String.valueOf(calId)});
            Log.i(TAG, "Events of birthday calendar is now empty, deleted " + deleted + " rows!");
            Log.i(TAG, "Reminders of birthday calendar is now empty!");
        }

        // List that should contain complete information about event's description, start date, calendar, etc
        final ArrayList<ContentProviderOperation> operationList = new ArrayList<>();
        final DataSource dbSource = DataSource.getInstance(context);

        try {
            dbSource.openRead();
        } catch (SQLiteException e) {
            Crashlytics.logException(e);
            Log.e(TAG, e.getMessage(), e);
            return;
        }

        // The cursor is closed in the finally block below, but dbSource is never closed in this
        // method.
        cursor = dbSource.getAllEventsOrderedCursor(null);

        if (cursor == null) {
            Crashlytics.logException(new IllegalStateException("Unable to get events from contacts! Cursor returns null!"));
            Log.e(TAG, "Unable to get events from contacts! Cursor returns null!");
            return;
        }

        languageCode = SettingsUtils.getPreferenceLanguageCode(context);

        // Iterate through list of events (birthdays) and prepare them for inserting
        try {
            // Computed once, so a sync that runs across New Year still uses one set of years.
            final int currentYear = LocalDate.now(DateTimeZone.UTC).getYear();

            while (cursor.moveToNext()) {

                final Event event = new CursorHelper(cursor).getEvent(context);
                final LocalDate eventDate = event.getEventDate();

                if (eventDate == null) {
                    continue; // this is not existing event
                }

                final int eventYear = eventDate.getYear();
                Log.d(TAG, "Event Year: " + eventYear);

                // Nine years in total: with currentYear 2024 this covers 2021 through 2029.
                final int maxIteratedYear = currentYear + 5;
                final int minIteratedYear = currentYear - 3;

                // Add event description to calendar for some years back and ahead
                for (int iteratedYear = minIteratedYear; iteratedYear <= maxIteratedYear; iteratedYear++) {
                    Log.d(TAG, "iteratedYear: " + iteratedYear);
                    // The year count is the age in that year; for example, born 1990 and
                    // iteratedYear 2024 gives 34.
                    final String title = generateTitle(context, event, iteratedYear - eventYear);
                    Log.d(TAG, "Title: " + title);

                    // Add event to calendar
                    final LocalDate nextEventDate = event.getNextEventDate();

                    if (nextEventDate != null) {
                        operationList.add(insertEvent(appName, calId, eventDate, iteratedYear, title));
                    }

                    // Batches are flushed once they pass 200 operations, so each batch holds at
                    // most 201.
                    if (operationList.size() > BATCH_OPERATIONS_COUNT) {
                        doBatchOperations(contentResolver, operationList);
                    }
                }
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        // Sends whatever is left after the loop, which is fewer than the flush threshold.
        if (operationList.size() > 0) {
            doBatchOperations(contentResolver, operationList);
        }

    }

    /**
     * Apply calendar operations for manipulating with Android Calendar.
     *
     * @param contentResolver content resolver
     * @param operationList    list of operations (insert, update)
     */
    private static void doBatchOperations(final ContentResolver contentResolver, final ArrayList<ContentProviderOperation> operationList) {
        try {
            Log.d(TAG, "Start applying the batch...");
            contentResolver.applyBatch(CalendarContract.AUTHORITY, operationList);
            Log.d(TAG, "Applying the batch was successful!");
            // The list is cleared only on success. After a failure the same operations stay and
            // are sent again with the next batch, which can add duplicates if part of the batch
            // was applied.
            operationList.clear();
        } catch (Exception e) {
            Crashlytics.logException(e);
            Log.e(TAG, "Applying batch error!", e);
        }
    }

}
