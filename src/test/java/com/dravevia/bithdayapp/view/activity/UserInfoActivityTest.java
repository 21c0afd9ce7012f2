package com.dravevia.bithdayapp.view.activity;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dravevia.R;
import com.dravevia.bithdayapp.model.db.DataSource;
import com.dravevia.bithdayapp.model.domain.Event;
import com.dravevia.bithdayapp.model.domain.User;
import com.dravevia.bithdayapp.model.enums.CEventType;
import com.dravevia.bithdayapp.model.utils.DateUtils;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {

    private Context context;
    private DataSource dataSource;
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
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    private UserInfoActivity openFromList(int row) throws Exception {
        final UserListActivity list = Robolectric.buildActivity(UserListActivity.class).setup().get();
        final ListView listView = UserListActivityTest.list(list);
        listView.performItemClick(listView.getAdapter().getView(row, null, listView), row, listView.getItemIdAtPosition(row));
        final Intent intent = shadowOf(list).getNextStartedActivity();
        return Robolectric.buildActivity(UserInfoActivity.class, intent).setup().get();
    }

    @Test
    public void showsPersonChosenInList() throws Exception {
        UserListActivityTest.addPerson(context, "Ivan", "Petrov", CEventType.BIRTHDAY, today.plusDays(2).minusYears(20));
        final Event birthday = UserListActivityTest.addPerson(context, "Anna", "Smith", CEventType.BIRTHDAY,
                today.plusDays(10).minusYears(30));
        final User anna = birthday.getUser();
        anna.setNote("Likes tea");
        anna.setVkontakteId("12345");
        dataSource.updateUser(anna);
        final LocalDate wedding = today.plusDays(20).minusYears(5);
        final Event anniversary = new Event.Builder().setEventType(CEventType.ANNIVERSARY).setEventDate(wedding)
                .setYearUnknown(false).build(context);
        anniversary.setUser(anna);
        dataSource.createEvent(anniversary);

        final UserInfoActivity info = openFromList(1);

        assertEquals("Anna Smith", text(info, R.id.user_name));
        assertEquals("Turns 30 in 10 days", text(info, R.id.description));
        assertEquals(DateUtils.dateToString(context, birthday.getEventDate(), false), text(info, R.id.event_date));
        assertEquals("Anniversary " + DateUtils.dateToString(context, wedding, false) + " in 20 days",
                text(info, R.id.other_events));
        assertEquals("Likes tea", text(info, R.id.note));
        assertEquals(View.VISIBLE, info.findViewById(R.id.link_vkontakte).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.link_facebook).getVisibility());
    }

    /** Picks an entry of the reminder menu, then a time (and before it a day for a specific date). */
    private void setReminder(UserInfoActivity info, int choice, LocalDate day, int hour, int minute) {
        shadowOf(info).clickMenuItem(R.id.menu_alarm);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
        shadowOf(Looper.getMainLooper()).idle();
        if (day != null) {
            final DatePickerDialog datePicker = (DatePickerDialog) ShadowAlertDialog.getLatestDialog();
            datePicker.updateDate(day.getYear(), day.getMonthOfYear() - 1, day.getDayOfMonth());
            datePicker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        final TimePickerDialog timePicker = (TimePickerDialog) ShadowAlertDialog.getLatestDialog();
        timePicker.updateTime(hour, minute);
        timePicker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean alarmAt(DateTime time) {
        final ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (alarm.getTriggerAtMs() == time.getMillis()) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void setsReminderByDayOffsetOrSpecificDate() throws Exception {
        UserListActivityTest.addPerson(context, "Ivan", "Petrov", CEventType.BIRTHDAY, today.plusDays(3).minusYears(20));
        final LocalDate next = today.plusDays(10);
        final Event event = UserListActivityTest.addPerson(context, "Anna", "Smith", CEventType.BIRTHDAY, next.minusYears(30));
        final UserInfoActivity info = openFromList(1);

        // "2 days before" at 08:30
        setReminder(info, 2, null, 8, 30);
        final DateTime twoDaysBefore = next.minusDays(2).toDateTime(new LocalTime(8, 30));
        Event stored = dataSource.findEventById(event.getId());
        assertEquals(twoDaysBefore, stored.getAlarmDate());
        assertEquals(Integer.valueOf(2), stored.getAlarmDaysOffset());
        assertTrue(alarmAt(twoDaysBefore));
        assertTrue(text(info, R.id.alarm_date).endsWith(" 08:30"));

        // A specific date, 5 days from now, at 19:05
        setReminder(info, 5, today.plusDays(5), 19, 5);
        final DateTime specific = today.plusDays(5).toDateTime(new LocalTime(19, 5));
        assertEquals(specific, dataSource.findEventById(event.getId()).getAlarmDate());
        assertTrue(alarmAt(specific));
    }
}
