package com.dravevia.bithdayapp.model.domain;

import android.content.Context;

import com.dravevia.bithdayapp.model.enums.CEventType;
import com.dravevia.bithdayapp.model.utils.BirthdayUtils;
import com.dravevia.bithdayapp.view.utils.AlarmUtils;

import java.io.Serializable;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;

/**
 * A dated event of a user (birthday, anniversary, custom label...) with its reminder settings.
 * Two events are equal when they have the same id.
 */
public class Event implements Serializable {

    private static final long serialVersionUID = 7301975512880311262L;

    /**
     * Null until the event is stored. Only the Builder sets it, so it never changes after build.
     */
    private Long id;

    private User user;

    private CEventType eventType;

    /**
     * The label of a CUSTOM event.
     */
    private String eventLabel;

    private LocalDate eventDate;

    private LocalDate nextEventDate;

    /**
     * The age reached at the next event; null when the year is unknown.
     */
    private Integer yearCount;

    /**
     * Builder.setYearUnknown takes a primitive, so a built event holds null here only after
     * setYearUnknown(null).
     */
    private Boolean yearUnknown = Boolean.FALSE;

    /**
     * build recalculates it when it is null or already in the past.
     */
    private DateTime alarmDate;

    /**
     * Days before the event; UserInfoActivity saves it together with alarmExactTime.
     */
    private Integer alarmDaysOffset;

    private LocalTime alarmExactTime;

    /**
     * Set by a merge for events that must be written.
     */
    private boolean updated;

    /**
     * There is no setter: the id comes only from the Builder.
     */
    public Long getId() {
        return id;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public CEventType getEventType() {
        return eventType;
    }

    public void setEventType(CEventType eventType) {
        this.eventType = eventType;
    }

    public String getEventLabel() {
        return eventLabel;
    }

    public void setEventLabel(String eventLabel) {
        this.eventLabel = eventLabel;
    }

    public LocalDate getEventDate() {
        return eventDate;
    }

    public void setEventDate(LocalDate eventDate) {
        this.eventDate = eventDate;
    }

    public LocalDate getNextEventDate() {
        return nextEventDate;
    }

    public void setNextEventDate(LocalDate nextEventDate) {
        this.nextEventDate = nextEventDate;
    }

    public Integer getYearCount() {
        return yearCount;
    }

    public void setYearCount(Integer yearCount) {
        this.yearCount = yearCount;
    }

    public Boolean getYearUnknown() {
        return yearUnknown;
    }

    public void setYearUnknown(Boolean yearUnknown) {
        this.yearUnknown = yearUnknown;
    }

    public DateTime getAlarmDate() {
        return alarmDate;
    }

    public void setAlarmDate(DateTime alarmDate) {
        this.alarmDate = alarmDate;
    }

    public Integer getAlarmDaysOffset() {
        return alarmDaysOffset;
    }

    public void setAlarmDaysOffset(Integer alarmDaysOffset) {
        this.alarmDaysOffset = alarmDaysOffset;
    }

    public LocalTime getAlarmExactTime() {
        return alarmExactTime;
    }

    public void setAlarmExactTime(LocalTime alarmExactTime) {
        this.alarmExactTime = alarmExactTime;
    }

    public boolean isUpdated() {
        return updated;
    }

    public void setUpdated(boolean updated) {
        this.updated = updated;
    }

    /**
     * Days from today (UTC) to the next event date; 0 on the day itself.
     */
    public Integer getDayCount() {
        // Today is taken in UTC, the same zone the stored dates use.
        return BirthdayUtils.daysBetween(LocalDate.now(DateTimeZone.UTC), nextEventDate);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Event)) {
            return false;
        }
        // Events not stored yet have no id and equal only themselves.
        return id != null && id.equals(((Event) o).id);
    }

    @Override
    public int hashCode() {
        // Events without an id fall back to identity, matching equals. The id never changes after
        // build, so the hash stays stable in sets.
        return id != null ? id.hashCode() : super.hashCode();
    }

    @Override
    public String toString() {
        // Only the user's id, since the user lists this event in turn.
        return "Event{id=" + id
                + ", userId=" + (user != null ? user.getId() : null)
                + ", eventType=" + eventType
                + ", eventLabel='" + eventLabel + '\''
                + ", eventDate=" + eventDate
                + ", nextEventDate=" + nextEventDate
                + ", yearCount=" + yearCount
                + ", yearUnknown=" + yearUnknown
                + ", alarmDate=" + alarmDate
                + ", alarmDaysOffset=" + alarmDaysOffset
                + ", alarmExactTime=" + alarmExactTime
                + '}';
    }

    /**
     * Fills an event from stored or imported values; build brings its derived fields up to date.
     */
    public static class Builder {

        /**
         * Each builder fills one event; build returns that same object every time it is called.
         */
        private final Event event = new Event();

        public Builder setId(Long id) {
            event.id = id;
            return this;
        }

        public Builder setEventType(CEventType eventType) {
            event.eventType = eventType;
            return this;
        }

        public Builder setEventLabel(String eventLabel) {
            event.eventLabel = eventLabel;
            return this;
        }

        public Builder setEventDate(LocalDate eventDate) {
            event.eventDate = eventDate;
            return this;
        }

        public Builder setNextEventDate(LocalDate nextEventDate) {
            event.nextEventDate = nextEventDate;
            return this;
        }

        public Builder setYearCount(Integer yearCount) {
            event.yearCount = yearCount;
            return this;
        }

        public Builder setYearUnknown(boolean yearUnknown) {
            event.yearUnknown = yearUnknown;
            return this;
        }

        public Builder setAlarmDate(DateTime alarmDate) {
            event.alarmDate = alarmDate;
            return this;
        }

        public Builder setAlarmDaysOffset(Integer alarmDaysOffset) {
            event.alarmDaysOffset = alarmDaysOffset;
            return this;
        }

        public Builder setAlarmExactTime(LocalTime alarmExactTime) {
            event.alarmExactTime = alarmExactTime;
            return this;
        }

        /**
         * For a dated event, moves the next date and the year count to today and fills a missing
         * or past alarm date (the settings give the defaults, hence the context).
         */
        public Event build(Context context) {
            // Events without a date are returned as given, with no next date, year count or alarm
            // filled.
            if (event.eventDate != null) {
                // The next date and year count are brought up to date before the alarm is looked
                // at.
                BirthdayUtils.updateNextEventDateAndYearsCount(event);
                // An alarm still in the future is kept, so a day the user chose survives a
                // rebuild.
                if (event.alarmDate == null || event.alarmDate.isBeforeNow()) {
                    AlarmUtils.updateEventAlarmField(context, event);
                }
            }
            return event;
        }
    }
}
