/*
 * Runs alarm and system broadcasts through the app's services off the main thread. onReceive first
 * injects the three services through the application's component. It then calls goAsync so the
 * broadcast stays open, and hands the intent, the services and the context to a static AsyncTask.
 * The task picks its work from the intent's action string: boot and time zone changes recreate the
 * repeatable alarm, an event alarm publishes a notification, and the two repeatable actions run
 * the weekly event update or the calendar sync. When the task ends, onPostExecute finishes the
 * pending result.
 */
package com.dravevia.bithdayapp.view.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.dravevia.bithdayapp.controller.service.CalendarSyncService;
import com.dravevia.bithdayapp.controller.service.EventUpdateService;
import com.dravevia.bithdayapp.controller.service.NotificationService;
import com.dravevia.bithdayapp.model.enums.CAlarmType;
import com.dravevia.bithdayapp.view.activity.BirthdayApplication;
import com.dravevia.bithdayapp.view.utils.AlarmUtils;
import com.dravevia.bithdayapp.view.utils.Constants;
import com.dravevia.bithdayapp.view.utils.SettingsUtils;
import com.crashlytics.android.Crashlytics;

import javax.inject.Inject;

/**
 * Handles boot, time zone change and scheduled alarm broadcasts on a background task.
 */
public class AlarmReceiver extends BroadcastReceiver {

    private static final String TAG = AlarmReceiver.class.getName();
    /**
     * Set by injectDependencies at the start of every onReceive. These fields are package-private
     * so the members injector in the same package can assign them.
     */
    @Inject
    EventUpdateService eventUpdateService;
    @Inject
    CalendarSyncService calendarSyncService;
    @Inject
    NotificationService notificationService;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Injection has to come first, because the task built below copies these service fields
        // and they stay unset until now.
        injectDependencies(context);

        // goAsync lets the work outlive onReceive; the returned PendingResult has to be finished,
        // and onPostExecute does that.
        PendingResult pendingResult = goAsync();
        // The services and context are passed in one by one, so the static task holds no reference
        // to the receiver instance itself.
        new AsyncAlarmReceiverTask(pendingResult, intent, this.eventUpdateService, this.calendarSyncService, this.notificationService, context).execute();
    }

    private void injectDependencies(Context context) {
        // The application context must be a BirthdayApplication, or this cast throws
        // ClassCastException.
        BirthdayApplication app = (BirthdayApplication) context.getApplicationContext();
        app.getBirthdayAppComponent().inject(this);
    }

    /**
     * The String type parameters serve only to carry the empty result from doInBackground to
     * onPostExecute.
     */
    private static class AsyncAlarmReceiverTask extends AsyncTask<String, String, String> {
        private final PendingResult pendingResult;
        private final Intent intent;
        private final EventUpdateService eventUpdateService;
        private final CalendarSyncService calendarSyncService;
        private final NotificationService notificationService;
        private final Context context;

        private AsyncAlarmReceiverTask(PendingResult pendingResult, Intent intent, EventUpdateService eventUpdateService, CalendarSyncService calendarSyncService, NotificationService notificationService, Context context) {
            this.pendingResult = pendingResult;
            this.intent = intent;
            this.eventUpdateService = eventUpdateService;
            this.calendarSyncService = calendarSyncService;
            this.notificationService = notificationService;
            this.context = context;
        }

        @Override
        protected String doInBackground(final String... params) {
            try {
                if (this.intent != null) {
                    String action = this.intent.getAction();
                    Log.d(TAG, action);

                    // Boot and time zone change take the same path and rebuild the repeatable
                    // alarm; AlarmManager alarms do not survive a reboot.
                    if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
                        AlarmUtils.createRepeatableAlarm(this.context);
                    } else if (Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
                        AlarmUtils.createRepeatableAlarm(this.context);
                    } else if (CAlarmType.EVENT_ALARM.name().equals(action)) {
                        Bundle bundle = this.intent.getExtras();

                        if (bundle != null) {
                            // Bundle.getLong returns 0 when the key is absent, so an intent
                            // without an event id reaches publishNotification with 0.
                            Long eventId = bundle.getLong(Constants.EVENT_ID_ALIAS);
                            this.notificationService.publishNotification(eventId);
                        }
                    } else if (CAlarmType.REPEATABLE_UPDATE_STATE_EVENT.name().equals(action)) {
                        Log.d(TAG, "Start maintenance phase: update existing alarms and events attributes");
                        this.eventUpdateService.processEventsForFutureWeek();
                    } else if (CAlarmType.REPEATABLE_UPDATE_CALENDAR.name().equals(action)) {
                        // Nothing is synchronized while calendar sync is off in the settings
                        if (SettingsUtils.isCalendarSyncEnabled(this.context)) {
                            Log.d(TAG, "Start calendar synchronization");

                            this.calendarSyncService.doCalendarSynchronization();
                        }
                    } else {
                        String msg = "Unknown action: " + action;

                        // An unrecognised action does no work; it is sent to Crashlytics as a
                        // warning and logged locally as an error.
                        Crashlytics.log(Log.WARN, TAG, msg);
                        Log.e(TAG, msg);
                    }
                } else {
                    // A null intent is recorded as an exception but not thrown, so the task still
                    // completes normally.
                    Crashlytics.logException(new IllegalStateException("Intent is null"));
                    Log.e(TAG, "Intent is null");
                }
            } catch (SQLiteException | IllegalArgumentException e) {
                Crashlytics.logException(e);
                Log.e(TAG, e.getMessage(), e);
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Runs on the main thread after doInBackground returns and releases the broadcast held
            // open by goAsync.
            this.pendingResult.finish();
        }
    }
}
