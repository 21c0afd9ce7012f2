package com.dravevia.bithdayapp.controller.chain.birthday.responseListener;

import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.dravevia.bithdayapp.controller.chain.birthday.responseListener.parser.AbstractBirthdayParser;
import com.dravevia.bithdayapp.controller.chain.chain.Chain;
import com.dravevia.bithdayapp.model.db.DataSource;
import com.dravevia.bithdayapp.model.domain.Event;
import com.dravevia.bithdayapp.model.domain.User;
import com.dravevia.bithdayapp.model.enums.CEventType;
import com.dravevia.bithdayapp.model.utils.BirthdayUtils;
import com.dravevia.bithdayapp.model.utils.MergeUtils;
import com.dravevia.bithdayapp.view.utils.AlarmUtils;
import com.dravevia.bithdayapp.view.utils.LocaleUtils;
import com.dravevia.bithdayapp.view.utils.SimilarityFinder;
import com.crashlytics.android.Crashlytics;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores the users a network answer yields: a user already imported from the network is updated, a
 * similar stored person is merged with it, anyone else is created.
 */
public abstract class AbstractBdayResponse implements BirthdayResponse {
    private static final String TAG = AbstractBdayResponse.class.getName();

    private static final long serialVersionUID = 3113525567411358846L;

    private final Chain chain;

    /**
     * Set only while a response is processed in the background; processNewUser needs both.
     */
    protected transient DataSource writeDataSource;
    protected transient SimilarityFinder similarityFinder;

    public AbstractBdayResponse(final Chain chain) {
        this.chain = chain;
    }

    @Override
    public Chain getChain() {
        return chain;
    }

    protected abstract AbstractBirthdayParser getAbstractBdayParser(String birthday);

    protected abstract void setUid(User user, String uid);

    protected abstract User findUserByUid(DataSource dataSource, String uid);

    protected abstract String getUid(User user);

    /**
     * Stores everything the answer holds; runs inside the background task of the birthday caller.
     * The alarms are re-armed afterwards even when the answer could not be read completely.
     */
    public void processResponse(final JSONObject value) {
        final Context context = chain.getContext();
        // Both fields are set before parsing starts, because processNewUser reads them during the
        // parse.
        writeDataSource = DataSource.getInstance(context);
        similarityFinder = new SimilarityFinder(context);
        try {
            writeDataSource.openReadWrite();
            parseJSONObject(value);
        } catch (SQLiteException e) {
            Crashlytics.logException(e);
            Log.e(TAG, e.getMessage(), e);
        } catch (JSONException e) {
            Crashlytics.logException(e);
            Log.e(TAG, e.getMessage(), e);
        } finally {
            // The fields are cleared even after a failure, so no later call sees a closed data
            // source.
            writeDataSource.close();
            writeDataSource = null;
            similarityFinder = null;
        }

        AlarmUtils.createRepeatableAlarm(context);
    }

    /**
     * A match by network uid comes first, then a similar stored person, and a new user only when
     * neither is found. Position counts from 0, so entry 0 publishes 1.
     */
    protected void processNewUser(final int position, final User user) {
        final String uid = getUid(user);
        final User userByUid = findUserByUid(writeDataSource, uid);
        if (userByUid != null) {
            saveMergedUser(MergeUtils.mergeUsers(userByUid, user));
        } else {
            final User similarUser = findSimilarUser(user);
            if (similarUser != null) {
                // The stored person gets the network uid, so the next import finds them by uid.
                setUid(similarUser, uid);
                saveMergedUser(MergeUtils.mergeUsers(similarUser, user));
            } else {
                saveNewUser(user);
            }
        }

        // This is called from the background thread, on the task the fragment is running.
        chain.getTaskFragment().getTask().publishPosition(position + 1);
    }

    /**
     * Default threshold is SimilarityFinder.SIMILARITY_LEVEL; a null candidate never merges.
     */
    protected boolean isUsersNeedMerge(final User fUser, final User sUser, final Float similarityLevel) {
        return sUser != null && checkSimilarityLevel(fUser, sUser, similarityLevel, SimilarityFinder.SIMILARITY_LEVEL);
    }

    /**
     * Names alone are not enough: the birthdays must be similar as well.
     */
    protected boolean checkSimilarityLevel(final User fUser, final User sUser, final Float similarityLevel, final float minLevel) {
        // The threshold is inclusive: a level equal to minLevel passes.
        return similarityLevel >= minLevel
                && BirthdayUtils.birthdaysSimilar(findBirthday(fUser), findBirthday(sUser));
    }

    /**
     * Candidates come most similar first; the first one that passes isUsersNeedMerge is taken.
     */
    private User findSimilarUser(final User user) {
        final Context context = chain.getContext();
        final Map<Long, Float> similarUsers = similarityFinder.getSimilarityUsers(LocaleUtils.getDisplayName(context, user));
        // A null map means no candidates, so the user is created.
        if (similarUsers == null) {
            return null;
        }
        for (final Map.Entry<Long, Float> entry : similarUsers.entrySet()) {
            final User storedUser = writeDataSource.findUserById(entry.getKey(), true);
            if (isUsersNeedMerge(user, storedUser, entry.getValue())) {
                return storedUser;
            }
        }
        return null;
    }

    /**
     * The merge marks the events it added or changed as updated; only those are written.
     */
    private void saveMergedUser(final User user) {
        writeDataSource.updateUser(user);
        for (final Event event : user.getEvents()) {
            // Events the merge left unchanged are not written again.
            if (event.isUpdated()) {
                // The event is pointed at the merged user before it is written.
                event.setUser(user);
                writeDataSource.createOrUpdateEvent(event);
            }
        }
    }

    private void saveNewUser(final User user) {
        final User createdUser = writeDataSource.createUser(user);
        for (final Event event : user.getEvents()) {
            // Events point at the returned stored user, not at the parsed one.
            event.setUser(createdUser);
            writeDataSource.createEvent(event);
        }
        // Later users of the same answer can then be matched with this one.
        similarityFinder.add(chain.getContext(), createdUser);
    }

    private static Event findBirthday(final User user) {
        final List<Event> events = user.getEvents();
        // A user without an event list has no birthday.
        if (events == null) {
            return null;
        }
        for (final Event event : events) {
            // Only the first birthday event counts.
            if (event.getEventType() == CEventType.BIRTHDAY) {
                return event;
            }
        }
        return null;
    }
}
