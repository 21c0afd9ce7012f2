/*
 * Robolectric tests of the alarm broadcast receiver. One test covers the event alarm that posts a
 * reminder notification; the other covers the repeatable maintenance broadcast, which moves stale
 * next dates, ages and alarms forward and arms alarms for the coming week. People are stored with
 * addPerson, alarms are created by AlarmUtils or by the receiver itself, and the shadow alarm
 * manager lets the tests find and fire alarms by action. AsyncTasks run inline during each test,
 * so idling the main looper after a broadcast is enough for all its work to finish before the
 * assertions.
 */
package com.dravevia.bithdayapp.view.receiver;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.dravevia.R;
import com.dravevia.bithdayapp.model.db.DataSource;
import com.dravevia.bithdayapp.model.db.DbOpenHelper;
import com.dravevia.bithdayapp.model.domain.Event;
import com.dravevia.bithdayapp.model.domain.User;
import com.dravevia.bithdayapp.model.enums.CEventType;
import com.dravevia.bithdayapp.model.utils.DateUtils;
import com.dravevia.bithdayapp.view.activity.UserInfoActivity;
import com.dravevia.bithdayapp.view.utils.AlarmUtils;
import com.dravevia.bithdayapp.view.utils.Constants;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {

    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * Today in UTC, matching the UTC day millis that the maintenance test reads from the event
     * table.
     */
    private final LocalDate today = LocalDate.now(DateTimeZone.UTC);
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));

    @Before
    public void setUp() {
        DataSource.getInMemoryInstance(context).openReadWrite();
        // Runs every AsyncTask on the calling thread, so work the receiver hands to one is done
        // once the broadcast has been processed; tearDown restores the default so other test
        // classes are unaffected.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        ShadowPausedAsyncTask.overrideExecutor(null);
    }

    /**
     * Stores a person with a birthday as the editor does, after the launcher wrote the settings'
     * defaults. Ages in these tests are multiples of four, so a Feb 29 stays a Feb 29.
     */
    public static Event addPerson(Context context, String name, LocalDate date, boolean yearUnknown) {
        // Default values never overwrite a value already set, so preferences a test changed before
        // adding people are kept.
        PreferenceManager.setDefaultValues(context, R.xml.preferences, false);
        // Unlike the list test's helper, this one does not open the database; setUp has already
        // done that.
        final DataSource dataSource = DataSource.getInstance(context);
        final User user = new User();
        user.setFirstName(name);
        final Event event = new Event.Builder().setEventType(CEventType.BIRTHDAY).setEventDate(date)
                .setYearUnknown(yearUnknown).build(context);
        event.setUser(dataSource.createUser(user));
        return dataSource.createEvent(event);
    }

    private void broadcast(Intent intent) {
        // An explicit component sends the broadcast straight to AlarmReceiver whatever its
        // manifest filters; idling the main looper then runs onReceive.
        context.sendBroadcast(intent.setClass(context, AlarmReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<ShadowAlarmManager.ScheduledAlarm> alarmsWithAction(String action) {
        final List<ShadowAlarmManager.ScheduledAlarm> found = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // Alarms are told apart by the action of the intent inside their PendingIntent, since
            // event alarms and the repeatable ones share the one alarm manager.
            if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                found.add(alarm);
            }
        }
        return found;
    }

    @Test
    public void eventAlarmPostsReminderWithPersonsText() {
        // Three cases: a birthday three days ahead with a known year, a year-unknown birthday
        // today, and one whose person is deleted before the alarms fire.
        final Event anna = addPerson(context, "Anna", today.plusDays(3).minusYears(28), false);
        final Event ivan = addPerson(context, "Ivan", today.minusYears(40), true);
        final Event gone = addPerson(context, "Gone", today.plusDays(5), false);
        for (Event event : new Event[]{anna, ivan, gone}) {
            AlarmUtils.recreateEventAlarm(context, event);
        }
        // an alarm left for a person deleted since posts nothing
        DataSource.getInstance(context).deleteUsersById(new Long[]{gone.getUser().getId()});
        // Every scheduled event alarm is fired, including the deleted person's, and the looper is
        // idled after each so its notification is posted before the next one fires.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarmsWithAction("EVENT_ALARM")) {
            alarms.fireAlarm(alarm);
            shadowOf(Looper.getMainLooper()).idle();
        }

        final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        final List<Notification> posted = shadowOf(manager).getAllNotifications();
        // Two, not three: the deleted person's alarm fired but posted nothing.
        assertEquals(2, posted.size());
        // Notifications are keyed by the event id, so each person's reminder can be looked up
        // directly.
        final Notification annaNote = shadowOf(manager).getNotification(anna.getId().intValue());
        assertEquals("Anna", annaNote.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // Age 28 and 3 days follow from the birth date, today plus 3 days minus 28 years.
        assertEquals("Turns 28 in 3 days", annaNote.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        final Intent opens = shadowOf(annaNote.contentIntent).getSavedIntent();
        assertEquals(UserInfoActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals((long) anna.getId(), opens.getLongExtra(Constants.EVENT_ID_ALIAS, 0));
        // With the year unknown the text carries no age, only that the birthday is today.
        assertEquals("Birthday today", shadowOf(manager).getNotification(ivan.getId().intValue())
                .extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // notifications turned off in the settings: nothing more is posted
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("notifications_enabled", false).commit();
        // Cleared first, so any notification counted next would have to be a new one.
        manager.cancelAll();
        // Broadcast directly with the event id extra, as a fired alarm would deliver it.
        broadcast(new Intent("EVENT_ALARM").putExtra(Constants.EVENT_ID_ALIAS, anna.getId()));
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
    }

    @Test
    public void maintenanceRefreshesDatesAndArmsAlarmsOfTheComingWeek() {
        // Default date "1" and a time of 36000000 ms, which is 10 hours, set the default reminder
        // to one day before at 10:00, as the comment further down expects.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("notification_default_date", "1")
                .putLong("notification_default_time", 36000000L).commit();
        final Event anna = addPerson(context, "Anna", today.plusDays(3).minusYears(28), false);
        final Event bob = addPerson(context, "Bob", today.plusDays(30).minusYears(24), false);
        // stored a year ago: last year's next date, age and (past) alarm
        for (Event event : new Event[]{anna, bob}) {
            event.setNextEventDate(event.getNextEventDate().minusYears(1));
            event.setYearCount(event.getYearCount() - 1);
            event.setAlarmDate(event.getAlarmDate().minusYears(1));
            // Written back, so the database holds the year-old state that the maintenance
            // broadcast must repair.
            DataSource.getInstance(context).updateEvent(event);
        }

        broadcast(new Intent("REPEATABLE_UPDATE_STATE_EVENT"));

        // Read straight from the event table, ordered by id so the first person's row comes first.
        final Cursor row = DbOpenHelper.getInstance(context).getReadableDatabase().rawQuery(
                "select next_event_date, event_year_count from event order by event_id", null);
        row.moveToNext();
        // next_event_date holds UTC millis of the day, so it is compared with getMillisInUTC of
        // the expected date.
        assertEquals(DateUtils.getMillisInUTC(today.plusDays(3)), row.getLong(0));
        assertEquals(28, row.getInt(1));
        row.moveToNext();
        assertEquals(DateUtils.getMillisInUTC(today.plusDays(30)), row.getLong(0));
        assertEquals(24, row.getInt(1));
        row.close();
        // only Anna's alarm is within the week: one day before, at the default 10:00
        final List<ShadowAlarmManager.ScheduledAlarm> armed = alarmsWithAction("EVENT_ALARM");
        // The second person's reminder, 29 days ahead, lies outside the week and is not armed.
        assertEquals(1, armed.size());
        final LocalDate day = today.plusDays(2);
        // A DateTime built without a zone uses the default zone, so the trigger is 10:00 local
        // time on the day before the birthday three days ahead.
        assertEquals(new DateTime(day.getYear(), day.getMonthOfYear(), day.getDayOfMonth(), 10, 0).getMillis(),
                armed.get(0).triggerAtTime);
        assertEquals((long) anna.getId(), shadowOf(armed.get(0).operation).getSavedIntent()
                .getLongExtra(Constants.EVENT_ID_ALIAS, 0));

        // alarms do not survive a reboot (nor are kept on a zone change): the repeatable ones come back
        for (String action : new String[]{Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_TIMEZONE_CHANGED}) {
            // All alarms are cancelled before each broadcast, so the counts below come only from
            // that broadcast and not from the previous round.
            for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
                ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(alarm.operation);
            }
            broadcast(new Intent(action));
            // Exactly one of each: the broadcast does not arm duplicates of the repeatable alarms.
            assertEquals(1, alarmsWithAction("REPEATABLE_UPDATE_STATE_EVENT").size());
            assertEquals(1, alarmsWithAction("REPEATABLE_UPDATE_CALENDAR").size());
        }
    }
}
