/*
 * Loads one event or user by id from the DataSource singleton. The source is opened for reading
 * around the lookup and closed in finally, so it is released even if the lookup throws.
 * fetchEvents is passed straight to the user lookup.
 */
package com.dravevia.bithdayapp.model.utils;

import android.content.Context;

import com.dravevia.bithdayapp.model.db.DataSource;
import com.dravevia.bithdayapp.model.domain.Event;
import com.dravevia.bithdayapp.model.domain.User;

public final class DomainUtils {

    public static Event findEvent(Context context, long eventId) {
        Event event = null;
        DataSource dataSource = DataSource.getInstance(context);
        try {
            dataSource.openRead();
            event = dataSource.findEventById(eventId);
        } finally {
            dataSource.close();
        }
        return event;
    }

    public static User findUser(Context context, long userId, boolean fetchEvents) {
        User user = null;
        DataSource dataSource = DataSource.getInstance(context);
        try {
            dataSource.openRead();
            user = dataSource.findUserById(userId, fetchEvents);
        } finally {
            dataSource.close();
        }
        return user;
    }
}
