/*
 * Tests UserInfoActivity opened by clicking a row in UserListActivity. It shows name, upcoming
 * age, dates, other events, note and social links, and loads the photo file asynchronously. Its
 * reminder menu stores an alarm date on the event and schedules a matching AlarmManager alarm.
 * openFromList builds the list, clicks a row and starts the info screen with the intent the list
 * fired. setReminder walks the reminder dialog, an optional date picker and the time picker, and
 * alarmAt searches scheduled alarms for an exact trigger time. The reminder test runs with both
 * java.util and Joda default zones set to Europe/Moscow and restores the previous zone in finally.
 */
package com.dravevia.bithdayapp.view.activity;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravevia.R;
import com.dravevia.bithdayapp.model.db.DataSource;
import com.dravevia.bithdayapp.model.domain.Event;
import com.dravevia.bithdayapp.model.domain.User;
import com.dravevia.bithdayapp.model.enums.CEventType;
import com.dravevia.bithdayapp.model.utils.DateUtils;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.TimeZone;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Context context;
    private DataSource dataSource;
    /**
     * Taken once in setUp, so all dates in a test share the same base day.
     */
    private LocalDate today;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        dataSource = DataSource.getInMemoryInstance(context);
        dataSource.openReadWrite();
        PreferenceManager.setDefaultValues(context, R.xml.preferences, false);
        today = LocalDate.now();
    }

    private static String text(UserInfoActivity activity, int id) {
        final TextView view = activity.findViewById(id);
        // Returns null for a hidden view, so assertions tell a hidden field from an empty one.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    private UserInfoActivity openFromList(int row) throws Exception {
        final UserListActivity list = Robolectric.buildActivity(UserListActivity.class).setup().get();
        final ListView listView = UserListActivityTest.list(list);
        // The click passes the row's view, position and id as a real tap would; the list then
        // starts the info screen.
        listView.performItemClick(listView.getAdapter().getView(row, null, listView), row, listView.getItemIdAtPosition(row));
        final Intent intent = shadowOf(list).getNextStartedActivity();
        return Robolectric.buildActivity(UserInfoActivity.class, intent).setup().get();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void showsPersonChosenInList() throws Exception {
        // Ivan's birthday is 2 days out and Anna's 10, and Anna is expected at row 1.
        UserListActivityTest.addPerson(context, "Ivan", "Petrov", CEventType.BIRTHDAY, today.plusDays(2).minusYears(20));
        final Event birthday = UserListActivityTest.addPerson(context, "Anna", "Smith", CEventType.BIRTHDAY,
                today.plusDays(10).minusYears(30));
        final User anna = birthday.getUser();
        anna.setNote("Likes tea");
        anna.setVkontakteId("12345");
        final File photo = tmp.newFile("anna.png");
        // A 7 × 5 image: its width of 7 tells the loaded photo apart from the placeholder.
        ImageIO.write(new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB), "png", photo);
        anna.setPicUrl(photo.getPath());
        // One update stores the note, the social id and the photo path together.
        dataSource.updateUser(anna);
        final LocalDate wedding = today.plusDays(20).minusYears(5);
        final Event anniversary = new Event.Builder().setEventType(CEventType.ANNIVERSARY).setEventDate(wedding)
                .setYearUnknown(false).build(context);
        anniversary.setUser(anna);
        dataSource.createEvent(anniversary);

        final UserInfoActivity info = openFromList(1);

        assertEquals("Anna Smith", text(info, R.id.user_name));
        // 30 because the birthday was set 30 years back, 10 days from today.
        assertEquals("Turns 30 in 10 days", text(info, R.id.description));
        assertEquals(DateUtils.dateToString(context, birthday.getEventDate(), false), text(info, R.id.event_date));
        assertEquals("Anniversary " + DateUtils.dateToString(context, wedding, false) + " in 20 days",
                text(info, R.id.other_events));
        assertEquals("Likes tea", text(info, R.id.note));
        assertEquals(View.VISIBLE, info.findViewById(R.id.link_vkontakte).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.link_facebook).getVisibility());
        // the photo file replaces the placeholder once loaded
        final ImageView image = info.findViewById(R.id.person_image);
        // Polls up to 250 times at 20 ms (about 5 s), idling the main looper each time so the
        // bitmap loaded off the main thread can be posted to the view.
        for (int i = 0; i < 250 && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() != 7; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(7, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
    }

    /** Picks an entry of the reminder menu, then a time (and before it a day for a specific date). */
    private void setReminder(UserInfoActivity info, int choice, LocalDate day, int hour, int minute) {
        shadowOf(info).clickMenuItem(R.id.menu_alarm);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
        // Idling lets the chosen item open its next dialog.
        shadowOf(Looper.getMainLooper()).idle();
        // A day is given only for the specific-date entry, whose date picker comes before the time
        // picker.
        if (day != null) {
            final DatePickerDialog datePicker = (DatePickerDialog) ShadowAlertDialog.getLatestDialog();
            datePicker.updateDate(day.getYear(), day.getMonthOfYear() - 1, day.getDayOfMonth());
            datePicker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        final TimePickerDialog timePicker = (TimePickerDialog) ShadowAlertDialog.getLatestDialog();
        // Hour is in 24-hour form, e.g. 19 for 19:05.
        timePicker.updateTime(hour, minute);
        timePicker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static boolean alarmAt(Context context, DateTime time) {
        final ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // Only an exact millisecond match counts, so the time zone and seconds must agree with
            // the expected DateTime.
            if (alarm.getTriggerAtMs() == time.getMillis()) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void setsReminderByDayOffsetOrSpecificDate() throws Exception {
        // In Moscow 01:30 is still the day before in UTC: the screen shows the local day
        final TimeZone zone = TimeZone.getDefault();
        // java.util and Joda keep separate default zones, so both are switched and both restored.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Moscow"));
        DateTimeZone.setDefault(DateTimeZone.forID("Europe/Moscow"));
        try {
            setReminders();
        } finally {
            TimeZone.setDefault(zone);
            DateTimeZone.setDefault(DateTimeZone.forTimeZone(zone));
        }
    }

    private void setReminders() throws Exception {
        // Default of two days before, so the "On the day" step shows the explicit choice
        // overriding the setting.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("notification_default_date", "2").commit();
        UserListActivityTest.addPerson(context, "Ivan", "Petrov", CEventType.BIRTHDAY, today.plusDays(3).minusYears(20));
        final LocalDate next = today.plusDays(10);
        final Event event = UserListActivityTest.addPerson(context, "Anna", "Smith", CEventType.BIRTHDAY, next.minusYears(30));
        // Ivan's birthday is 3 days out and Anna's 10, so Anna is at row 1.
        final UserInfoActivity info = openFromList(1);

        // "1 week before" at 01:30
        setReminder(info, 3, null, 1, 30);
        // Expected alarm in the Moscow zone: seven days before the birthday, at 01:30 local time.
        final DateTime weekBefore = next.minusDays(7).toDateTime(new LocalTime(1, 30));
        assertEquals(weekBefore, dataSource.findEventById(event.getId()).getAlarmDate());
        assertTrue(alarmAt(context, weekBefore));
        // The shown alarm text uses the local day and time, not the UTC one.
        assertEquals(context.getString(R.string.info_alarm, DateUtils.dateToString(context, next.minusDays(7), false) + " 01:30"),
                text(info, R.id.alarm_date));

        // "On the day" at 09:00 is kept, though the settings say 2 days before
        setReminder(info, 0, null, 9, 0);
        final DateTime onTheDay = next.toDateTime(new LocalTime(9, 0));
        final Event stored = dataSource.findEventById(event.getId());
        assertEquals(onTheDay, stored.getAlarmDate());
        // The menu entry stores an offset of 0 days on the event itself.
        assertEquals(Integer.valueOf(0), stored.getAlarmDaysOffset());
        assertTrue(alarmAt(context, onTheDay));

        // A specific date, 5 days from now, at 19:05
        setReminder(info, 5, today.plusDays(5), 19, 5);
        // A specific date is taken as given, with the chosen time, regardless of the birthday.
        final DateTime specific = today.plusDays(5).toDateTime(new LocalTime(19, 5));
        assertEquals(specific, dataSource.findEventById(event.getId()).getAlarmDate());
        assertTrue(alarmAt(context, specific));
    }
}
