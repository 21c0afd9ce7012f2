/*
 * Converts between the user and event domain objects and database rows. The static
 * contentValuesFrom methods flatten an object into ContentValues for insert or update. An instance
 * wraps a cursor and reads the row at its current position back into a User or Event, and the
 * extract methods loop over the remaining rows. Calendar dates are stored as UTC millis and read
 * back in UTC, so both directions match, and a custom event type is stored as its label text in
 * the event_type column.
 */
package com.dravevia.bithdayapp.model.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.dravevia.bithdayapp.model.domain.Event;
import com.dravevia.bithdayapp.model.domain.User;
import com.dravevia.bithdayapp.model.enums.CEventType;
import com.dravevia.bithdayapp.model.utils.DateUtils;
import com.dravevia.bithdayapp.model.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;

public final class CursorHelper {

    private final static String TAG = CursorHelper.class.getName();

    /**
     * Owned by the caller, which positions and closes it; this class only reads from it.
     */
    private final Cursor cursor;

    public CursorHelper(Cursor cursor) {
        this.cursor = cursor;
    }

    /**
     * Unlike contentValuesFromEvent, a missing alarm is written as NULL, so an update with these
     * values clears a stored alarm instead of leaving it.
     */
    public static ContentValues contentValuesFromEventAlarmTime(Event event) {
        ContentValues values = new ContentValues();
        DateTime alarmDate = event.getAlarmDate();
        if (alarmDate != null) {
            values.put("event_alarm_date", alarmDate.getMillis());
        } else {
            values.putNull("event_alarm_date");
        }
        return values;
    }

    /**
     * Null optional fields are left out of the values, so an update keeps whatever the row already
     * holds for them; the user must be set, since its id fills user_id.
     */
    public static ContentValues contentValuesFromEvent(Event event) {
        ContentValues values = new ContentValues();
        values.put("user_id", event.getUser().getId());

        CEventType eventType = event.getEventType();
        // Custom events store their free-text label in place of an enum name, so a custom label
        // Graduation is written as Graduation, while a preset type is written as its enum name.
        values.put("event_type", CEventType.CUSTOM.equals(eventType) ? event.getEventLabel() : eventType.name());

        LocalDate eventDate = event.getEventDate();
        if (eventDate != null) {
            values.put("event_date", DateUtils.getMillisInUTC(eventDate));
        }

        LocalDate nextEventDate = event.getNextEventDate();
        if (nextEventDate != null) {
            values.put("next_event_date", DateUtils.getMillisInUTC(nextEventDate));
        }

        Integer yearCount = event.getYearCount();
        if (yearCount != null) {
            values.put("event_year_count", yearCount);
        }

        // A null flag is written as false, so this column is always set.
        values.put("event_year_unknown", Boolean.TRUE.equals(event.getYearUnknown()));

        DateTime alarmDate = event.getAlarmDate();
        if (alarmDate != null) {
            values.put("event_alarm_date", alarmDate.getMillis());
        }

        Integer alarmDaysOffset = event.getAlarmDaysOffset();
        // A negative offset is not written, and getEvent likewise ignores negative values.
        if (alarmDaysOffset != null && alarmDaysOffset.intValue() >= 0) {
            values.put("alarm_days_offset", alarmDaysOffset);
        }

        LocalTime alarmExactTime = event.getAlarmExactTime();
        if (alarmExactTime != null) {
            // Written with the same formatter that getEvent parses with, so the stored text
            // converts back to the same time.
            values.put("alarm_exact_time", alarmExactTime.toString(DateUtils.TIME_FORMATTER));
        }

        return values;
    }

    /**
     * Id and name fields are put even when null, so an update overwrites them with NULL; the text
     * fields are first passed through trimIfNotEmpty.
     */
    public static ContentValues contentValuesFromUser(User user) {
        ContentValues values = new ContentValues();
        values.put("fb_id", user.getFacebookId());
        values.put("vk_id", user.getVkontakteId());
        values.put("google_id", user.getGoogleId());
        values.put("contact_id", user.getContactId());
        values.put("ok_id", user.getOkId());
        values.put("mail_id", user.getMailRuId());
        values.put("mail_link", user.getMailRuLink());

        values.put("last_name", StringUtils.trimIfNotEmpty(user.getLastName()));
        values.put("first_name", StringUtils.trimIfNotEmpty(user.getFirstName()));
        values.put("additional_name", StringUtils.trimIfNotEmpty(user.getAdditionalName()));
        values.put("title", StringUtils.trimIfNotEmpty(user.getTitle()));
        values.put("pic_url", StringUtils.trimIfNotEmpty(user.getPicUrl()));

        LocalDate updated = user.getUpdated();
        if (updated != null) {
            values.put("updated", DateUtils.getMillisInUTC(updated));
        }

        values.put("note", user.getNote());
        return values;
    }

    public User getUser() {
        User user = new User();
        user.setId(getLong("_id"));
        user.setFacebookId(getString("fb_id"));
        user.setVkontakteId(getString("vk_id"));
        user.setOkId(getString("ok_id"));
        user.setMailRuId(getString("mail_id"));
        user.setMailRuLink(getString("mail_link"));
        user.setGoogleId(getString("google_id"));
        user.setContactId(getString("contact_id"));

        user.setLastName(getString("last_name"));
        user.setFirstName(getString("first_name"));
        user.setAdditionalName(getString("additional_name"));
        user.setTitle(getString("title"));
        user.setPicUrl(getString("pic_url"));

        Long updatedMillis = getLong("updated");
        if (updatedMillis != null) {
            user.setUpdated(new LocalDate(updatedMillis, DateTimeZone.UTC));
        }

        user.setNote(getString("note"));
        return user;
    }

    public LocalDate getNextBday() {
        Long millis = getLong("next_event_date");
        return millis != null ? new LocalDate(millis, DateTimeZone.UTC) : null;
    }

    /**
     * Reads from the cursor's current position onward with moveToNext, so a fresh cursor yields
     * every row; an empty cursor gives null, not an empty list.
     */
    public List<User> extractUsers() {
        List<User> userList = null;
        int size = cursor.getCount();
        if (size > 0) {
            userList = new ArrayList<User>(size);
            while (cursor.moveToNext()) {
                userList.add(getUser());
            }
        }
        return userList;
    }

    /**
     * An empty column name is logged and answered with null instead of querying the cursor,
     * otherwise the value comes from the current row; getLong and getInt follow the same rule.
     */
    public String getString(String columnName) {
        if (StringUtils.isEmpty(columnName)) {
            Log.w(TAG, "Can't get String from columnName " + columnName);
            return null;
        } else {
            return cursor.getString(cursor.getColumnIndex(columnName));
        }
    }

    public Long getLong(String columnName) {
        if (StringUtils.isEmpty(columnName)) {
            Log.w(TAG, "Can't get Long from columnName " + columnName);
            return null;
        } else {
            return cursor.getLong(cursor.getColumnIndex(columnName));
        }
    }


    public Integer getInt(String columnName) {
        if (StringUtils.isEmpty(columnName)) {
            Log.w(TAG, "Can't get Int from columnName " + columnName);
            return null;
        } else {
            return cursor.getInt(cursor.getColumnIndex(columnName));
        }
    }

    /**
     * Follows the same looping rules as extractUsers: it reads rows from the current position on
     * and returns null for an empty cursor.
     */
    public List<Event> extractEvents(Context context) {
        List<Event> eventList = null;
        int size = cursor.getCount();
        if (size > 0) {
            eventList = new ArrayList<Event>(size);
            while (cursor.moveToNext()) {
                eventList.add(getEvent(context));
            }
        }
        return eventList;
    }

    public Event getEvent(Context context) {
        Event.Builder builder = new Event.Builder();
        builder.setId(getLong("event_id"));

        Long eventDateMillis = getLong("event_date");
        if (eventDateMillis != null) {
            builder.setEventDate(new LocalDate(eventDateMillis, DateTimeZone.UTC));
        }

        Long nextEventDateMillis = getLong("next_event_date");
        // Zero is treated as no date, so a row holding 0 gets no next event date.
        if (nextEventDateMillis != null && nextEventDateMillis > 0) {
            builder.setNextEventDate(new LocalDate(nextEventDateMillis, DateTimeZone.UTC));
        }

        Integer yearCount = getInt("event_year_count");
        // Only a positive count is kept; zero or a negative value leaves the year count unset.
        if (yearCount != null && yearCount.intValue() > 0) {
            builder.setYearCount(yearCount);
        }

        Integer yearUnknown = getInt("event_year_unknown");
        // Only the stored value 1 counts as true; contentValuesFromEvent writes the flag as a
        // boolean.
        builder.setYearUnknown(yearUnknown != null && yearUnknown.intValue() == 1);

        Long alarmDateMillis = getLong("event_alarm_date");
        if (alarmDateMillis != null) {
            // The alarm is a full instant, so it is rebuilt in the default zone rather than pinned
            // to UTC like the calendar dates.
            builder.setAlarmDate(new DateTime(alarmDateMillis));
        }


        String eventTypeName = getString("event_type");
        // When the parsed type is CUSTOM, the raw column text becomes the label, mirroring how
        // contentValuesFromEvent writes it.
        CEventType eventType = CEventType.parse(eventTypeName);
        builder.setEventType(eventType);
        if (CEventType.CUSTOM.equals(eventType)) {
            builder.setEventLabel(eventTypeName);
        }

        Integer alarmDaysOffset = getInt("alarm_days_offset");
        // A NULL offset reads as 0, so only a non-NULL value counts as stored
        if (!cursor.isNull(cursor.getColumnIndex("alarm_days_offset")) && alarmDaysOffset.intValue() >= 0) {
            builder.setAlarmDaysOffset(alarmDaysOffset);
        }

        String alarmExactTime = getString("alarm_exact_time");
        if (StringUtils.isNotEmpty(alarmExactTime)) {
            builder.setAlarmExactTime(LocalTime.parse(alarmExactTime, DateUtils.TIME_FORMATTER));
        }

        // The builder takes the context, which is why every event read needs one.
        Event event = builder.build(context);

        // Joined user columns are present, so attach the owning user
        if (cursor.getColumnIndex("_id") != -1) {
            User user = getUser();
            // Links both ways, so the user lists this event and the event points back to it; each
            // call creates a separate User object, even for rows that share a user.
            user.getEvents().add(event);
            event.setUser(user);
        }

        return event;
    }
}
