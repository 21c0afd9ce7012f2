/*
 * Robolectric test of the home screen widgets in three sizes. The widgets are created empty, two
 * people are stored, and one widget state update fills every size with the same next events. It
 * also checks each size's provider info for its refresh period, and that tapping a row opens the
 * info screen of that row's person.
 */
package com.dravevia.bithdayapp.view.widget;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dravevia.R;
import com.dravevia.bithdayapp.controller.service.impl.WidgetUpdateServiceImpl;
import com.dravevia.bithdayapp.model.db.DataSource;
import com.dravevia.bithdayapp.model.domain.Event;
import com.dravevia.bithdayapp.view.activity.UserInfoActivity;
import com.dravevia.bithdayapp.view.utils.Constants;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.junit.Test;
import org.xmlpull.v1.XmlPullParser;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import static com.dravevia.bithdayapp.view.receiver.AlarmReceiverTest.addPerson;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WidgetProviderTest {

    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void everySizeShowsTheNextEventsAfterUpdateAction() throws Exception {
        DataSource.getInMemoryInstance(context).openReadWrite();
        final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
        // createWidget instantiates the provider with the given layout and returns the widget id
        // that getViewFor later takes.
        final int medium = widgets.createWidget(MediumWidgetProvider.class, R.layout.widget_layout_medium);
        final int large = widgets.createWidget(LargeWidgetProvider.class, R.layout.widget_layout_large);
        final int small = widgets.createWidget(WidgetProvider3x2.class, R.layout.widget_layout_3x2);
        // Before anyone is stored, the empty-state view shows.
        assertEquals(View.VISIBLE, widgets.getViewFor(small).findViewById(R.id.widget_empty).getVisibility());

        final LocalDate today = LocalDate.now(DateTimeZone.UTC);
        final Event anna = addPerson(context, "Anna", today.plusDays(3).minusYears(28), false);
        addPerson(context, "Ivan", today.minusYears(40), true);
        // A single update covers all three sizes; idling lets anything it posted to the main
        // thread run.
        new WidgetUpdateServiceImpl(context).updateWidgetState();
        shadowOf(Looper.getMainLooper()).idle();

        for (int id : new int[]{medium, large, small}) {
            final View view = widgets.getViewFor(id);
            assertEquals(View.GONE, view.findViewById(R.id.widget_empty).getVisibility());
            // The year-unknown birthday today comes before the one three days ahead, so rows are
            // ordered by how soon the event is.
            assertEquals("Ivan", text(view, R.id.widget_name_0));
            assertEquals("Today", text(view, R.id.widget_days_0));
            assertEquals("Anna", text(view, R.id.widget_name_1));
            assertEquals("3 days", text(view, R.id.widget_days_1));
            // Only two events exist, so the third row is hidden.
            assertEquals(View.GONE, view.findViewById(R.id.widget_row_2).getVisibility());
        }
        // and every size refreshes itself at least every 12 hours
        for (int info : new int[]{R.xml.widget_medium, R.xml.widget_large, R.xml.widget_3x2}) {
            final XmlResourceParser parser = context.getResources().getXml(info);
            // Skips the document start and any other non-tag events up to the root element, whose
            // attributes hold the widget info.
            while (parser.next() != XmlPullParser.START_TAG) {
                // up to the root element
            }
            // 43200000 ms is 12 hours; a missing attribute returns the default 0 and fails the
            // check.
            assertEquals(43200000, parser.getAttributeIntValue("http://schemas.android.com/apk/res/android", "updatePeriodMillis", 0));
        }

        // a row opens the person's info screen
        widgets.getViewFor(large).findViewById(R.id.widget_row_1).performClick();
        // Row 1 is the second row, the birthday three days ahead, so the started intent carries
        // that event's id.
        final Intent started = shadowOf(context).getNextStartedActivity();
        assertEquals(UserInfoActivity.class.getName(), started.getComponent().getClassName());
        assertEquals((long) anna.getId(), started.getLongExtra(Constants.EVENT_ID_ALIAS, 0));
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
