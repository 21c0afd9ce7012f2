/*
 * A data-access object over the app's SQLite database for users and their events. A process-wide
 * instance comes from getInstance, or is replaced by getInMemoryInstance. openRead or
 * openReadWrite must run before any query, because every method uses the database field they set.
 * Finder methods turn cursors into domain objects through CursorHelper and close them, while
 * methods that return a Cursor leave closing to the caller. Creating or updating a user also
 * pushes it to SharedPropertyProcessor.
 */
package com.dravevia.bithdayapp.model.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.dravevia.bithdayapp.model.db.columns.EventColumns;
import com.dravevia.bithdayapp.model.db.columns.UserColumns;
import com.dravevia.bithdayapp.model.domain.Event;
import com.dravevia.bithdayapp.model.domain.User;
import com.dravevia.bithdayapp.model.utils.CollectionUtils;
import com.dravevia.bithdayapp.model.utils.StringUtils;
import com.dravevia.bithdayapp.view.utils.SharedPropertyProcessor;
import com.crashlytics.android.Crashlytics;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DataSource implements Serializable {

    private static final long serialVersionUID = 4446606312644319325L;

    private static final String TAG = DataSource.class.getName();

    /**
     * getInstance creates this once, while getInMemoryInstance replaces it on every call, so later
     * getInstance calls return the in-memory one.
     */
    private static DataSource dataSource;

    public final Context context;

    /**
     * Null until openRead or openReadWrite runs, and shared by every query method.
     */
    private SQLiteDatabase database;

    private DbOpenHelper dbHelper;


    private DataSource(Context context) {
        this.context = context;
    }

    public static synchronized DataSource getInstance(Context context) {
        if (dataSource == null) {
            dataSource = new DataSource(context);
            dataSource.initDbHelper();
        }
        return dataSource;
    }

    public static synchronized DataSource getInMemoryInstance(Context context) {
        dataSource = new DataSource(context);
        dataSource.initInMemoryDbHelper();
        return dataSource;
    }

    private void initDbHelper() {
        dbHelper = DbOpenHelper.getInstance(context);
    }

    private void initInMemoryDbHelper() {
        dbHelper = DbOpenHelper.getInMemoryInstance(context);
    }

    public void openReadWrite() {
        database = dbHelper.getWritableDatabase();
    }

    public void openRead() {
        database = dbHelper.getReadableDatabase();
    }

    /**
     * Does nothing, so the database stays open after a call.
     */
    public void close() {
    }

    /**
     * Inserts the row, then reloads it by the new id without events, so the returned user carries
     * its generated id; the reloaded user is what goes to SharedPropertyProcessor.
     */
    public User createUser(User user) {
        ContentValues values = CursorHelper.contentValuesFromUser(user);
        long id = database.insert("user", null, values);
        User insertedUser = findUserById(id, false);
        Log.d(TAG, "Create user complete: %s" + insertedUser.toString());
        SharedPropertyProcessor.getInstance(context).put(insertedUser);
        return insertedUser;
    }

    public void updateUser(User user) {
        ContentValues values = CursorHelper.contentValuesFromUser(user);
        // Matches the row by the user's id; since contentValuesFromUser puts null fields, a null
        // field clears the stored value.
        database.update("user", values, "_id = " + user.getId(), null);
        SharedPropertyProcessor.getInstance(context).put(user);
    }

    public void updateEventAlarmTime(Event event) {
        ContentValues values = CursorHelper.contentValuesFromEventAlarmTime(event);
        database.update("event", values, "event_id = " + event.getId(), null);
    }

    public Cursor getAllEventsOrderedCursor(String limit) {
        // The limit is appended as given, so a limit of 10 makes the query end in LIMIT 10, and an
        // empty or null limit means no limit.
        String limitStr = StringUtils.isNotEmpty(limit) ? "LIMIT " + limit : "";
        // The inner join drops users without events and events whose user row is missing; the
        // caller must close the returned cursor.
        return database.rawQuery(
                "select * from user u inner join "
                        + "event e on u._id = e."
                        + "user_id"
                        + " ORDER BY e.next_event_date asc "
                        + limitStr, null);
    }

    public List<Event> getAllEvents(String limit, Context context) {
        Cursor cursor = getAllEventsOrderedCursor(limit);
        return extractEvents(cursor, context);
    }

    /**
     * Closes the cursor even when reading throws; a null cursor gives null.
     */
    private List<Event> extractEvents(Cursor cursor, Context context) {
        if (cursor == null) {
            return null;
        }
        try {
            return new CursorHelper(cursor).extractEvents(context);
        } finally {
            cursor.close();
        }
    }

    /**
     * Each find-by method returns the first matching user with its events loaded, or null when no
     * row matches.
     */
    public User findByVkUid(String uid) {
        Cursor cursor = database.query("user", UserColumns.ALL_COLUMNS, "vk_id=?", new String[]{String.valueOf(uid)}, null, null, null);
        return fetchEventsToUser(singleUser(cursor));
    }

    public User findByGoogleId(String id) {
        Cursor cursor = database.query("user", UserColumns.ALL_COLUMNS, "google_id=?", new String[]{String.valueOf(id)}, null, null, null);
        return fetchEventsToUser(singleUser(cursor));
    }


    public User findByContactId(String id) {
        Cursor cursor = database.query("user", UserColumns.ALL_COLUMNS, "contact_id=?", new String[]{String.valueOf(id)}, null, null, null);
        return fetchEventsToUser(singleUser(cursor));
    }

    public User findByOkId(String id) {
        Cursor cursor = database.query("user", UserColumns.ALL_COLUMNS, "ok_id=?", new String[]{String.valueOf(id)}, null, null, null);
        return fetchEventsToUser(singleUser(cursor));
    }


    public User findByMailRuId(String id) {
        Cursor cursor = database.query("user", UserColumns.ALL_COLUMNS, "mail_id=?", new String[]{String.valueOf(id)}, null, null, null);
        return fetchEventsToUser(singleUser(cursor));
    }

    /**
     * The id is concatenated into the selection, and fetchEvents decides whether a second query
     * loads the user's events.
     */
    public User findUserById(Long id, boolean fetchEvents) {
        Cursor cursor = database.query("user", UserColumns.ALL_COLUMNS, "_id=" + id, null, null, null, null);
        User user = singleUser(cursor);
        if (fetchEvents) {
            return fetchEventsToUser(user);
        }
        return user;
    }

    private User fetchEventsToUser(User user) {
        if (user == null) {
            return null;
        }

        Long userId = user.getId();
        // A user with no events gets an empty list, as merging and importing iterate it.
        Cursor eventCursor = database.query("event", EventColumns.ALL_COLUMNS, "user_id=" + userId, null, null, null, null);
        List<Event> eventList = extractEvents(eventCursor, context);
        user.setEvents(eventList != null ? eventList : new ArrayList<Event>());

        // Points each event back at its owning user so both sides are linked.
        if (eventList != null) {
            for (Event event : eventList) {
                event.setUser(user);
            }
        }

        return user;
    }

    /**
     * Reads only the first row and always closes the cursor; the loop runs at most once, since it
     * either returns or breaks, and an empty cursor gives null.
     */
    public User singleUser(Cursor cursor) {
        try {
            while (cursor.moveToFirst()) {
                if (cursor.isAfterLast()) {
                    break;
                }
                return new CursorHelper(cursor).getUser();
            }
        } finally {
            cursor.close();
        }
        return null;
    }

    public List<User> extractUsers(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        try {
            return new CursorHelper(cursor).extractUsers();
        } finally {
            cursor.close();
        }
    }

    /**
     * Clears both tables, deleting users before events.
     */
    public void deleteAllData() {
        database.delete("user", null, null);
        database.delete("event", null, null);
    }

    public void deleteUsersById(Long[] userIds) {
        // An empty id array yields "IN (null)", which matches nothing.
        database.delete("user", "_id IN (" + StringUtils.join(userIds, ",") + ")", null);
    }

    /**
     * Loads the users with one query, then runs one event query per user; null comes back when no
     * user matches.
     */
    public List<User> findUsersByIds(Long[] userIds) {
        Cursor cursor = findUsersWithMultipleEventByUserIds(userIds);

        List<User> users = extractUsers(cursor);
        if (CollectionUtils.isNotEmpty(users)) {
            for (User user : users) {
                fetchEventsToUser(user);
            }
            return users;
        }
        return null;
    }

    private Cursor findUsersWithMultipleEventByUserIds(Long[] userIds) {
        return database.rawQuery("select * from user where _id in (" + StringUtils.join(userIds, ",") + ") ", null);
    }


    /**
     * Yields one row per event, with its user's columns repeated, and appends orderByColumn as
     * given with ASC. An SQLite error is reported to Crashlytics and logged, and null is returned;
     * otherwise the caller closes the cursor.
     */
    public Cursor findUsersWithSingleEventByUserIds(Long[] userIds, String orderByColumn) {
        try {
            return database.rawQuery("select * from user u "
                    + " inner join "
                    + "event e "
                    + "on u._id = e.user_id"
                    + " where u._id in (" + StringUtils.join(userIds, ",") + ") "
                    + (StringUtils.isNotEmpty(orderByColumn) ? "order by " + orderByColumn + " ASC" : ""), null);
        } catch (SQLiteException e) {
            Crashlytics.logException(e);
            Log.e(TAG, e.getMessage(), e);
            return null;
        }
    }

    /**
     * Because of the join, an event whose user row is missing is not found; a found event carries
     * its user through getEvent.
     */
    public Event findEventById(long eventId) {
        Cursor cursor = database.rawQuery(
                "select * from user u "
                        + " inner join "
                        + "event e "
                        + "on u._id = e.user_id"
                        + " where e.event_id = " + eventId
                , null);

        return singleEvent(cursor);
    }

    private Event singleEvent(Cursor cursor) {
        try {
            while (cursor.moveToFirst()) {
                if (cursor.isAfterLast()) {
                    break;
                }
                return new CursorHelper(cursor).getEvent(context);
            }
        } finally {
            cursor.close();
        }
        return null;
    }

    public void updateEvent(Event event) {
        ContentValues values = CursorHelper.contentValuesFromEvent(event);
        // Binds the id as an argument, unlike the concatenated ids elsewhere, and writes only the
        // non-null fields that contentValuesFromEvent puts.
        database.update("event", values, "event_id = ? ", new String[]{String.valueOf(event.getId())});
    }

    public List<String> getEventLabels() {
        // The first argument requests DISTINCT, so each label appears once.
        Cursor cursor = database.query(true, "event", new String[]{"event_type"}, null, null, null, null, null, null);
        List<String> list = new ArrayList<String>();
        while (cursor.moveToNext()) {
            String eventType = cursor.getString(cursor.getColumnIndex("event_type"));
            list.add(eventType);
        }
        cursor.close();
        return list;
    }

    /**
     * Reloads the inserted row through findEventById, so the returned event has its generated id
     * and its owning user attached.
     */
    public Event createEvent(Event event) {
        ContentValues values = CursorHelper.contentValuesFromEvent(event);
        long id = database.insert("event", null, values);
        Event insertedEvent = findEventById(id);
        Log.d(TAG, "Create event complete: %s" + insertedEvent);
        return insertedEvent;
    }

    public void deleteEventsByIds(Long[] eventIds) {
        database.delete("event", "event_id IN (" + StringUtils.join(eventIds, ",") + ")", null);
    }

    /**
     * A null id marks a new event, which is inserted and reloaded; otherwise the row is updated
     * and the same object is returned.
     */
    public Event createOrUpdateEvent(Event event) {
        if (event.getId() == null) {
            return createEvent(event);
        } else {
            updateEvent(event);
            return event;
        }
    }

    public Long[] findUserIdsByEventIds(Long[] eventIds) {
        // DISTINCT collapses repeats, so events 5 and 6 that both belong to user 2 give the single
        // id 2.
        Cursor cursor = database.query(true, "event", new String[]{"user_id"},
                "event_id IN (" + StringUtils.join(eventIds, ",") + ")", null, null, null, null, null);
        if (cursor != null) {
            List<Long> list = new ArrayList<Long>(cursor.getCount());
            while (cursor.moveToNext()) {
                long userId = cursor.getLong(cursor.getColumnIndex("user_id"));
                list.add(userId);
            }
            cursor.close();
            return list.toArray(new Long[list.size()]);
        }
        return null;
    }

    /**
     * Lists a user's other events in one query, leaving out the given id and ordering them by
     * next_event_date from earliest.
     */
    public List<Event> findEventsByUserId(Long userId, long excludedEventId) {
        Cursor cursor = database.rawQuery(
                "select * from event"
                        + " where user_id = " + userId
                        + " and event_id <> " + excludedEventId
                        + " order by next_event_date asc", null);
        // The result is null when no other events exist.
        List<Event> events = new CursorHelper(cursor).extractEvents(context);
        cursor.close();
        return events;
    }

    /**
     * Returns an open cursor over every event, which the caller must close.
     */
    public Cursor getAllEvents() {
        return database.query("event", EventColumns.ALL_COLUMNS, null, null, null, null, null);
    }
}
