/*
 * Checks that settings changes reach the rest of the app. The name-order preference reorders names
 * in the user list once that list resumes. The default reminder time summary follows the system
 * 12/24-hour setting. Choosing a language finishes SettingsActivity and starts it again, with
 * resources in the new locale. tearDown switches the language back to English so later tests see
 * English strings.
 */
package com.dravevia.bithdayapp.view.activity;

import android.content.Context;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.dravevia.R;
import com.dravevia.bithdayapp.model.db.DataSource;
import com.dravevia.bithdayapp.model.enums.CEventType;
import com.dravevia.bithdayapp.view.utils.LocaleUtils;

import org.joda.time.LocalDate;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        DataSource.getInMemoryInstance(context);
    }

    @After
    public void tearDown() {
        LocaleUtils.updateLanguage(context, "en");
    }

    @Test
    public void nameOrderAndLanguageChangeWhatTheAppShows() throws Exception {
        final ActivityController<UserListActivity> list = Robolectric.buildActivity(UserListActivity.class).setup();
        UserListActivityTest.addPerson(context, "Anna", "Smith", CEventType.BIRTHDAY, LocalDate.now().plusDays(3));
        UserListActivityTest.addPerson(context, "Ivan", "Petrov", CEventType.BIRTHDAY, LocalDate.now().plusDays(5));
        // The list is paused before the settings change so that resuming it later must pick up the
        // new name order.
        list.pause();
        // a 12-hour phone: an evening reminder time keeps its marker
        Settings.System.putString(context.getContentResolver(), Settings.System.TIME_12_24, "12");
        // 72900000 ms = 20 h 15 min, i.e. 20:15, which a 12-hour phone shows as "08:15 PM".
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("notification_default_time", 72900000L).commit();

        final SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        final ListPreference nameOrder = (ListPreference) settings.findPreference("pref_display_name");
        // With no value stored, the summary shows the default order.
        assertEquals("Name Surname", nameOrder.getSummary());
        assertEquals("08:15 PM", settings.findPreference("notification_default_time").getSummary());
        nameOrder.setValue("surname_name");
        assertEquals("Surname Name", nameOrder.getSummary());

        list.resume();
        // After resume both people are listed surname first, in the same order as before (Anna's
        // date is nearer).
        assertEquals(List.of("Smith Anna", "Petrov Ivan"), UserListActivityTest.names(UserListActivityTest.list(list.get())));

        // Russian: the screen restarts in the new language
        ((ListPreference) settings.findPreference("pref_language")).setValue("ru");
        // The language change finishes the current screen and starts a fresh SettingsActivity to
        // redraw in Russian.
        assertTrue(settings.isFinishing());
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        // Application resources are already Russian, so strings looked up anywhere use the new
        // locale.
        assertEquals("Язык", context.getString(R.string.pref_language_title));
    }
}
