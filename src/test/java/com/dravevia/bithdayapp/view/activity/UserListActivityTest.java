/*
 * Robolectric tests drive the people list screen end to end. Each test stores people through
 * addPerson into the in-memory database that setUp opens, builds the activity, and reads rows back
 * through list, names and text. Rows come from a loader on a background thread and appear only
 * once the main looper has delivered its result, so list must be called again after every change
 * that reloads data. The tests cover ordering by the next event with month headers and day counts,
 * search that transliterates names, and merging checked rows through the list's action mode.
 */
package com.dravevia.bithdayapp.view.activity;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ActionMode;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dravevia.R;
import com.dravevia.bithdayapp.model.db.DataSource;
import com.dravevia.bithdayapp.model.domain.Event;
import com.dravevia.bithdayapp.model.domain.User;
import com.dravevia.bithdayapp.model.enums.CEventType;
import com.dravevia.bithdayapp.model.utils.DateUtils;
import com.dravevia.bithdayapp.model.utils.MergeUtils;
import com.dravevia.bithdayapp.view.utils.SharedPropertyProcessor;

import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserListActivityTest {

    private Context context;
    private DataSource dataSource;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Each test starts with an empty in-memory database and cleared shared preferences, so the
        // ids and rows depend only on what the test itself stores.
        dataSource = DataSource.getInMemoryInstance(context);
        dataSource.openReadWrite();
        SharedPropertyProcessor.getInstance(context).clearPreferences();
        // As on the launcher's first start, before anybody is added
        PreferenceManager.setDefaultValues(context, R.xml.preferences, false);
    }

    /** Stores a person with one event, as the editor does. */
    static Event addPerson(Context context, String first, String last, CEventType type, LocalDate date) {
        final DataSource dataSource = DataSource.getInstance(context);
        // Opened for writing here as well, so the helper does not depend on its caller having done
        // it.
        dataSource.openReadWrite();
        final User user = new User();
        user.setFirstName(first);
        user.setLastName(last);
        // The year is marked known, so each row can show the coming age, which the first test
        // checks as "Will be N years".
        final Event event = new Event.Builder().setEventType(type).setEventDate(date)
                .setYearUnknown(false).build(context);
        // The user is stored first so the event can point at the stored copy; the event is then
        // stored, and the object createEvent gives back is returned.
        event.setUser(dataSource.createUser(user));
        return dataSource.createEvent(event);
    }

    /** The list after its loader (a real background thread) has delivered. */
    static ListView list(UserListActivity activity) throws InterruptedException {
        // Polls at most 500 times with a 10 ms pause, so a loader that never finishes fails the
        // assertions after about five seconds instead of hanging. Each round idles the main looper
        // first, so a finished load is delivered before hasRunningLoaders is checked.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!activity.getSupportLoaderManager().hasRunningLoaders()) {
                break;
            }
            Thread.sleep(10);
        }
        final ListView listView = activity.findViewById(R.id.events_list);
        // Measuring and laying out a 1080 by 10000 pixel area creates child views for the rows,
        // which getChildAt in the merge test needs.
        listView.measure(0, 0);
        listView.layout(0, 0, 1080, 10000);
        return listView;
    }

    private static String text(View row, int id) {
        final TextView view = row.findViewById(id);
        // Returns null for a hidden field. The month header counts only when its enclosing
        // header_layout is visible too, so a row that hides the layout but not the text still
        // reads as having no header.
        return view.getVisibility() == View.VISIBLE && (id != R.id.header
                || row.findViewById(R.id.header_layout).getVisibility() == View.VISIBLE) ? view.getText().toString() : null;
    }

    static List<String> names(ListView listView) {
        final List<String> names = new ArrayList<>();
        for (int i = 0; i < listView.getCount(); i++) {
            // Each row is built anew with a null convertView, so the result covers every adapter
            // position, not only the laid-out children.
            names.add(text(listView.getAdapter().getView(i, null, listView), R.id.userInfo));
        }
        return names;
    }

    @Test
    public void listsUpcomingEventsWithMonthHeadersAndDaysLeft() throws Exception {
        final LocalDate today = LocalDate.now();
        // The last one falls in this month of next year (except on the 1st): it gets its own header
        final LocalDate[] nexts = {today.plusDays(2), today.plusDays(3), today.minusDays(1).plusYears(1)};
        // People are stored out of date order to show that the list sorts by the next date. Each
        // birth date is the next date minus the age, so rows in date order expect ages 20, 40 and
        // 30.
        addPerson(context, "Carl", "Late", CEventType.BIRTHDAY, nexts[2].minusYears(30));
        addPerson(context, "Anna", "Smith", CEventType.BIRTHDAY, nexts[0].minusYears(20));
        addPerson(context, "Boris", "Next", CEventType.BIRTHDAY, nexts[1].minusYears(40));

        final ListView listView = list(Robolectric.buildActivity(UserListActivity.class).setup().get());

        assertEquals(3, listView.getCount());
        final String[] names = {"Anna Smith", "Boris Next", "Carl Late"};
        final int[] ages = {20, 40, 30};
        for (int i = 0; i < 3; i++) {
            final View row = listView.getAdapter().getView(i, null, listView);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(names[i], text(row, R.id.userInfo));
            // The day count is the gap from today to the next date: 2 and 3 for the first rows,
            // and 364 or 365 for the last, depending on whether a Feb 29 falls in between.
            assertEquals(String.valueOf(Days.daysBetween(today, nexts[i]).getDays()), text(row, R.id.days_count));
            assertEquals("Will be " + ages[i] + " years", text(row, R.id.description));
            // A row shows a header only when its month differs from the previous row's. When today
            // is two days before a month's end, the first two rows fall in different months and
            // both get one; the last row, nearly a year ahead, always gets its own.
            final boolean newMonth = i == 0 || !nexts[i].withDayOfMonth(1).equals(nexts[i - 1].withDayOfMonth(1));
            assertEquals(newMonth ? DateUtils.getMonthAndYear(context, nexts[i]) : null, text(row, R.id.header));
        }
    }

    @Test
    public void searchFindsCyrillicNamesByLatinLetters() throws Exception {
        final LocalDate today = LocalDate.now();
        addPerson(context, "Олег", "Иванов", CEventType.BIRTHDAY, today.plusDays(5).minusYears(30));
        addPerson(context, "Anna", "Smith", CEventType.BIRTHDAY, today.plusDays(9).minusYears(30));
        final UserListActivity activity = Robolectric.buildActivity(UserListActivity.class).setup().get();
        final EditText search = activity.findViewById(R.id.search_field);

        // Each setText filters the list, and list waits for the reload before the names are read.
        // The query is Latin and lower case, yet it finds the Cyrillic name.
        search.setText("oleg ivanov");
        assertEquals(List.of("Олег Иванов"), names(list(activity)));
        // Cyrillic letters find a Latin name, the first name alone is enough
        search.setText("анна");
        assertEquals(List.of("Anna Smith"), names(list(activity)));
        // Nobody matches: no rows
        search.setText("xyzzy");
        assertEquals(0, list(activity).getCount());
        // An empty query lifts the filter and brings back both people.
        search.setText("");
        assertEquals(2, list(activity).getCount());
    }

    @Test
    public void mergesSelectedPeopleIntoOne() throws Exception {
        final LocalDate today = LocalDate.now();
        // The next dates are 5, 6 and 8 days ahead, so rows 0 and 1 are the two people with the
        // same first name, one without a surname, and they are the pair to merge.
        addPerson(context, "Anna", "Smith", CEventType.BIRTHDAY, today.plusDays(5).minusYears(30));
        addPerson(context, "Anna", null, CEventType.ANNIVERSARY, today.plusDays(6).minusYears(3));
        addPerson(context, "Ivan", "Petrov", CEventType.BIRTHDAY, today.plusDays(8).minusYears(20));
        final UserListActivity activity = Robolectric.buildActivity(UserListActivity.class).setup().get();
        final ListView listView = list(activity);

        // Checking rows of the multiple-choice list starts the contextual action mode.
        listView.setItemChecked(0, true);
        listView.setItemChecked(1, true);
        shadowOf(Looper.getMainLooper()).idle();
        // the chosen rows are marked, the others not
        assertNotEquals(background(listView.getChildAt(2)), background(listView.getChildAt(0)));
        assertEquals(background(listView.getChildAt(0)), background(listView.getChildAt(1)));
        // The action mode that checking started shows the merge item
        final Field mode = AbsListView.class.getDeclaredField("mChoiceActionMode");
        mode.setAccessible(true);
        ((ActionMode) mode.get(listView)).getMenu().performIdentifierAction(R.id.menu_merge, 0);

        // One person with both events
        assertEquals(List.of("Anna Smith", "Anna Smith", "Ivan Petrov"), names(list(activity)));
        // Events 1 to 3 are the three stored above in a fresh database; after the merge they
        // belong to two users, and the merged one holds both the birthday and the anniversary.
        assertEquals(2, dataSource.findUserIdsByEventIds(new Long[]{1L, 2L, 3L}).length);
        // someone without any event merges as well
        final User nobody = dataSource.createUser(new User());
        // MergeUtils is called directly with user 1, the merged person, and the eventless user;
        // afterwards the eventless one no longer exists.
        MergeUtils.mergeUsers(context, new Long[]{1L, nobody.getId()});
        assertNull(dataSource.findUserById(nobody.getId(), false));
    }

    private static int background(View row) {
        // getCurrent picks the drawable for the row's current state, so checked and unchecked rows
        // are compared by the color each state shows; a background that is not a plain color would
        // fail the cast.
        return ((ColorDrawable) row.getBackground().getCurrent()).getColor();
    }
}
