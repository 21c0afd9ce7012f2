/*
 * UI tests for UserEditActivity: adding a person with a birthday and a custom-labelled event,
 * refusing to save incomplete input, editing a person opened from UserInfoActivity, and keeping a
 * pending camera photo across activity recreation. Helpers drive the screen as a user would:
 * editor gets the n-th event row inside kind_editors, pickDate opens and confirms the date dialog,
 * types lists a row's spinner entries, and save presses the action-bar OK button. Each dialog step
 * idles the main looper so posted work finishes before the next one. setUp opens the in-memory
 * database and loads preference defaults from R.xml.preferences.
 */
package com.dravevia.bithdayapp.view.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.dravevia.R;
import com.dravevia.bithdayapp.model.db.DataSource;
import com.dravevia.bithdayapp.model.domain.Event;
import com.dravevia.bithdayapp.model.domain.User;
import com.dravevia.bithdayapp.model.enums.CEventType;
import com.dravevia.bithdayapp.view.utils.LocaleUtils;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserEditActivityTest {

    private Context context;
    private DataSource dataSource;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        dataSource = DataSource.getInMemoryInstance(context);
        dataSource.openReadWrite();
        // readAgain false applies the XML defaults only where they were not already set; the edit
        // test relies on the default reminder of 10:00 on the day.
        PreferenceManager.setDefaultValues(context, R.xml.preferences, false);
    }

    private static ViewGroup editor(UserEditActivity activity, int index) {
        // Event editors are children of kind_editors in the order they were added, so index 0 is
        // the first row.
        return (ViewGroup) ((ViewGroup) activity.findViewById(R.id.kind_editors)).getChildAt(index);
    }

    private static void pickDate(ViewGroup editor, LocalDate date) {
        editor.findViewById(R.id.event_date).performClick();
        // Idling lets the click's posted work show the date dialog before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        final DatePickerDialog picker = (DatePickerDialog) ShadowAlertDialog.getLatestDialog();
        // DatePicker months are zero-based while Joda's are one-based, hence the − 1; May is
        // passed as 4.
        picker.updateDate(date.getYear(), date.getMonthOfYear() - 1, date.getDayOfMonth());
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling again lets the confirm listener write the date back into the row.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> types(ViewGroup editor) {
        final Adapter adapter = ((Spinner) editor.findViewById(R.id.event_type)).getAdapter();
        final List<String> types = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Entries are compared as their toString text, so custom labels and fixed types are
            // matched by their shown names.
            types.add(adapter.getItem(i).toString());
        }
        return types;
    }

    private static void save(UserEditActivity activity) {
        // The OK button lives in the action bar's custom view, not in the activity's layout.
        activity.getActionBar().getCustomView().findViewById(R.id.action_bar_button_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void addsPersonWithBirthdayAndCustomEvent() {
        final UserEditActivity activity = Robolectric.buildActivity(UserEditActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.nameTextEdit)).setText("Anna Smith");
        ((EditText) activity.findViewById(R.id.noteEditText)).setText("Likes tea");
        // The first editor offers birthday first
        pickDate(editor(activity, 0), new LocalDate(1990, 5, 17));

        // The footer adds a second editor row below the first.
        activity.findViewById(R.id.add_field_footer).performClick();
        final ViewGroup second = editor(activity, 1);
        final List<String> types = types(second);
        // A person has at most one birthday
        assertFalse(types.contains("Birthday"));
        final Spinner spinner = second.findViewById(R.id.event_type);
        // The listener is called directly with the position of "Custom", the same path a user's
        // spinner choice takes.
        spinner.getOnItemSelectedListener().onItemSelected(spinner, null, types.indexOf("Custom"), 0);
        // Choosing Custom opens a dialog asking for the label, whose EditText is its custom view.
        final AlertDialog labelDialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(labelDialog).getView()).setText("Name day");
        labelDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The new label is also offered in the first row's spinner, so labels are shared by all
        // editors of the screen.
        assertTrue(types(editor(activity, 0)).contains("Name day"));
        pickDate(second, new LocalDate(2000, 8, 1));

        save(activity);

        assertTrue(activity.isFinishing());
        // The new person is expected under id 1, the first id in the empty database.
        final User user = dataSource.findUserById(1L, true);
        assertEquals("Anna", user.getFirstName());
        assertEquals("Smith", user.getLastName());
        assertEquals("Likes tea", user.getNote());
        assertEquals(2, user.getEvents().size());
        // Events come back in the order they were entered: birthday first, then the custom one.
        final Event birthday = user.getEvents().get(0);
        assertEquals(CEventType.BIRTHDAY, birthday.getEventType());
        assertEquals(new LocalDate(1990, 5, 17), birthday.getEventDate());
        final Event custom = user.getEvents().get(1);
        assertEquals(CEventType.CUSTOM, custom.getEventType());
        assertEquals("Name day", custom.getEventLabel());
        assertEquals(new LocalDate(2000, 8, 1), custom.getEventDate());
    }

    @Test
    public void savingWithoutNameIsRefused() {
        final UserEditActivity activity = Robolectric.buildActivity(UserEditActivity.class).setup().get();
        save(activity);
        // With neither name nor date, one message asks for both; once a date is picked, only the
        // name is asked for.
        assertEquals("Please enter the name and the birthday", ShadowToast.getTextOfLatestToast());
        pickDate(editor(activity, 0), new LocalDate(1990, 5, 17));
        save(activity);
        assertEquals("Please enter the name", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // Both refused saves leave the database without a user.
        assertNull(dataSource.findUserById(1L, false));
    }

    @Test
    public void editsPersonFromInfoScreen() {
        // Birthday 4 days ahead, 30 years back, so the person has an upcoming event.
        final Event event = UserListActivityTest.addPerson(context, "Anna", "Smith", CEventType.BIRTHDAY,
                LocalDate.now().plusDays(4).minusYears(30));
        // The info screen loads the person through the event id passed under EVENT_ID_ALIAS.
        final Intent infoIntent = new Intent(context, UserInfoActivity.class).putExtra(
                com.dravevia.bithdayapp.view.utils.Constants.EVENT_ID_ALIAS, (long) event.getId());
        final UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class, infoIntent).setup().get();
        shadowOf(info).clickMenuItem(R.id.menu_edit);
        // The intent started by the edit menu item opens the editor on the same person.
        final UserEditActivity activity = Robolectric.buildActivity(UserEditActivity.class,
                shadowOf(info).getNextStartedActivity()).setup().get();
        final EditText name = activity.findViewById(R.id.nameTextEdit);
        // First and last name are joined with a space in the single name field.
        assertEquals("Anna Smith", name.getText().toString());

        // three words are not split: the new title shows instead of the old names
        name.setText("Anna Maria Brown");
        // The birthday moves one day earlier and one year back: three days ahead, 31 years back.
        final LocalDate moved = LocalDate.now().plusDays(3).minusYears(31);
        pickDate(editor(activity, 0), moved);
        save(activity);

        final User user = dataSource.findUserById(event.getUser().getId(), true);
        // A three-word entry comes back whole as the display name.
        assertEquals("Anna Maria Brown", LocaleUtils.getDisplayName(context, user));
        assertEquals(1, user.getEvents().size());
        final Event saved = user.getEvents().get(0);
        assertEquals(moved, saved.getEventDate());
        // the reminder follows the date: on the day, at the default 10:00
        final DateTime reminder = LocalDate.now().plusDays(3).toDateTime(new LocalTime(10, 0));
        // The stored alarm is recomputed from the new date: this year's occurrence, three days
        // from now, at 10:00.
        assertEquals(reminder, saved.getAlarmDate());
        // Besides being stored, the reminder is scheduled with AlarmManager at the same moment.
        assertTrue(UserInfoActivityTest.alarmAt(context, reminder));
    }

    @Test
    public void photoTakenWhileTheScreenIsRecreatedGoesToCropping() {
        final ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.camera";
        camera.activityInfo.name = "Camera";
        // Registering an activity for ACTION_IMAGE_CAPTURE makes the capture intent resolve, so
        // "Take photo" is offered.
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        final ActivityController<UserEditActivity> controller = Robolectric.buildActivity(UserEditActivity.class).setup();
        // Tapping the photo frame opens a popup menu of photo sources.
        controller.get().findViewById(R.id.frame).performClick();
        final Menu menu = ShadowPopupMenu.getLatestPopupMenu().getMenu();
        assertEquals("Take photo", menu.getItem(0).getTitle().toString());
        menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);
        // The camera intent carries the file URI the photo is to be written to.
        final Uri photo = shadowOf(controller.get()).getNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);

        // Recreating destroys the activity and builds a new one, so the pending photo URI has to
        // survive through saved state.
        controller.recreate();
        // Request code 1 with null data: the camera wrote to the given URI, so no result data is
        // needed.
        controller.get().onActivityResult(1, Activity.RESULT_OK, null);
        // The new instance starts cropping with the very URI handed to the camera.
        assertEquals(photo, shadowOf(controller.get()).getNextStartedActivity().getData());
    }
}
