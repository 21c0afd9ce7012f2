/*
 * Screen that shows one stored event and its person, looking the event up again by the intent's id
 * on every resume. showEvent fills each text and link view and hides those with nothing to show,
 * and getOtherEventsText reads the person's remaining events. The menu leads either to the edit
 * screen or to a chain of dialogs: first a reminder type, then a date picker for a custom day,
 * then a time picker. The time picker's result goes to saveAlarm, which writes to the database,
 * reschedules the alarm and redraws the screen.
 */
package com.dravevia.bithdayapp.view.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravevia.R;
import com.dravevia.bithdayapp.model.db.DataSource;
import com.dravevia.bithdayapp.model.domain.Event;
import com.dravevia.bithdayapp.model.domain.User;
import com.dravevia.bithdayapp.model.enums.CAlarmDateType;
import com.dravevia.bithdayapp.model.utils.DateUtils;
import com.dravevia.bithdayapp.model.utils.DomainUtils;
import com.dravevia.bithdayapp.model.utils.StringUtils;
import com.dravevia.bithdayapp.view.activity.controls.DatePickerFragment;
import com.dravevia.bithdayapp.view.activity.controls.TimePickerFragment;
import com.dravevia.bithdayapp.view.utils.AdUtils;
import com.dravevia.bithdayapp.view.utils.AlarmUtils;
import com.dravevia.bithdayapp.view.utils.AnalyticsUtils;
import com.dravevia.bithdayapp.view.utils.Constants;
import com.dravevia.bithdayapp.view.utils.ImageLoaderHelper;
import com.dravevia.bithdayapp.view.utils.LocaleUtils;
import com.dravevia.bithdayapp.view.utils.NavigateUtils;
import com.dravevia.bithdayapp.view.utils.SettingsUtils;
import com.crashlytics.android.Crashlytics;

import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;

/**
 * One event of a person with the person's other events, note and profile links; its menu edits
 * the person and sets the event's reminder.
 */
public class UserInfoActivity extends AppCompatActivity {
    private static final String TAG = UserInfoActivity.class.getName();

    private static final String DATE_PICKER_TAG = "alarm_date_picker";
    private static final String TIME_PICKER_TAG = "alarm_time_picker";

    /**
     * Defaults to 0 when the intent has no such extra.
     */
    private long eventId;
    /**
     * Replaced on each showEvent; it is null once the event was not found, which
     * onOptionsItemSelected checks.
     */
    private Event event;
    /**
     * The settings language read at creation, handed to
     * LocaleUtils.restartActivityIfLanguageChanged on every resume.
     */
    private String languageCode;

    @Override
    public void onStart() {
        super.onStart();

        AnalyticsUtils.startAnalytics(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        AnalyticsUtils.stopAnalytics(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_info);
        eventId = getIntent().getLongExtra(Constants.EVENT_ID_ALIAS, 0);
        languageCode = SettingsUtils.getDefaultLanguageCode(getBaseContext());

        AdUtils.loadAd(this, AdUtils.AdBanners.USER_INFO);
    }

    @Override
    protected void onResume() {
        LocaleUtils.restartActivityIfLanguageChanged(this, languageCode);

        super.onResume();
        // Read again on every resume, so edits made meanwhile show
        showEvent();
    }

    private void showEvent() {
        event = DomainUtils.findEvent(this, eventId);
        if (event == null) {
            // The event was deleted meanwhile, e.g. by a merge
            Log.w(TAG, "Can't find event with id " + eventId);
            finish();
            return;
        }
        final User user = event.getUser();

        // Without a picture URL the image view is left as it was, keeping its layout default or
        // the previous picture.
        if (StringUtils.isNotEmpty(user.getPicUrl())) {
            final ImageView imageView = (ImageView) findViewById(R.id.person_image);
            ImageLoaderHelper.getInstance(this).getImageLoader().displayImage(user.getPicUrl(), imageView, new Handler());
        }
        setText(R.id.user_name, LocaleUtils.getDisplayName(this, user));
        setText(R.id.description, LocaleUtils.getDescription(this, event));
        setText(R.id.event_date, DateUtils.dateToString(this, event.getEventDate(), event.getYearUnknown()));

        final DateTime alarmDate = event.getAlarmDate();
        // Shows the alarm's date text, a space, then the time formatted by TIME_FORMATTER; with no
        // alarm, null is passed and setText hides the view.
        setText(R.id.alarm_date, alarmDate == null ? null : getString(R.string.info_alarm,
                DateUtils.dateToString(this, alarmDate.toLocalDate(), false) + " " + alarmDate.toString(DateUtils.TIME_FORMATTER)));

        setText(R.id.other_events, getOtherEventsText(user));
        setText(R.id.note, user.getNote());

        // Each link shows only when its helper returns a URI; setLink hides the view when it gets
        // null.
        setLink(R.id.link_contacts, NavigateUtils.toContactsUri(user.getContactId()));
        setLink(R.id.link_facebook, NavigateUtils.toFacebookUri(this, user.getFacebookId()));
        setLink(R.id.link_vkontakte, NavigateUtils.toVkontakteUri(user.getVkontakteId()));
        setLink(R.id.link_odnoklassniki, NavigateUtils.toOdnoklassnikiUri(user.getOkId()));
        setLink(R.id.link_google, NavigateUtils.toGoogleContactsUri(user.getGoogleId()));
    }

    private String getOtherEventsText(final User user) {
        final DataSource dataSource = DataSource.getInstance(this);
        try {
            dataSource.openRead();
            // A null result returns null, which setText turns into a hidden view; an empty list
            // gives an empty string, which is hidden the same way.
            final List<Event> otherEvents = dataSource.findEventsByUserId(user.getId(), eventId);
            if (otherEvents == null) {
                return null;
            }
            final StringBuilder text = new StringBuilder();
            for (Event otherEvent : otherEvents) {
                // A newline goes only between entries, so three events give two line breaks and
                // none at the end.
                if (text.length() > 0) {
                    text.append('\n');
                }
                text.append(LocaleUtils.getOtherEventText(this, otherEvent, true));
            }
            return text.toString();
        } catch (SQLiteException e) {
            Crashlytics.logException(e);
            Log.e(TAG, e.getMessage(), e);
            return null;
        } finally {
            // Closed in every case, including the early return on a null result.
            dataSource.close();
        }
    }

    private void setText(final int viewId, final String text) {
        final TextView textView = (TextView) findViewById(viewId);
        textView.setText(text);
        // Null and empty strings both hide the view, so callers pass null to remove a row.
        textView.setVisibility(StringUtils.isNotEmpty(text) ? View.VISIBLE : View.GONE);
    }

    private void setLink(final int viewId, final String uri) {
        final View view = findViewById(viewId);
        // The listener is set even when the view is hidden; a GONE view gets no clicks, so uri is
        // non-null whenever the listener runs.
        view.setVisibility(uri != null ? View.VISIBLE : View.GONE);
        view.setOnClickListener(v -> {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
            } catch (ActivityNotFoundException e) {
                Crashlytics.logException(e);
                Log.e(TAG, e.getMessage(), e);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.user_info_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // event is null only after finish() was called
        if (event == null) {
            return super.onOptionsItemSelected(item);
        }
        switch (item.getItemId()) {
            case R.id.menu_edit:
                // The edit screen gets the user id, not the event id; edits show on return because
                // onResume reloads the event.
                final Intent intent = new Intent(this, UserEditActivity.class);
                intent.putExtra(Constants.USER_ID_ALIAS, event.getUser().getId());
                startActivity(intent);
                return true;
            case R.id.menu_alarm:
                showAlarmTypes();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void showAlarmTypes() {
        // Dialog rows follow the enum's declaration order, so the clicked index picks the type
        // directly.
        final CAlarmDateType[] types = CAlarmDateType.values();
        final String[] titles = new String[types.length];
        for (int i = 0; i < types.length; i++) {
            titles[i] = getString(types[i].getTitleIdentifier());
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.menu_alarm)
                .setItems(titles, (dialog, which) -> {
                    // CUSTOM asks for a day first; every other type passes its date shift as the
                    // offset and no day.
                    if (types[which] == CAlarmDateType.CUSTOM) {
                        showAlarmDatePicker();
                    } else {
                        showAlarmTimePicker(types[which].getDateShift(), null);
                    }
                })
                .show();
    }

    private void showAlarmDatePicker() {
        final DateTime alarmDate = event.getAlarmDate();
        // Starts at the current alarm day, or at the next event date when no alarm is set.
        final LocalDate date = alarmDate != null ? alarmDate.toLocalDate() : event.getNextEventDate();
        final DatePickerFragment datePicker = new DatePickerFragment();
        // The picker counts months from 0
        datePicker.init((view, year, month, day) -> showAlarmTimePicker(null, new LocalDate(year, month + 1, day)),
                date.getYear(), date.getMonthOfYear() - 1, date.getDayOfMonth());
        datePicker.show(getSupportFragmentManager(), DATE_PICKER_TAG);
    }

    /**
     * Either a day offset before the event or a specific day is given.
     */
    private void showAlarmTimePicker(final Integer daysOffset, final LocalDate alarmDay) {
        // Starts at the event's current alarm time, as AlarmUtils reports it.
        final LocalTime time = AlarmUtils.getEventAlarmTime(this, event);
        final TimePickerFragment timePicker = new TimePickerFragment();
        // For a type with a shift of 3 and 9:30 picked, this calls saveAlarm(3, null, 9:30); after
        // the date picker, the offset is null and the day is set instead.
        timePicker.init((view, hour, minute) -> saveAlarm(daysOffset, alarmDay, new LocalTime(hour, minute)),
                time.getHourOfDay(), time.getMinuteOfHour());
        timePicker.show(getSupportFragmentManager(), TIME_PICKER_TAG);
    }

    private void saveAlarm(final Integer daysOffset, final LocalDate alarmDay, final LocalTime time) {
        final DataSource dataSource = DataSource.getInstance(this);
        try {
            dataSource.openReadWrite();
            // alarmDay is non-null only when the date picker was used.
            if (alarmDay != null) {
                // A specific day is kept as the alarm date only
                event.setAlarmDate(alarmDay.toDateTime(time));
                // A narrower write than updateEvent below; the event's offset and exact-time
                // fields are not changed in this branch.
                dataSource.updateEventAlarmTime(event);
            } else {
                event.setAlarmDaysOffset(daysOffset);
                event.setAlarmExactTime(time);
                // Recomputes the alarm date from the new offset and time before the write, so the
                // stored row holds the derived date.
                AlarmUtils.updateEventAlarmField(this, event);
                dataSource.updateEvent(event);
            }
            // Reschedules in both branches, after the write; this is skipped when the database
            // update throws.
            AlarmUtils.recreateEventAlarm(this, event);
        } catch (SQLiteException e) {
            Crashlytics.logException(e);
            Log.e(TAG, e.getMessage(), e);
        } finally {
            dataSource.close();
        }
        // Redraws from the database even after a failed write, so the screen shows what was
        // actually stored.
        showEvent();
    }
}
