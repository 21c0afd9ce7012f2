/*
 * Loads the cursor for the events list in the background. With no query text it returns every
 * event in order; otherwise it finds users similar to the query and returns their events ordered
 * by next event date.
 */
package com.dravevia.bithdayapp.view.activity.adapter.db;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import com.dravevia.bithdayapp.model.db.DataSource;
import com.dravevia.bithdayapp.model.utils.StringUtils;
import com.dravevia.bithdayapp.view.utils.Constants;
import com.dravevia.bithdayapp.view.utils.SimilarityFinder;

import java.util.Map;
import java.util.Set;

/**
 * Cursor loader
 */
public class EventsCursorLoader extends SimpleCursorLoader {

    private final Context context;
    private final Bundle params;

    public EventsCursorLoader(final Context context, Bundle params) {
        super(context);
        this.context = context;
        this.params = params;
    }

    @Override
    public Cursor loadInBackground() {
        final DataSource dataSource = DataSource.getInstance(getContext());
        Cursor cursor = null;

        // params must be non-null; a missing query key yields null, which takes the all-events
        // branch.
        String queryParam = params.getString(Constants.QUERY_ALIAS);

        if (StringUtils.isEmpty(queryParam)) {
            cursor = dataSource.getAllEventsOrderedCursor(null);
        } else {
            SimilarityFinder similarityFinder = new SimilarityFinder(context);
            Map<Long, Float> user2similarity = similarityFinder.getSimilarityUsers(queryParam);
            // When no user matches, the cursor stays null and null is returned.
            if (user2similarity != null && user2similarity.size() > 0) {
                final Set<Long> userIds = user2similarity.keySet();
                // Only the user ids are passed on; the similarity scores do not affect the order,
                // which comes from the next_event_date column.
                Long[] userIdsArray = userIds.toArray(new Long[userIds.size()]);
                String orderBy = "next_event_date";
                cursor = dataSource.findUsersWithSingleEventByUserIds(userIdsArray, orderBy);
            }
        }

        return cursor;
    }

}
