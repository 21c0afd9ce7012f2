/*
 * Fills a home-screen widget with the upcoming events. onUpdate is reached from the system or from
 * onReceive on the app broadcast. It first realigns the language, then findEvents reads the events
 * from the database and buildViews writes them into one RemoteViews. That one RemoteViews goes to
 * every widget id it is given, so all instances of one size show identical rows. Subclasses supply
 * only the layout and the row count, while the static view id arrays are shared by all sizes.
 */
package com.dravevia.bithdayapp.view.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import com.dravevia.R;
import com.dravevia.bithdayapp.model.db.DataSource;
import com.dravevia.bithdayapp.model.domain.Event;
import com.dravevia.bithdayapp.model.utils.DateUtils;
import com.dravevia.bithdayapp.view.activity.UserInfoActivity;
import com.dravevia.bithdayapp.view.utils.Constants;
import com.dravevia.bithdayapp.view.utils.LocaleUtils;
import com.dravevia.bithdayapp.view.utils.SettingsUtils;

import java.util.List;

/**
 * Home-screen widget listing the next events; the sizes differ only in layout and row count.
 * Redraws every instance on the system update and on the app's "UPDATE_ACTION" broadcast.
 */
public abstract class WidgetProvider extends AppWidgetProvider {

    public static final String UPDATE_ACTION = "UPDATE_ACTION";

    /**
     * Row view ids shared by the widget layouts; a layout holds the first getRowCount() rows.
     */
    private static final int[] ROW_IDS = {R.id.widget_row_0, R.id.widget_row_1, R.id.widget_row_2,
            R.id.widget_row_3, R.id.widget_row_4, R.id.widget_row_5};
    /**
     * Index i in each array belongs to row i, so the four arrays must keep the same order and
     * length. getRowCount() must not exceed their six entries, or buildViews throws
     * ArrayIndexOutOfBoundsException.
     */
    private static final int[] NAME_IDS = {R.id.widget_name_0, R.id.widget_name_1, R.id.widget_name_2,
            R.id.widget_name_3, R.id.widget_name_4, R.id.widget_name_5};
    private static final int[] DATE_IDS = {R.id.widget_date_0, R.id.widget_date_1, R.id.widget_date_2,
            R.id.widget_date_3, R.id.widget_date_4, R.id.widget_date_5};
    private static final int[] DAYS_IDS = {R.id.widget_days_0, R.id.widget_days_1, R.id.widget_days_2,
            R.id.widget_days_3, R.id.widget_days_4, R.id.widget_days_5};

    protected abstract int getLayoutId();

    protected abstract int getRowCount();

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // The superclass dispatch still handles the system's own widget broadcasts, such as the
        // periodic update, before the custom action is checked.
        super.onReceive(context, intent);
        if (UPDATE_ACTION.equals(intent.getAction())) {
            final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // getClass() is the concrete subclass, so only the ids of that size are looked up and
            // redrawn by this receiver.
            onUpdate(context, appWidgetManager, appWidgetManager.getAppWidgetIds(new ComponentName(context, getClass())));
        }
    }

    @Override
    public void onUpdate(final Context context, final AppWidgetManager appWidgetManager, final int[] appWidgetIds) {
        // Brings the resources to the chosen language when they still carry another one.
        LocaleUtils.restartWidgetIfLanguageChanged(context, SettingsUtils.getDefaultLanguageCode(context));
        // The events are read and the views built once per update, not once per widget id.
        appWidgetManager.updateAppWidget(appWidgetIds, buildViews(context, findEvents(context)));
    }

    private List<Event> findEvents(final Context context) {
        final DataSource dataSource = DataSource.getInstance(context);
        // The finally closes the data source even when the query throws; the list is already
        // produced when close runs.
        try {
            dataSource.openRead();
            return dataSource.getAllEvents(String.valueOf(getRowCount()), context);
        } finally {
            dataSource.close();
        }
    }

    private RemoteViews buildViews(final Context context, final List<Event> events) {
        final RemoteViews views = new RemoteViews(context.getPackageName(), getLayoutId());
        // getAllEvents gives null, not an empty list, when there are no events.
        final int eventCount = events == null ? 0 : events.size();
        // The empty-state view shows only when no event came back; otherwise it is removed from
        // the layout.
        views.setViewVisibility(R.id.widget_empty, eventCount == 0 ? View.VISIBLE : View.GONE);
        final String languageCode = SettingsUtils.getPreferenceLanguageCode(context);
        // Every row slot up to getRowCount() is set, either filled or GONE. For example, with
        // three events in the medium size, rows 0 to 2 are filled and row 3 is hidden.
        for (int i = 0; i < getRowCount(); i++) {
            if (i < eventCount) {
                final Event event = events.get(i);
                views.setViewVisibility(ROW_IDS[i], View.VISIBLE);
                views.setTextViewText(NAME_IDS[i], LocaleUtils.getDisplayName(context, event.getUser()));
                views.setTextViewText(DATE_IDS[i], DateUtils.dateToString(context, event.getEventDate(), event.getYearUnknown()));
                views.setTextViewText(DAYS_IDS[i], getDaysText(context, languageCode, event.getDayCount()));
                views.setOnClickPendingIntent(ROW_IDS[i], createUserInfoIntent(context, event));
            } else {
                views.setViewVisibility(ROW_IDS[i], View.GONE);
            }
        }
        return views;
    }

    private static String getDaysText(final Context context, final String languageCode, final int dayCount) {
        // A positive count gives the number plus a word looked up by language and count, as in "3
        // " and the word for 3. Zero or less gives the today string.
        return dayCount > 0 ? dayCount + " " + context.getString(LocaleUtils.getDaysResourceId(languageCode, dayCount))
                : context.getString(R.string.today);
    }

    /**
     * The event id as request code keeps one PendingIntent per event, as the notifications do.
     */
    private static PendingIntent createUserInfoIntent(final Context context, final Event event) {
        final Intent intent = new Intent(context, UserInfoActivity.class);
        intent.putExtra(Constants.EVENT_ID_ALIAS, event.getId());
        // The event must carry an id, since intValue() is called on it. Flags 0 asks neither to
        // update nor to cancel an existing PendingIntent with the same request code.
        return PendingIntent.getActivity(context, event.getId().intValue(), intent, 0);
    }
}
