package com.dravevia.bithdayapp.view.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.util.Log;

import com.dravevia.bithdayapp.controller.service.impl.WidgetUpdateServiceImpl;
import com.dravevia.bithdayapp.model.domain.Event;
import com.dravevia.bithdayapp.model.enums.CAlarmType;
import com.dravevia.bithdayapp.view.receiver.AlarmReceiver;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;

public final class AlarmUtils {
    private static final String TAG = AlarmUtils.class.getName();

    /**
     * Repeat period of the maintenance alarms: twelve hours
     */
    private static final long PERIOD = AlarmManager.INTERVAL_HALF_DAY;

    public static void createRepeatableAlarm(Context context) {
        // Request codes near Integer.MAX_VALUE keep these PendingIntents apart from event alarms,
        // whose request code is the event id cut to an int.
        createMaintenanceAlarm(context, CAlarmType.REPEATABLE_UPDATE_STATE_EVENT, Integer.MAX_VALUE - 1);
        createMaintenanceAlarm(context, CAlarmType.REPEATABLE_UPDATE_CALENDAR, Integer.MAX_VALUE - 2);
        // Refreshes the widget straight away instead of waiting for the first alarm to fire.
        new WidgetUpdateServiceImpl(context).updateWidgetState();
    }

    private static void createMaintenanceAlarm(Context context, CAlarmType alarmType, int requestCode) {
        AlarmManager alarmManager = getAlarmManager(context);
        Intent alarmIntent = new Intent(context.getApplicationContext(), AlarmReceiver.class);
        alarmIntent.setAction(alarmType.name());
        // The action string, not the extras, tells the two maintenance alarms apart for the
        // receiver.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, alarmIntent, 0);
        // Inexact repeating lets the system batch wake-ups; the first run is due immediately, on
        // elapsed time so clock changes don't shift it.
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), PERIOD, pendingIntent);
        Log.d(TAG, "Maintenance alarm " + alarmType.name() + " created with period of " + PERIOD);
    }

    /**
     * Rebuilds each event's PendingIntent with the same request code and action, so cancel matches
     * the alarm set by recreateEventAlarm.
     */
    public static void cancelAlarms(Context context, Long... ids) {
        AlarmManager alarmManager = getAlarmManager(context);
        for (Long id : ids) {
            PendingIntent pendingIntent = findOrCreateIntent(context, id);
            alarmManager.cancel(pendingIntent);
        }
    }

    /**
     * Fills the alarm date but schedules nothing; recreateEventAlarm must run afterwards to arm
     * it.
     */
    public static void updateEventAlarmField(Context context, Event event) {
        int offset = getEventAlarmDaysOffset(context, event);
        LocalTime time = getEventAlarmTime(context, event);
        LocalDate nextEventDate = event.getNextEventDate();
        if (nextEventDate == null) {
            throw new IllegalStateException("Next event date should not be null for event: " + event);
        }
        DateTime alarmDate = calculateAlarmDateTime(nextEventDate, time, offset);
        event.setAlarmDate(alarmDate);
    }

    public static void recreateEventAlarm(Context context, Event event) {
        PendingIntent pendingIntent = findOrCreateIntent(context, event.getId());
        AlarmManager alarmManager = getAlarmManager(context);
        // Schedules a single exact-time alarm in wall-clock time; an alarm set earlier for the
        // same event is replaced because the PendingIntent matches.
        alarmManager.set(AlarmManager.RTC_WAKEUP, event.getAlarmDate().getMillis(), pendingIntent);
        Log.d(TAG, "Alarm created at " + event.getAlarmDate() + " for event " + event);
    }

    /**
     * Example: birthday 10 March, time 09:00, offset 2 gives 8 March 09:00; if that moment has
     * already passed, 8 March of the next year.
     */
    public static DateTime calculateAlarmDateTime(LocalDate nextEventDate, LocalTime eventAlarmTime, int eventAlarmDaysOffset) {
        DateTime alarmDateTime = new DateTime(nextEventDate.getYear(), nextEventDate.getMonthOfYear(), nextEventDate.getDayOfMonth(),
                eventAlarmTime.getHourOfDay(), eventAlarmTime.getMinuteOfHour());
        if (eventAlarmDaysOffset != 0) {
            alarmDateTime = alarmDateTime.minusDays(eventAlarmDaysOffset);
        }
        // Only one year is added, so a next-birthday date more than a year in the past still
        // yields a past alarm.
        if (alarmDateTime.isBefore(DateTime.now())) {
            alarmDateTime = alarmDateTime.plusYears(1);
        }
        return alarmDateTime;
    }

    public static LocalTime getEventAlarmTime(Context context, Event event) {
        LocalTime eventAlarmTime = event.getAlarmExactTime();
        if (eventAlarmTime == null) {
            eventAlarmTime = SettingsUtils.getDefaultTime(context);
        }
        return eventAlarmTime;
    }

    private static int getEventAlarmDaysOffset(Context context, Event event) {
        Integer eventAlarmDaysOffset = event.getAlarmDaysOffset();
        // A missing or negative offset counts as unset and falls back to the settings value; zero
        // is the day itself.
        if (eventAlarmDaysOffset == null || eventAlarmDaysOffset < 0) {
            eventAlarmDaysOffset = SettingsUtils.getDaysOffset(context);
        }
        return eventAlarmDaysOffset;
    }

    private static PendingIntent findOrCreateIntent(Context context, Long eventId) {
        // Ids beyond the int range are truncated, so two such events could share one
        // PendingIntent.
        int eventIdAsInt = eventId.intValue();
        Intent intent = new Intent(context.getApplicationContext(), AlarmReceiver.class);
        intent.putExtra(Constants.EVENT_ID_ALIAS, eventId);
        intent.setAction(CAlarmType.EVENT_ALARM.name());
        // FLAG_UPDATE_CURRENT refreshes the extras of an existing PendingIntent instead of keeping
        // stale ones.
        return PendingIntent.getBroadcast(context.getApplicationContext(), eventIdAsInt, intent, PendingIntent.FLAG_UPDATE_CURRENT | Intent.FILL_IN_DATA);
    }

    @NonNull
    private static AlarmManager getAlarmManager(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            throw new IllegalStateException("System service Context.ALARM_SERVICE is null");
        }
        return alarmManager;
    }
}
