/*
 * Tests a read-only content provider under the com.dravevia.READ_DATABASE authority that exposes
 * the user and event tables to another edition of the app. People stored with addPerson in the
 * in-memory database are read back through ContentResolver queries, with the selection, projection
 * and sort order applied. A path other than the two tables fails with IllegalArgumentException,
 * and an insert fails with UnsupportedOperationException.
 */
package com.dravevia.bithdayapp.model.contentprovider;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.dravevia.bithdayapp.model.db.DataSource;
import com.dravevia.bithdayapp.model.domain.Event;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.dravevia.bithdayapp.view.receiver.AlarmReceiverTest.addPerson;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

@RunWith(RobolectricTestRunner.class)
public class EventsContentProviderTest {

    @Test
    public void otherEditionReadsUsersAndEvents() {
        final Application context = RuntimeEnvironment.getApplication();
        DataSource.getInMemoryInstance(context).openReadWrite();
        final Event anna = addPerson(context, "Anna", new LocalDate(1990, 6, 15), false);
        addPerson(context, "Ivan", new LocalDate(1985, 12, 24), true);

        final ContentResolver resolver = context.getContentResolver();
        // Sorting by _id puts Anna, who was inserted first, on the first row.
        final Cursor users = resolver.query(Uri.parse("content://com.dravevia.READ_DATABASE/user"), null, null, null, "_id");
        assertEquals(2, users.getCount());
        users.moveToFirst();
        assertEquals("Anna", users.getString(users.getColumnIndexOrThrow("first_name")));
        final Cursor events = resolver.query(Uri.parse("content://com.dravevia.READ_DATABASE/event"), null,
                "user_id = ?", new String[]{String.valueOf(anna.getUser().getId())}, null);
        assertEquals(1, events.getCount());
        events.moveToFirst();
        assertEquals("BIRTHDAY", events.getString(events.getColumnIndexOrThrow("event_type")));
        // The event_id column carries the same id as the domain Event returned by addPerson.
        assertEquals((long) anna.getId(), events.getLong(events.getColumnIndexOrThrow("event_id")));
        // the table's own columns can be asked for by name
        final Cursor names = resolver.query(Uri.parse("content://com.dravevia.READ_DATABASE/user"),
                new String[]{"first_name"}, "_id = ?", new String[]{String.valueOf(anna.getUser().getId())}, null);
        names.moveToFirst();
        assertEquals("Anna", names.getString(0));

        // read-only, and only the two tables
        assertThrows(IllegalArgumentException.class, () -> resolver.query(
                Uri.parse("content://com.dravevia.READ_DATABASE/settings"), null, null, null, null));
        // The insert is refused even with empty values, so writing is rejected whatever the
        // content.
        assertThrows(UnsupportedOperationException.class, () -> resolver.insert(
                Uri.parse("content://com.dravevia.READ_DATABASE/user"), new ContentValues()));
    }
}
