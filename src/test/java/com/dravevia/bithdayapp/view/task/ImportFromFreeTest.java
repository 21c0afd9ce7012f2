/*
 * Robolectric test of importing from the other edition of the app. A test provider, registered
 * under the other edition's read authority, serves two people and their birthdays. Starting the
 * list screen with the import action replaces everyone stored before with those people and keeps
 * their event ids, and the replaced people's event alarms end up cancelled. The test polls the
 * list until it shows the two imported rows, then checks the database directly.
 */
package com.dravevia.bithdayapp.view.task;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;

import com.dravevia.R;
import com.dravevia.bithdayapp.model.db.DataSource;
import com.dravevia.bithdayapp.model.db.DbOpenHelper;
import com.dravevia.bithdayapp.model.domain.Event;
import com.dravevia.bithdayapp.model.utils.DateUtils;
import com.dravevia.bithdayapp.view.activity.UserListActivity;
import com.dravevia.bithdayapp.view.utils.AlarmUtils;
import com.dravevia.bithdayapp.view.utils.Constants;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import static com.dravevia.bithdayapp.view.receiver.AlarmReceiverTest.addPerson;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImportFromFreeTest {

    /** The other edition's read-only provider: two people with a birthday each. */
    public static class OtherEdition extends android.content.ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Routes by path: a path ending in "user" gets the people, and any other path gets the
            // events. Projection, selection, arguments and sort are ignored.
            if (uri.getPath().endsWith("user")) {
                final MatrixCursor users = new MatrixCursor(new String[]{"_id", "first_name", "last_name"});
                // Ids 7 and 8 are the keys the events below point at through user_id.
                users.addRow(new Object[]{7, "Anna", "Smith"});
                users.addRow(new Object[]{8, "Ivan", "Petrov"});
                return users;
            }
            final MatrixCursor events = new MatrixCursor(new String[]{"event_id", "user_id", "event_type", "event_date", "event_year_unknown"});
            // Dates are given as UTC millis of the birth day; the first event has a known year (0)
            // and the second an unknown one (1).
            events.addRow(new Object[]{20, 7, "BIRTHDAY", DateUtils.getMillisInUTC(new LocalDate(1990, 6, 15)), 0});
            events.addRow(new Object[]{21, 8, "BIRTHDAY", DateUtils.getMillisInUTC(new LocalDate(1985, 12, 24)), 1});
            return events;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * The provider is read-only: the write methods change nothing and return no uri or row
         * count.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void importReplacesEverythingWithTheOtherEditionsPeople() throws Exception {
        final Application context = RuntimeEnvironment.getApplication();
        DataSource.getInMemoryInstance(context).openReadWrite();
        final LocalDate today = LocalDate.now(DateTimeZone.UTC);
        // Three people with a birthday two days ahead, each with an armed alarm; the import must
        // remove all of them.
        for (String name : new String[]{"Old", "Older", "Oldest"}) {
            AlarmUtils.recreateEventAlarm(context, addPerson(context, name, today.plusDays(2), false));
        }
        // Registered under the authority the import reads from.
        Robolectric.setupContentProvider(OtherEdition.class, "com.dravevia.birthdayapp.pro.READ_DATABASE");

        // The import action in the launching intent starts the import as the activity comes up.
        final UserListActivity activity = Robolectric.buildActivity(UserListActivity.class,
                new Intent(context, UserListActivity.class).setAction(Constants.ACTION_IMPORT_FROM_FREE)).setup().get();
        final ListView list = activity.findViewById(R.id.events_list);
        // Polls up to 500 times, 20 ms apart, until the list shows exactly the two imported
        // people; old and new rows together would not end the wait.
        for (int i = 0; i < 500 && list.getCount() != 2; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        final Cursor rows = DbOpenHelper.getInstance(context).getReadableDatabase().rawQuery(
                "select first_name, event_id from user u join event e on u._id = e.user_id order by event_id", null);
        // Only two people remain, so the three stored before were deleted rather than kept
        // alongside.
        assertEquals(2, rows.getCount());
        rows.moveToFirst();
        assertEquals("Anna", rows.getString(0));
        // The imported event keeps its id 20 from the provider and belongs to the first imported
        // person.
        assertEquals(20, rows.getLong(1));
        rows.close();
        assertEquals(2, list.getCount());
        // the alarms of the deleted people are cancelled
        int eventAlarms = 0;
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            eventAlarms += "EVENT_ALARM".equals(shadowOf(alarm.operation).getSavedIntent().getAction()) ? 1 : 0;
        }
        // This counts every event alarm, so at this point the imported people have none scheduled
        // either.
        assertEquals(0, eventAlarms);
    }
}
