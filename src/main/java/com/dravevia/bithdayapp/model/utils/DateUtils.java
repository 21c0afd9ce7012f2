/*
 * Parses birthday strings from several sources and layouts, and prints dates with the device's
 * date pattern, fixed fallbacks or a month-and-year layout. All fixed patterns except
 * TIME_FORMATTER carry the UTC zone. The parsers log failures and return null. The source-specific
 * parsers choose a layout by string length or prefix, while parseEventDateString tries layouts in
 * a fixed order and marks yearless dates with year 1604.
 */
package com.dravevia.bithdayapp.model.utils;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.Log;

import com.dravevia.bithdayapp.view.utils.NominativeMonthPrinter;
import com.crashlytics.android.Crashlytics;

import java.text.SimpleDateFormat;
import java.util.regex.PatternSyntaxException;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.DateTimeFormatterBuilder;

public final class DateUtils {
    private static final String TAG = DateUtils.class.getName();

    private static final DateTimeFormatter LONG_DATE_FORMAT = DateTimeFormat.forPattern("dd.MM.yyyy").withZoneUTC();
    private static final DateTimeFormatter SHORT_DATE_FORMAT = DateTimeFormat.forPattern("dd.MM").withZoneUTC();

    public static final DateTimeFormatter SHORT_DATE_UNKNOWN_YEAR_FORMAT = DateTimeFormat.forPattern("dd MMMM").withZoneUTC();

    /**
     * Single-letter fields accept one or two digits, so both "3.2.1994" and "03.02.1994" parse.
     */
    private static final DateTimeFormatter VK_DATE_FORMAT = DateTimeFormat.forPattern("d.M.yyyy").withZoneUTC();
    private static final DateTimeFormatter VK_DATE_FORMAT_SHORT = DateTimeFormat.forPattern("d.M").withZoneUTC();

    public static final DateTimeFormatter GOOGLE_DATE_FORMAT = DateTimeFormat.forPattern("yyyy-MM-dd").withZoneUTC();
    /**
     * Yearless form with a leading double dash; since the string has no year, the parsed year
     * comes from the formatter's default.
     */
    private static final DateTimeFormatter GOOGLE_SHORT_DATE_FORMAT = DateTimeFormat.forPattern("--MM-dd").withZoneUTC();

    private static final DateTimeFormatter ODNOKLASSNIKI_SHORT_DATE_FORMAT = DateTimeFormat.forPattern("MM-dd").withZoneUTC();

    // HTC DIZIRE TIME FORMAT
    private static final DateTimeFormatter HTC_DESIRE_FORMAT = DateTimeFormat.forPattern("yyyyMMdd").withZoneUTC();
    // Reversed format
    private static final DateTimeFormatter REVERSED_FORMAT = DateTimeFormat.forPattern("yyyy.MM.dd").withZoneUTC();

    private static final DateTimeFormatter MONTH_YEAR_FORMAT = DateTimeFormat.forPattern("MMM yyyy").withZoneUTC();

    public static final DateTimeFormatter TIME_FORMATTER = DateTimeFormat.forPattern("HH:mm");

    private DateUtils() {
    }

    /**
     * Parse VK date String to LocalDate
     * Possible values:
     * 25.8
     * 25.8.2011
     * 23.07.1982
     * 3.02.1994
     *
     * @param vkontakteDateString dateString from vk
     * @return parsed date or null
     */
    public static LocalDate parseVKDate(String vkontakteDateString) {
        if (StringUtils.isEmpty(vkontakteDateString)) {
            Log.w(TAG, "Cannot parse empty VK dateString to date");
            return null;
        }
        LocalDate birthday = null;
        try {
            // Length decides the form: strings of 8 characters or more, such as "1.1.2000", are
            // read with a year, and shorter ones from 3 characters, such as "1.1" or "25.12",
            // without one. Strings of 1 or 2 characters match neither branch and return null.
            int length = vkontakteDateString.length();
            if (length >= 8) {
                // dateString with year
                birthday = LocalDate.parse(vkontakteDateString, VK_DATE_FORMAT);
            } else if (length >= 3) {
                // dateString without year
                birthday = LocalDate.parse(vkontakteDateString, VK_DATE_FORMAT_SHORT);
            }
        } catch (IllegalArgumentException e) {
            // Failures are reported to Crashlytics and logged, and birthday stays null.
            Crashlytics.logException(e);
            Log.e(TAG, e.getMessage(), e);
        }
        return birthday;
    }

    public static LocalDate parseGoogleDate(String date) {
        if (StringUtils.isEmpty(date)) {
            Log.w(TAG, "Cannot parse empty Google dateString to date");
            return null;
        }
        LocalDate localDate = null;
        try {
            // dateString without year
            if (date.startsWith("--")) {
                localDate = LocalDate.parse(date, GOOGLE_SHORT_DATE_FORMAT);
            } else {
                localDate = LocalDate.parse(date, GOOGLE_DATE_FORMAT);
            }
        } catch (IllegalArgumentException e) {
            Crashlytics.logException(e);
            Log.e(TAG, e.getMessage(), e);
        }
        return localDate;
    }

    /**
     * Midnight at the start of the date in UTC, as epoch milliseconds; e.g. 1970-01-02 gives
     * 86400000.
     */
    public static long getMillisInUTC(LocalDate date) {
        return date.toDateTimeAtStartOfDay(DateTimeZone.UTC).getMillis();
    }

    /**
     * Builds a new formatter on each call: the month printed by NominativeMonthPrinter, a space,
     * and the year printed with at least four digits.
     */
    public static String getMonthAndYear(Context context, LocalDate date) {
        NominativeMonthPrinter nominativeMonthPrinter = NominativeMonthPrinter.getInstance(context);
        DateTimeFormatterBuilder monthAndYearFormatterBuilder = new DateTimeFormatterBuilder()
                .append(nominativeMonthPrinter).appendLiteral(' ').appendYear(4, 4);
        DateTimeFormatter monthAndYearFormatter = monthAndYearFormatterBuilder.toFormatter();
        return monthAndYearFormatter.print(date);
    }

    /**
     * Tries each known layout in turn and returns the first that parses. Null or empty input gives
     * null; input that no layout accepts is reported to Crashlytics and also gives null.
     */
    public static LocalDate parseEventDateString(String eventDateString) {
        if (StringUtils.isNotEmpty(eventDateString)) {
            // yyyy-MM-dd
            LocalDate eventDate = tryParseStringWithFormatter(eventDateString, GOOGLE_DATE_FORMAT);
            // --MM-DD
            if (eventDate == null) {
                // A yearless date gets year 1604, which acts as the marker for an unknown year; a
                // leap year, so that Feb 29 is kept.
                eventDate = tryParseStringWithFormatter(eventDateString, GOOGLE_SHORT_DATE_FORMAT, true);
            }
            // yyyyMMdd
            if (eventDate == null && eventDateString.length() == 8) {
                eventDate = tryParseStringWithFormatter(eventDateString, HTC_DESIRE_FORMAT);
            }
            // Any remaining all-digit string is read as a timestamp; e.g. "0" gives 1970-01-01.
            if (eventDate == null) {
                Log.d(TAG, "Trying to parse Event Date String " + eventDateString + " as a unix timestamp!");
                try {
                    // Parsed as epoch milliseconds in UTC, as event dates are stored.
                    DateTime date = new DateTime(Long.parseLong(eventDateString), DateTimeZone.UTC);
                    eventDate = date.toLocalDate();
                } catch (NumberFormatException | ArithmeticException e) {
                    Log.d(TAG, "Parsing failed!");
                }
            }
            // dd.MM.yyyy
            if (eventDate == null) {
                eventDate = tryParseStringWithFormatter(eventDateString, LONG_DATE_FORMAT);
            }
            // yyyy.MM.dd
            if (eventDate == null) {
                eventDate = tryParseStringWithFormatter(eventDateString, REVERSED_FORMAT);
            }
            if (eventDate != null) {
                Log.d(TAG, "Event Date String " + eventDateString + " was parsed as " + eventDate.toString());
                return eventDate;
            }

            String errorMsg = "Event Date String " + eventDateString + " could NOT be parsed! returning null!";
            Crashlytics.logException(new IllegalStateException(errorMsg));
            Log.e(TAG, errorMsg);
        } else {
            Log.d(TAG, "Event Date String is null!");
        }
        return null;
    }

    private static LocalDate tryParseStringWithFormatter(String dateString,
                                                         DateTimeFormatter formatter) {
        return tryParseStringWithFormatter(dateString, formatter, false);
    }

    /**
     * Returns null instead of throwing on IllegalArgumentException. With markUnknownYear the
     * parsed year is replaced by 1604, e.g. "--06-15" becomes 1604-06-15.
     */
    private static LocalDate tryParseStringWithFormatter(String dateString,
                                                         DateTimeFormatter formatter,
                                                         boolean markUnknownYear) {
        try {
            LocalDate localDate = formatter.parseLocalDate(dateString);
            if (markUnknownYear) {
                localDate = localDate.year().setCopy(1604);
            }
            return localDate;
        } catch (IllegalArgumentException e) {
            Log.d(TAG, "Parsing failed for string: " + dateString);
            return null;
        }

    }

    /**
     * Formats with the device's date pattern when a context is given, otherwise with a fixed
     * fallback; see getDateFormatter.
     */
    public static String dateToString(Context context, DateTime date, boolean shortForm) {
        DateTimeFormatter dateTimeFormatter = getDateFormatter(context, shortForm);

        return dateTimeFormatter.print(date);
    }

    public static String dateToString(Context context, LocalDate date, boolean shortForm) {
        DateTimeFormatter dateTimeFormatter = getDateFormatter(context, shortForm);

        return dateTimeFormatter.print(date);
    }

    /**
     * A null context or an empty pattern, including the null returned when the short pattern
     * fails, selects SHORT_DATE_FORMAT or LONG_DATE_FORMAT. A device pattern is compiled anew on
     * each call and pinned to UTC.
     */
    private static DateTimeFormatter getDateFormatter(Context context, boolean shortForm) {

        String pattern = null;
        if (context != null) {
            pattern = shortForm ? getShortDatePattern(context) : getLongDatePattern(context);
        }

        return StringUtils.isNotEmpty(pattern) ?
                DateTimeFormat.forPattern(pattern).withZoneUTC() :
                (shortForm ? SHORT_DATE_FORMAT : LONG_DATE_FORMAT);
    }

    /**
     * Strips the run of y letters together with the non-letter characters around it: "dd.MM.yyyy"
     * becomes "dd.MM", "yyyy-MM-dd" becomes "MM-dd" and "M/d/yy" becomes "M/d".
     */
    private static String getShortDatePattern(Context context) {
        try {
            SimpleDateFormat dateFormat = getDateFormat(context);
            // delete year and any devider from pattern. Example: MM.dd
            return dateFormat.toPattern().replaceAll("[^\\p{Alpha}]*y+[^\\p{Alpha}]*", "");
        } catch (NullPointerException | PatternSyntaxException e) {
            // Returning null here makes getDateFormatter use SHORT_DATE_FORMAT instead.
            Crashlytics.logException(e);
            Log.e(TAG, e.getMessage(), e);
        }
        return null;
    }

    private static String getLongDatePattern(Context context) {
        SimpleDateFormat dateFormat = getDateFormat(context);

        return dateFormat.toPattern();
    }

    /**
     * Android's DateFormat.getDateFormat follows the user's locale and date settings; its pattern
     * text is read through the SimpleDateFormat cast.
     */
    private static SimpleDateFormat getDateFormat(Context context) {
        return (SimpleDateFormat) DateFormat.getDateFormat(context);
    }

    /**
     * Null in, null out; the month abbreviation follows the default locale.
     */
    public static String toMonthYearString(LocalDate localDate) {
        if (localDate != null) {
            return MONTH_YEAR_FORMAT.print(localDate);
        }
        return null;
    }

    /**
     * Only exact lengths are accepted: 10 for "yyyy-MM-dd" and 5 for "MM-dd". Any other length
     * returns null without parsing.
     */
    public static LocalDate parseOdnoklassnikiDate(String dateString) {
        if (StringUtils.isEmpty(dateString)) {
            Log.w(TAG, "Cannot parse empty odnoklassniki dateString to date");
            return null;
        }
        LocalDate birthday = null;
        try {
            int length = dateString.length();
            if (length == 10) {
                // dateString with year
                birthday = LocalDate.parse(dateString, GOOGLE_DATE_FORMAT);
            } else if (length == 5) {
                // dateString without year
                birthday = LocalDate.parse(dateString, ODNOKLASSNIKI_SHORT_DATE_FORMAT);
            }
        } catch (IllegalArgumentException e) {
            Crashlytics.logException(e);
            Log.e(TAG, e.getMessage(), e);
        }
        return birthday;
    }
}
