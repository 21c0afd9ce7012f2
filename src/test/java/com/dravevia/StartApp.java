/*
 * Starts the app as a single Robolectric test. It stores any people from the "people" system
 * property straight into the database, builds the launcher activity and runs its main looper for a
 * while. It then prints each event list row as text and draws the whole window into a PNG. The
 * data must be stored before the activity is built, so that the list loads it.
 */
package com.dravevia;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dravevia.bithdayapp.model.db.DataSource;
import com.dravevia.bithdayapp.model.domain.Event;
import com.dravevia.bithdayapp.model.domain.User;
import com.dravevia.bithdayapp.model.enums.CEventType;
import com.dravevia.bithdayapp.view.activity.UserListActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: runs the app in its host, Robolectric. BirthdayApplication is made
 * first, then the launcher UserListActivity; what the main screen lists is printed and the screen
 * is saved to target/main-screen.png. -Dpeople="Anna Smith=1990-05-17,Ivan Petrov=1985-12-24"
 * stores those people first, as the editor would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        final DataSource dataSource = DataSource.getInstance(RuntimeEnvironment.getApplication());
        // Opened for writing so the people can be stored; it is not closed in this method.
        dataSource.openReadWrite();
        // The preference defaults the started app writes, so the people are stored as it would store them
        PreferenceManager.setDefaultValues(RuntimeEnvironment.getApplication(), com.dravevia.R.xml.preferences, false);
        // Without the property, the empty default splits into one empty entry, which has no "="
        // and is skipped. Entries are separated by commas, so a name cannot hold one.
        for (final String person : System.getProperty("people", "").split(",")) {
            if (person.contains("=")) {
                // parts[0] is the first name and parts[1] a yyyy-MM-dd date; LocalDate.parse
                // throws on any other form, failing the run.
                final String[] parts = person.split("=");
                final User user = new User();
                user.setFirstName(parts[0].trim());
                final Event event = new Event.Builder().setEventType(CEventType.BIRTHDAY)
                        .setEventDate(LocalDate.parse(parts[1].trim())).setYearUnknown(false)
                        .build(RuntimeEnvironment.getApplication());
                // The user is stored first, so the event points to the stored user that createUser
                // returns before the event itself is created.
                event.setUser(dataSource.createUser(user));
                dataSource.createEvent(event);
            }
        }

        final UserListActivity activity = Robolectric.buildActivity(UserListActivity.class).setup().get();
        // Fifty rounds of a 20 ms sleep and an idle of the main looper give background work about
        // one second to post its results to the screen.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }

        final ListView list = activity.findViewById(com.dravevia.R.id.events_list);
        System.out.println("== Main screen: " + list.getCount() + " rows ==");
        for (int i = 0; i < list.getCount(); i++) {
            final StringBuilder row = new StringBuilder();
            // Each row is inflated fresh from the adapter rather than taken from the screen, so
            // rows below the visible area are printed too.
            collectText(list.getAdapter().getView(i, null, list), row);
            System.out.println(row.toString().trim());
        }

        final View root = activity.getWindow().getDecorView();
        // The window is measured and laid out at a fixed 1080 by 1920 pixels before drawing, so
        // the views have a layout and the bitmap matches it.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        final Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        final File file = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The quality value is ignored for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    private static void collectText(final View view, final StringBuilder out) {
        // Views that are not visible, and everything inside them, are left out, so only shown text
        // is printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // TextView subclasses such as buttons count as text and are not descended into.
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append(" | ");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectText(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
