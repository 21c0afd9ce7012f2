/*
 * Builds Event objects from parsed birthday data and keeps their derived fields current: the next
 * occurrence date and the year count, both computed against today's date in UTC. It also decides
 * whether two events describe the same date. When both years are known, a gap of up to two days is
 * allowed; otherwise day and month must be equal.
 */
package com.dravevia.bithdayapp.model.utils;

import android.support.annotation.Nullable;
import android.util.Log;

import com.dravevia.bithdayapp.controller.chain.birthday.responseListener.parser.AbstractBirthdayParser;
import com.dravevia.bithdayapp.model.domain.Event;
import com.dravevia.bithdayapp.model.enums.CEventType;

import org.joda.time.DateTimeZone;
import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.joda.time.ReadablePartial;
import org.joda.time.Years;

public final class BirthdayUtils {
    private static final String TAG = BirthdayUtils.class.getName();

    private BirthdayUtils() {}

    /**
     * Returns null when the parser reports no data or yields no date; the year-unknown flag comes
     * from the parser, and the event is built with the parser chain's context.
     */
    @Nullable
    public static Event initializeEvent(CEventType eventType, AbstractBirthdayParser parser) {
        if (!parser.notNull()) {
            return null;
        }

        Event.Builder builder = new Event.Builder();
        builder.setEventType(eventType);

        LocalDate eventDate = parser.getBirthday();
        if (eventDate == null) {
            return null;
        }
        builder.setEventDate(eventDate);
        builder.setYearUnknown(parser.isUnknownYear());

        return builder.build(parser.getChain().getContext());
    }

    /**
     * Moves the birthday into the current year and, if that day has already passed, into the next
     * year; today itself counts as the next occurrence. Example: birthday 1990-06-10 and today
     * 2024-07-01 give 2025-06-10.
     */
    private static LocalDate getNextEventDate(LocalDate birthday, LocalDate today) {
        LocalDate nextEventDate = birthday.year().setCopy(today.getYear());
        if (nextEventDate.isEqual(today)) {
            return nextEventDate;
        }
        if (nextEventDate.isBefore(today)) {
            // From the birthday itself, so a Feb 29 clamped to Feb 28 is Feb 29 again in a leap year
            nextEventDate = birthday.year().setCopy(today.getYear() + 1);
        }
        return nextEventDate;
    }

    /**
     * Update next event date and year count of the event
     */
    public static void updateNextEventDateAndYearsCount(Event event) {
        LocalDate eventDate = event.getEventDate();
        // Uses the UTC date, matching the UTC formatters used when event dates are parsed.
        LocalDate today = LocalDate.now(DateTimeZone.UTC);
        LocalDate nextBday = getNextEventDate(eventDate, today);
        // Left null when the year is unknown, since no count can be derived.
        Integer yearsCount = null;
        if (!event.getYearUnknown()) {
            // Counts the years the event reaches on its next occurrence. For 1990-06-10 and today
            // 2024-03-01, yearsBetween gives 33, and since the next date is not today it becomes
            // 34. On 2024-06-10 itself yearsBetween is already 34 and it stays 34.
            yearsCount = Years.yearsBetween(eventDate, today).getYears();
            if (!nextBday.equals(today)) {
                yearsCount++;
            }
        }
        event.setYearCount(yearsCount);
        event.setNextEventDate(nextBday);
        Log.d(TAG, "For user " + event + " updated yearsCount=" + yearsCount + ", nextBDay, updated");
    }

    public static boolean birthdaysSimilar(Event ourContact, Event userContact) {
        if (ourContact == null || userContact == null) {
            return false;
        }

        LocalDate ourBDay = ourContact.getEventDate();
        LocalDate userBDay = userContact.getEventDate();
        if (ourBDay == null || userBDay == null) {
            return false;
        }
        ourBDay = new LocalDate(ourBDay, DateTimeZone.UTC);
        userBDay = new LocalDate(userBDay, DateTimeZone.UTC);

        // With both years known, dates up to two days apart count as the same, e.g. 1990-03-01 and
        // 1990-03-03. Otherwise only day and month must match, so 1990-03-01 and 1604-03-01 match.
        if (!ourContact.getYearUnknown() && !userContact.getYearUnknown()) {
            return datesInDistance(2, ourBDay, userBDay);
        }
        return dayAndMonthEquals(ourBDay, userBDay);
    }

    private static boolean datesInDistance(int daysCount, ReadablePartial baseDate, ReadablePartial expectedDate) {
        return daysBetweenAbsolute(baseDate, expectedDate) <= daysCount;
    }

    private static boolean dayAndMonthEquals(LocalDate expectedDate, LocalDate baseDate) {
        return expectedDate.getMonthOfYear() == baseDate.getMonthOfYear() &&
                expectedDate.getDayOfMonth() == baseDate.getDayOfMonth();
    }

    /**
     * Absolute day difference, so the order of the arguments does not matter.
     */
    public static int daysBetweenAbsolute(ReadablePartial baseDate, ReadablePartial expectedDate) {
        return Math.abs(daysBetween(baseDate, expectedDate));
    }

    /**
     * @return Days between two dates (positive - if end is after start)
     */
    public static int daysBetween(ReadablePartial start, ReadablePartial end) {
        return Days.daysBetween(start, end).getDays();
    }
}
