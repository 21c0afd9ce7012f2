/*
 * Merges duplicate user records. The in-memory merge fills the first user's gaps from the second
 * and folds in the second user's events, skipping those judged duplicates. The database path loads
 * users by id and merges each of the others into the first. It then writes events flagged as
 * updated under the main user, saves that user, deletes the other users and their dropped events,
 * cancels those events' alarms, rebuilds repeatable alarms and removes the deleted users' shared
 * properties.
 */
package com.dravevia.bithdayapp.model.utils;

import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.dravevia.bithdayapp.model.db.DataSource;
import com.dravevia.bithdayapp.model.domain.Event;
import com.dravevia.bithdayapp.model.domain.User;
import com.dravevia.bithdayapp.model.enums.CEventType;
import com.dravevia.bithdayapp.view.utils.AlarmUtils;
import com.dravevia.bithdayapp.view.utils.SharedPropertyProcessor;
import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;

public class MergeUtils {
    private static final String TAG = MergeUtils.class.getName();
    /**
     * Matches strings made only of digits, including the empty string.
     */
    private static final Pattern NUMBER_PATTERN = Pattern.compile("^[0-9]*$");

    /**
     * Merges userTwo into user
     *
     */
    public static User mergeUsers(User user, User userTwo) {
        Log.d(TAG, "Start merging users: " + user.toString() + " and " + userTwo.toString());
        user.setOkId(ObjectUtils.get(user.getOkId(), userTwo.getOkId()));
        user.setVkontakteId(ObjectUtils.get(user.getVkontakteId(), userTwo.getVkontakteId()));
        // For the Google id, the second user's known value wins over the first.
        user.setGoogleId(getGoogleId(user.getGoogleId(), userTwo.getGoogleId()));
        user.setContactId(StringUtils.get(user.getContactId(), userTwo.getContactId()));

        user.setFirstName(StringUtils.get(user.getFirstName(), userTwo.getFirstName()));
        user.setLastName(StringUtils.get(user.getLastName(), userTwo.getLastName()));
        user.setAdditionalName(StringUtils.get(user.getAdditionalName(), userTwo.getAdditionalName()));
        user.setTitle(StringUtils.get(user.getTitle(), userTwo.getTitle()));
        user.setPicUrl(getPictureUrl(user.getPicUrl(), userTwo.getPicUrl()));
        user.setNote(StringUtils.get(user.getNote(), userTwo.getNote()));

        user.setEvents(mergeEvents(user, userTwo.getEvents()));
        Log.d(TAG, "Result of merge: " + user.toString());
        return user;
    }

    /**
     * Each incoming event is compared only against user's events. Unmatched ones are collected and
     * appended after the scan, so two new events from eventsUser2 are never compared with each
     * other. Returns user's own list, changed in place.
     */
    private static List<Event> mergeEvents(User user, List<Event> eventsUser2) {
        List<Event> userEvents = user.getEvents();

        List<Event> addToUserEvents = new ArrayList<>(2);

        for (Event event2 : eventsUser2) {
            LocalDate date2 = event2.getEventDate();
            CEventType eventType2 = event2.getEventType();

            boolean match = false;

            for (Event event : userEvents) {
                // Equal events count as a match whatever their type.
                if (event2.equals(event)) {
                    match = true;
                    break;
                }

                LocalDate date = event.getEventDate();
                CEventType eventType = event.getEventType();

                if (eventType != eventType2) {
                    continue;
                }

                // Birthdays match whatever their dates, so no birthday is added when user already
                // has one. The existing birthday takes the incoming date only when the incoming
                // year is known and its own is not.
                if (eventType == CEventType.BIRTHDAY) {
                    // If event2 yearKnown, but event don't - just update it
                    if (!event2.getYearUnknown() && event.getYearUnknown()) {
                        // update date
                        event.setEventDate(new LocalDate(event2.getEventDate(), DateTimeZone.UTC));
                        event.setYearUnknown(false);
                        // Recomputes the next date and year count for the new date; the updated
                        // flag makes the database merge save the event.
                        BirthdayUtils.updateNextEventDateAndYearsCount(event);
                        event.setUpdated(true);
                    }
                    match = true;
                    break;
                } else if (eventType == CEventType.ANNIVERSARY || eventType == CEventType.OTHER) {
                    // Anniversaries and other events need exactly equal dates to match.
                    if (date.equals(date2)) {
                        match = true;
                        break;
                    }
                } else if (eventType == CEventType.CUSTOM) {
                    String custom2 = event2.getEventLabel();
                    // a custom event without label matches any custom event; one with a label
                    // matches only the same label on the same date
                    if (StringUtils.isEmpty(custom2) || date.equals(date2) && StringUtils.isNotEmpty(event.getEventLabel()) &&
                            event.getEventLabel().trim().toLowerCase()
                                    .equals(custom2.trim().toLowerCase())) {
                        match = true;
                        break;
                    }
                } else {
                    match = true;
                    break;
                }
            }

            // Marked updated so that the database merge writes it under the main user.
            if (!match) {
                event2.setUpdated(true);
                addToUserEvents.add(event2);
            }
        }
        userEvents.addAll(addToUserEvents);
        return userEvents;
    }

    private static String getGoogleId(String main, String sub) {
        return StringUtils.isKnown(sub) ? sub : main;
    }

    /**
     * A missing or digit-only main value is replaced by sub. For example, a main value of "12345"
     * yields sub even if sub is itself unknown.
     */
    private static String getPictureUrl(String main, String sub) {
        if (!StringUtils.isKnown(main) || NUMBER_PATTERN.matcher(main).matches()) {
            return sub;
        }
        return main;
    }

    /**
     * Reads the users for the given ids and passes them to the list overload. SQLite errors are
     * reported and swallowed, and the source is closed either way.
     */
    public static void mergeUsers(Context context, Long[] mergeIds) {
        DataSource dataSource = DataSource.getInstance(context);
        try {
            dataSource.openRead();
            mergeUsers(context, dataSource.findUsersByIds(mergeIds));
        } catch (SQLiteException e) {
            Crashlytics.logException(e);
            Log.e(TAG, e.getMessage(), e);
        } finally {
            dataSource.close();
        }
    }

    /**
     * Needs at least two users; the first becomes the main user, and the rest are merged into it
     * one by one.
     */
    private static void mergeUsers(Context context, List<User> users) {
        if (!CollectionUtils.isNotEmpty(users) || users.size() < 2) {
            return;
        }
        DataSource dataSource = DataSource.getInstance(context);
        User mainUser = users.get(0);
        // Removed so that the loop visits only the users being merged away.
        users.remove(0);
        try {
            dataSource.openReadWrite();
            List<Long> userIdsToDelete = new ArrayList<>(users.size());
            List<Long> eventsIdsToDelete = new ArrayList<>();
            for (User user : users) {
                List<Long> oldMergingUserEventIds = eventsToIds(user.getEvents());
                List<Event> mergedUserEvents = mergeUsers(mainUser, user).getEvents();
                List<Long> mergedUserEventIds = eventsToIds(mergedUserEvents);
                // What remains are the merged user's events that were dropped as duplicates. For
                // example, old ids [5, 6], where 6 was appended to the main list, leave [5] to
                // delete.
                oldMergingUserEventIds.removeAll(mergedUserEventIds);

                eventsIdsToDelete.addAll(oldMergingUserEventIds);

                userIdsToDelete.add(user.getId());
                // Only events flagged as updated are written. Each is first reassigned to the main
                // user, which also moves appended events away from the user being deleted.
                for (Event mergedEvent : mergedUserEvents) {
                    if (mergedEvent.isUpdated()) {
                        mergedEvent.setUser(mainUser);
                        dataSource.createOrUpdateEvent(mergedEvent);
                    }
                }
            }
            dataSource.updateUser(mainUser);
            Long[] deleteUserIds = toArray(userIdsToDelete);
            dataSource.deleteUsersById(deleteUserIds);
            // Alarms of the removed events are cancelled before their rows are deleted, and the
            // repeatable alarm is then recreated.
            AlarmUtils.cancelAlarms(context, toArray(eventsIdsToDelete));
            // just recreate all alarms
            AlarmUtils.createRepeatableAlarm(context);
            dataSource.deleteEventsByIds(toArray(eventsIdsToDelete));

            // remove shared properties for deleted users
            SharedPropertyProcessor.getInstance(context).remove(deleteUserIds);

        } catch (SQLiteException e) {
            Crashlytics.logException(e);
            Log.e(TAG, e.getMessage(), e);
        } finally {
            dataSource.close();
        }
    }

    /**
     * Returns an empty list for a null or empty list; events without an id are skipped.
     */
    private static List<Long> eventsToIds(List<Event> events) {
        if (CollectionUtils.isEmpty(events)) {
            return new ArrayList<>();
        }
        List<Long> eventIds = new ArrayList<>(events.size());
        for (Event event : events) {
            Long id = event.getId();
            if (id != null) {
                eventIds.add(id);
            }
        }
        return eventIds;
    }

    /**
     * Copies into a Long array sized to the list.
     */
    private static Long[] toArray(List<Long> list) {
        return list.toArray(new Long[list.size()]);
    }
}
