/*
 * Builds the content of one event row in the events list from a database cursor. displayEvent
 * turns the current cursor row into an Event, caching it by cursor position, and compares that
 * event's next date with the previous row's to decide whether to show a month header. The private
 * overload asks for contacts permission at most once, then hands a UserDisplayThread runnable to
 * the activity's UI thread, which fills the ViewHolder's views. resetCache clears cached events so
 * later binds read rows from the cursor again.
 */
package com.dravevia.bithdayapp.view.activity.adapter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;

import com.dravevia.bithdayapp.model.db.CursorHelper;
import com.dravevia.bithdayapp.model.domain.Event;
import com.dravevia.bithdayapp.model.domain.User;
import com.dravevia.bithdayapp.model.utils.DateUtils;
import com.dravevia.bithdayapp.view.utils.ImageLoaderHelper;
import com.dravevia.bithdayapp.view.utils.LocaleUtils;
import com.dravevia.bithdayapp.view.utils.SettingsUtils;
import com.crashlytics.android.Crashlytics;
import com.fedorvlasov.lazylist.ImageLoader;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import org.joda.time.LocalDate;

/**
 * @see com.dravevia.bithdayapp.model.domain.Event info loader
 */
public class EventInfoLoader {

    @SuppressWarnings("unused")
    private static final String TAG = EventInfoLoader.class.getName();

    public static final int MY_PERMISSIONS_REQUEST_STORAGE_ACCESS = 1;
    private boolean permissionAsked = false;

    private final Activity activity;
    private final ImageLoader imageLoader;
    /**
     * Keys are cursor positions, which identify an event only while the cursor's rows stay the
     * same, so callers use resetCache to drop entries after the data changes.
     */
    private Map<Integer, Event> cache;


    public EventInfoLoader(final Activity activity) {
        this.activity = activity;
        this.imageLoader = ImageLoaderHelper.getInstance(activity).getImageLoader();

        // Weak keys let entries be dropped once nothing else holds the key, and the synchronized wrapper
        // covers the cache being touched from more than one thread.
        this.cache = Collections.synchronizedMap(new WeakHashMap<Integer, Event>());
    }

    /**
     * Reads the row at the cursor's current position, so the caller must have moved the cursor
     * there first; a cache hit skips building the Event from the cursor.
     */
    public void displayEvent(final ViewHolder holder, final Cursor cursor, final Context ctx) {

        final int cursorPosition = cursor.getPosition();
        Event event;
        boolean displayHeader = true;

        if (cache.containsKey(cursorPosition)) {
            event = cache.get(cursorPosition);
        } else {
            event = new CursorHelper(cursor).getEvent(ctx);
            cache.put(cursor.getPosition(), event);
        }

        // display header only for the first event of each month
        if (cursorPosition > 0) {
            // Steps the cursor back one row so the new CursorHelper reads the previous event's
            // next date rather than the current one.
            cursor.moveToPrevious();
            CursorHelper cursorHelper = new CursorHelper(cursor);
            LocalDate previousEventDate = cursorHelper.getNextBday();
            LocalDate currentEventDate = event.getNextEventDate();

            if (currentEventDate == null) {
                throw new IllegalStateException("Next event date should not be null for event: " + event);
            }
            if (previousEventDate == null) {
                throw new IllegalStateException("Next event date should not be null for event: " + event);
            }

            // Month and year must both match to hide the header: month 3 then month 3 of the same
            // year hides it, while month 3 then month 4, or month 12 then month 1 of the next
            // year, shows it.
            if (previousEventDate.monthOfYear().get() == currentEventDate.monthOfYear().get()
                    && previousEventDate.getYear() == currentEventDate.getYear()) {
                displayHeader = false;
            }
        }
        displayEvent(holder, event, displayHeader);
    }


    private void displayEvent(final ViewHolder holder, final Event event, final boolean displayHeader) {

        // permissionAsked limits the request to one per loader instance, even if the user refuses;
        // request code 4 is passed as a literal.
        if ((ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) && !permissionAsked) {
            permissionAsked = true;
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.READ_CONTACTS},
                    4);
        }

        // The notification setting is read here and passed by value, so the runnable shows the
        // value from when the row was bound.
        final boolean alarmEnabled = SettingsUtils.getNotificationEnabled(activity);
        // runOnUiThread runs the runnable at once when already on the UI thread, and otherwise
        // posts it, since view updates must happen on that thread.
        activity.runOnUiThread(new UserDisplayThread(holder, event, displayHeader, alarmEnabled));

    }

    public void resetCache() {
        this.cache.clear();
    }

    /**
     * Runnable for display thread.
     */
    private class UserDisplayThread implements Runnable {

        private final String TAG = UserDisplayThread.class.getName();

        private final ViewHolder viewHolder;
        private final Event event;
        private final boolean showHeader;
        private final boolean notificationEnabled;
        private final String languageCode;
        /**
         * Created with the runnable, so it is bound to the looper of the thread that builds it; it
         * is passed to the image loader with the image request.
         */
        private final Handler handler = new Handler();

        public UserDisplayThread(final ViewHolder viewHolder, final Event event, final boolean showHeader,
                                 final boolean notificationEnabled) {
            this.viewHolder = viewHolder;
            this.event = event;
            this.showHeader = showHeader;
            this.notificationEnabled = notificationEnabled;
            // The language code is read once per row and drives the description text and the days
            // label resource.
            this.languageCode = SettingsUtils.getPreferenceLanguageCode(activity);
        }

        @Override
        public void run() {
            try {
                // A null event binds nothing, so the row keeps whatever its views held before.
                if (event != null) {
                    LocalDate eventDate = event.getEventDate();

                    if (eventDate != null) {

                        viewHolder.description.setText(LocaleUtils.getDescriptionShort(languageCode, activity, event));

                        boolean isYearUnknown = event.getYearUnknown();
                        String date = DateUtils.dateToString(activity, eventDate, isYearUnknown);
                        viewHolder.birthday.setText(date);
                    }

                    User user = event.getUser();
                    viewHolder.userInfo.setText(LocaleUtils.getDisplayName(activity, user));

                    // A null count would throw on unboxing and land in the NullPointerException
                    // handler below.
                    Integer daysBetween = event.getDayCount();
                    if (daysBetween < 0) {
                        String message = String.format("Unexpected minus days between events, " +
                                        "current date: %s, event date: %s, event next date: %s",
                                LocalDate.now(), event.getEventDate(), event.getNextEventDate());
                        Crashlytics.logException(new IllegalStateException(message));
                        Log.e(TAG, message);

                        viewHolder.daysCount.setVisibility(View.GONE);
                        viewHolder.daysCountLabel.setVisibility(View.GONE);
                    } else if (daysBetween == 0) {
                        viewHolder.daysCount.setVisibility(View.GONE);
                        viewHolder.daysCountLabel.setVisibility(View.GONE);
                        viewHolder.birthdayIcon.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.daysCount.setVisibility(View.VISIBLE);
                        viewHolder.daysCount.setText(String.valueOf(daysBetween));

                        viewHolder.daysCountLabel.setVisibility(View.VISIBLE);
                        // The label resource is picked from both the language code and the count,
                        // so it can vary with the number of days.
                        int daysTextResId = LocaleUtils.getDaysResourceId(languageCode, daysBetween);
                        viewHolder.daysCountLabel.setText(daysTextResId);

                        viewHolder.birthdayIcon.setVisibility(View.GONE);

                    }
                    imageLoader.displayImage(user.getPicUrl(), viewHolder.imageView, handler);

                    // The month header is shown only above the first event of a month.
                    if (showHeader) {
                        viewHolder.headerLayout.setVisibility(View.VISIBLE);
                        LocalDate nextBday = event.getNextEventDate();
                        // The header text needs the next event date; a null date throws here
                        // rather than showing an empty header.
                        if (nextBday == null) {
                            throw new IllegalStateException("Next event date should not be null for event: " + event);
                        }

                        viewHolder.header.setText(DateUtils.getMonthAndYear(
                                activity.getApplicationContext(), nextBday));
                    } else {
                        viewHolder.headerLayout.setVisibility(View.GONE);
                    }

                    if (notificationEnabled) {
                        viewHolder.alarmIcon.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.alarmIcon.setVisibility(View.GONE);
                    }
                }
            } catch (NullPointerException ex) {
                Crashlytics.logException(ex);
                Log.e(TAG, ex.getMessage(), ex);
            }
        }
    }

}
