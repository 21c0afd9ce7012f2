/*
 * Robolectric tests for calendar sync. Turning the sync preference on in the settings screen first
 * requests calendar permissions, and only after they are granted creates a sync account. Firing
 * the scheduled calendar alarm then fills a read-only calendar with all-day birthday events in a
 * stubbed calendar provider. setUp opens an in-memory database, registers the provider stub under
 * the CalendarContract authority and makes AsyncTask work run inline, so each alarm's writes are
 * done before the assertions. tearDown restores the default executor. syncByAlarm fires only the
 * calendar-update alarms and drains the main looper.
 */
package com.dravevia.bithdayapp.model.calendar;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;

import com.dravevia.bithdayapp.model.db.DataSource;
import com.dravevia.bithdayapp.view.activity.SettingsActivity;
import com.dravevia.stubs.CalendarProviderStub;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static com.dravevia.bithdayapp.view.receiver.AlarmReceiverTest.addPerson;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CalendarSyncTest {

    /**
     * Account type the sync account must be created under; the calendar row's ACCOUNT_TYPE column
     * is checked against it as well.
     */
    private static final String ACCOUNT_TYPE = "com.dravevia.birthdayapp.free.account";
    private final Application context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Opened for writing so addPerson can store people that the alarm-driven sync later reads.
        DataSource.getInMemoryInstance(context).openReadWrite();
        Robolectric.setupContentProvider(CalendarProviderStub.class, CalendarContract.AUTHORITY);
        // Runnable::run executes AsyncTask background work on the calling thread, so results are
        // in place once the alarm fires and the looper idles; passing null in tearDown undoes this
        // for later tests.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        ShadowPausedAsyncTask.overrideExecutor(null);
    }

    @Test
    public void turningSyncOnAsksPermissionsThenCreatesTheAccount() {
        final SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((CheckBoxPreference) activity.findPreference("calendar_sync_enabled")).setChecked(true);

        // no calendar permissions yet: they are asked for, no account is made
        final AccountManager accountManager = AccountManager.get(context);
        // Counting accounts before the grant shows the account is made only after the permission
        // result, not when the box is ticked.
        assertEquals(0, accountManager.getAccountsByType(ACCOUNT_TYPE).length);
        final ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR},
                request.requestedPermissions);

        // The grant goes to the shadow first, so permission checks made while handling the result
        // see both calendar permissions as held.
        shadowOf(context).grantPermissions(request.requestedPermissions);
        // The two zeros are PackageManager.PERMISSION_GRANTED for each of the two permissions,
        // simulating the user accepting both.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0, 0});
        final Account account = new Account("Birthdays", ACCOUNT_TYPE);
        assertArrayEquals(new Account[]{account}, accountManager.getAccountsByType(ACCOUNT_TYPE));
        // the account syncs the calendar, weekly
        assertEquals(1, ContentResolver.getIsSyncable(account, CalendarContract.AUTHORITY));
        // The period is in seconds: 7 days × 86400 s = 604800, one sync a week.
        assertEquals(604800L, ContentResolver.getPeriodicSyncs(account, CalendarContract.AUTHORITY).get(0).period);
    }

    @Test
    public void calendarAlarmFillsReadOnlyBirthdayCalendar() {
        shadowOf(context).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        addPerson(context, "Anna", new LocalDate(1990, 6, 15), false);
        addPerson(context, "Ivan", new LocalDate(1984, 2, 29), true);
        // while sync is off in the settings the alarm writes nothing
        syncByAlarm();
        // With the preference unset the alarm must leave the events table empty.
        assertEquals(0, context.getContentResolver().query(CalendarContract.Events.CONTENT_URI, null, null, null, null).getCount());
        // commit writes synchronously, so the next alarm run already sees sync as enabled.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("calendar_sync_enabled", true).commit();
        // twice: the second run replaces the first one's rows
        syncByAlarm();
        syncByAlarm();

        final Cursor calendars = context.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI,
                new String[]{CalendarContract.Calendars._ID, CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL,
                        CalendarContract.Calendars.ACCOUNT_TYPE}, null, null, null);
        // Still exactly one calendar after two runs, so a rerun reuses the calendar instead of
        // adding another.
        assertEquals(1, calendars.getCount());
        calendars.moveToFirst();
        // CAL_ACCESS_READ marks the calendar read-only, so its events cannot be edited in a
        // calendar app.
        assertEquals(CalendarContract.Calendars.CAL_ACCESS_READ, calendars.getInt(1));
        assertEquals(ACCOUNT_TYPE, calendars.getString(2));

        // each person for three years back and five ahead, all-day events on the day
        final int year = LocalDate.now(DateTimeZone.UTC).getYear();
        // All-day events are matched on dtstart as midnight UTC of the day, in milliseconds.
        final DateTime annasDay = new LocalDate(year, 6, 15).toDateTimeAtStartOfDay(DateTimeZone.UTC);
        final Cursor events = context.getContentResolver().query(CalendarContract.Events.CONTENT_URI,
                new String[]{CalendarContract.Events.TITLE, CalendarContract.Events.ALL_DAY, CalendarContract.Events.DTEND},
                "calendar_id = ? AND dtstart = ?", new String[]{calendars.getString(0), String.valueOf(annasDay.getMillis())}, null);
        events.moveToFirst();
        // The title holds the age reached this year; if the current year were 2025 it would read
        // "Anna Will be 35 years".
        assertEquals("Anna Will be " + (year - 1990) + " years", events.getString(0));
        assertEquals(1, events.getInt(1));
        // An all-day event ends at the next UTC midnight, exactly one day after its start.
        assertEquals(annasDay.plusDays(1).getMillis(), events.getLong(2));
        // Ivan, added with the flag set to true, gets the plain title "Ivan Birthday" with no age
        // in it.
        final Cursor ivan = context.getContentResolver().query(CalendarContract.Events.CONTENT_URI,
                new String[]{CalendarContract.Events.DTSTART}, "title = ?", new String[]{"Ivan Birthday"}, null);
        // 9 rows: three years back, the current year and five years ahead (3 + 1 + 5).
        assertEquals(9, ivan.getCount());
        // born on Feb 29: on Feb 29 in leap years
        while (ivan.moveToNext()) {
            final LocalDate day = new LocalDate(ivan.getLong(0), DateTimeZone.UTC);
            // For example, 2025 is not a leap year, so its event falls on Feb 28; 2028 is, so its
            // event falls on Feb 29.
            assertEquals(day.year().isLeap() ? 29 : 28, day.getDayOfMonth());
        }
        // 18 = 9 events × 2 people; two runs that appended rows would give 36.
        assertEquals(18, context.getContentResolver().query(CalendarContract.Events.CONTENT_URI, null, null, null, null).getCount());
    }

    /**
     * Fires each scheduled alarm whose pending intent has the action REPEATABLE_UPDATE_CALENDAR
     * and leaves all other alarms alone, then idles the main looper so the broadcast and anything
     * it posts finish; with no such alarm scheduled nothing is written.
     */
    private void syncByAlarm() {
        final ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if ("REPEATABLE_UPDATE_CALENDAR".equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                alarms.fireAlarm(alarm);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
