/*
 * Tests how an Event built through Event.Builder derives its next occurrence, the age reached on
 * it and its alarm moment, with the Joda clock pinned by DateTimeUtils.setCurrentMillisFixed.
 * tearDown releases the clock again. setUp stores default reminder preferences so that default
 * alarm dates have a known day offset and time. The last test counts, through
 * EventUpdateServiceImpl.processEventsForFutureWeek, the events whose alarm falls within the
 * coming seven days.
 */
package com.dravevia.bithdayapp.model.utils;

import android.app.Application;
import android.preference.PreferenceManager;

import com.dravevia.bithdayapp.controller.service.impl.EventUpdateServiceImpl;
import com.dravevia.bithdayapp.model.db.DataSource;
import com.dravevia.bithdayapp.model.domain.Event;
import com.dravevia.bithdayapp.model.enums.CAlarmDateType;
import com.dravevia.bithdayapp.model.enums.CEventType;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.dravevia.bithdayapp.view.receiver.AlarmReceiverTest.addPerson;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Next date, age and alarm date of an event, and the maintenance's one-week window. */
@RunWith(RobolectricTestRunner.class)
public class EventDateRulesTest {

    private final Application context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // reminders by default one day before, at 10:00
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("notification_default_date", "1")
                .putLong("notification_default_time", 36000000L).commit();
    }

    @After
    public void tearDown() {
        // Returns Joda to the system clock so the fixed time cannot leak into other tests in the
        // same JVM.
        DateTimeUtils.setCurrentMillisSystem();
    }

    /**
     * Builds a BIRTHDAY event for the given ISO date and yearUnknown flag; the alarm tests expect
     * build to apply the defaults stored in setUp.
     */
    private Event build(Event.Builder builder, String birthday, boolean yearUnknown) {
        return builder.setEventType(CEventType.BIRTHDAY).setEventDate(LocalDate.parse(birthday))
                .setYearUnknown(yearUnknown).build(context);
    }

    private void assertNext(String today, String birthday, boolean yearUnknown, String next, Integer age) {
        // Pins "now" to noon UTC on the given day, so the next date and the age are derived from
        // that day.
        DateTimeUtils.setCurrentMillisFixed(new DateTime(today + "T12:00Z").getMillis());
        final Event event = build(new Event.Builder(), birthday, yearUnknown);
        assertEquals(LocalDate.parse(next), event.getNextEventDate());
        assertEquals(age, event.getYearCount());
    }

    @Test
    public void nextDateAndAgeReached() {
        assertNext("2025-03-10", "1990-06-15", false, "2025-06-15", 35);
        // A birthday falling today counts as the next date itself, and the age is 2025 − 1990 =
        // 35.
        assertNext("2025-03-10", "1990-03-10", false, "2025-03-10", 35);
        // Yesterday's birthday moves on to next year, so the age there is 36.
        assertNext("2025-03-10", "1990-03-09", false, "2026-03-09", 36);
        // On Dec 31 the next Jan 1 is in the following year, 2026, at age 36.
        assertNext("2025-12-31", "1990-01-01", false, "2026-01-01", 36);
        // Same dates as two lines above, but with the year unknown no age is given.
        assertNext("2025-03-10", "1990-03-09", true, "2026-03-09", null);
        // born on Feb 29: Feb 28 in common years, Feb 29 in leap years
        assertNext("2026-01-10", "2000-02-29", false, "2026-02-28", 26);
        // From Mar 1, 2027 the next occurrence is in leap year 2028, on Feb 29, at age 28.
        assertNext("2027-03-01", "2000-02-29", false, "2028-02-29", 28);
        // On Feb 29 of a leap year the birthday is today itself.
        assertNext("2028-02-29", "2000-02-29", false, "2028-02-29", 28);
    }

    @Test
    public void alarmDateFromOffsetsAndTimes() {
        // Clock pinned to 2025-03-10 12:00 in the default zone. Defaults of one day before at
        // 10:00 turn Jun 15 into Jun 14 10:00, and BEFORE_1_WEEK with 08:30 into Jun 8 08:30. For
        // Mar 10 the default alarm of Mar 9 10:00 has already passed, so it moves to 2026-03-09.
        DateTimeUtils.setCurrentMillisFixed(new DateTime("2025-03-10T12:00").getMillis());
        // settings' default day and time
        assertEquals(new DateTime("2025-06-14T10:00"), build(new Event.Builder(), "1990-06-15", false).getAlarmDate());
        // the event's own offset and exact time
        assertEquals(new DateTime("2025-06-08T08:30"), build(new Event.Builder()
                .setAlarmDaysOffset(CAlarmDateType.BEFORE_1_WEEK.getDateShift()).setAlarmExactTime(new LocalTime(8, 30)),
                "1990-06-15", false).getAlarmDate());
        // an alarm moment already passed this year goes to next year's event
        assertEquals(new DateTime("2026-03-09T10:00"), build(new Event.Builder(), "1990-03-10", false).getAlarmDate());
        // a past alarm date is refilled, a coming one (a specific day chosen) is kept
        assertEquals(new DateTime("2025-06-14T10:00"), build(new Event.Builder()
                .setAlarmDate(new DateTime("2024-06-14T10:00")), "1990-06-15", false).getAlarmDate());
        // May 1, 2025 is still ahead of the pinned now, so the chosen alarm date is kept even
        // though it differs from the one-day-before default.
        assertEquals(new DateTime("2025-05-01T09:00"), build(new Event.Builder()
                .setAlarmDate(new DateTime("2025-05-01T09:00")), "1990-06-15", false).getAlarmDate());
    }

    @Test
    public void maintenanceArmsAlarmsDueWithinSevenDays() {
        // The service and addPerson share this in-memory database.
        DataSource.getInMemoryInstance(context).openReadWrite();
        DateTimeUtils.setCurrentMillisFixed(new DateTime("2025-03-10T12:00").getMillis());
        // With the one-day default, Mar 18 gives an alarm on Mar 17 (seven days out), Mar 19 gives
        // Mar 18 (eight days out), and Mar 12 gives Mar 11.
        addPerson(context, "Due in seven days", LocalDate.parse("1990-03-18"), false);
        addPerson(context, "Due in eight days", LocalDate.parse("1990-03-19"), false);
        addPerson(context, "Due tomorrow", LocalDate.parse("1990-03-12"), true);
        // 2 = the Mar 18 and Mar 12 birthdays; the yearUnknown flag on the second does not exclude
        // it, and the Mar 19 one lies outside the window.
        assertEquals(2, new EventUpdateServiceImpl(context).processEventsForFutureWeek());
    }
}
