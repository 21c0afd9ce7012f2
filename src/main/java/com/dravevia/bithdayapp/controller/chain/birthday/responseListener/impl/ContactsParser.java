/*
 * Reads birthday events from the device's contacts and passes each found user to processNewUser,
 * using the contact id as the user's uid. startProcessing hands a ContactsProcessingTask to the
 * chain's task fragment. The task loads users for the chosen accounts through the content resolver
 * and opens the data source for writing. It feeds each user to processNewUser in list order, then
 * closes the source and schedules the repeating alarm. Input comes from the contacts provider
 * rather than JSON, so the JSON-oriented hooks of the base class throw.
 */
package com.dravevia.bithdayapp.controller.chain.birthday.responseListener.impl;

import android.content.ContentResolver;
import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.dravevia.R;
import com.dravevia.bithdayapp.controller.chain.base.AsyncTaskFragment;
import com.dravevia.bithdayapp.controller.chain.birthday.responseListener.AbstractBdayResponse;
import com.dravevia.bithdayapp.controller.chain.birthday.responseListener.json.AliasHolder;
import com.dravevia.bithdayapp.controller.chain.birthday.responseListener.parser.AbstractBirthdayParser;
import com.dravevia.bithdayapp.controller.chain.chain.Chain;
import com.dravevia.bithdayapp.model.db.DataSource;
import com.dravevia.bithdayapp.model.domain.User;
import com.dravevia.bithdayapp.model.utils.CollectionUtils;
import com.dravevia.bithdayapp.view.activity.controls.TaskFragment;
import com.dravevia.bithdayapp.view.utils.AlarmUtils;
import com.dravevia.bithdayapp.view.utils.SimilarityFinder;
import com.dravevia.bithdayapp.view.utils.acoounts.AccountListEntry;
import com.dravevia.bithdayapp.view.utils.contacts.ContactsUtils;
import com.crashlytics.android.Crashlytics;

import java.util.List;

import org.json.JSONObject;

public class ContactsParser extends AbstractBdayResponse {
    private static final String TAG = "ContactsParser";

    /**
     * Fixed threshold that isUsersNeedMerge hands to checkSimilarityLevel along with the caller's
     * similarity level when deciding whether a contact matches a stored user.
     */
    private static final float SIMILARITY_LEVEL_FOR_PHONE_CONTACTS = 0.9f;

    private Chain chain;

    /**
     * Runs the contact sync off the main thread through the chain's task fragment, marked as a
     * response processor.
     */
    private class ContactsProcessingTask extends AsyncTaskFragment<Void> {
        private final String TAG = ContactsProcessingTask.class.getName();

        private final List<AccountListEntry> accounts;
        private final Context context;

        public ContactsProcessingTask(final Chain chain, final List<AccountListEntry> accounts) {
            // The progress text shown while saving contacts comes from the chain's context, which
            // is also kept for the content resolver, data source and alarm.
            super(chain.getTaskFragment(), chain.getContext().getString(R.string.progress_save_contacts), TaskType.RESPONSE_PROCESSOR);
            this.accounts = accounts;
            this.context = chain.getContext();
        }

        @Override
        protected Void doInBackground(final Void... params) {
            Log.d(TAG, "Starting sync...");

            final ContentResolver contentResolver = context.getContentResolver();
            // Without a resolver nothing can be read; the task returns before the database is
            // opened, so no progress is published and no alarm is scheduled.
            if (contentResolver == null) {
                Crashlytics.logException(new IllegalStateException("Unable to get content resolver!"));
                Log.e(TAG, "Unable to get content resolver!");
                return null;
            }
            

            final List<User> usersFromCursor = ContactsUtils.getUsersWithEvents(contentResolver, accounts, context);
            // Both a null and an empty list end here, again skipping the database work, the
            // progress call and the alarm.
            if (CollectionUtils.isEmpty(usersFromCursor)) {
                Log.w(TAG, "Unable to get events from contacts! Cursor returns null!");
                return null;
            }

            // These two fields are set only for the duration of the loop and reset to null in
            // finally, so they never hold a closed data source between runs.
            writeDataSource = DataSource.getInstance(context);
            similarityFinder = new SimilarityFinder(context);
            try {
                // Opening can itself throw SQLiteException; the catch logs it, and finally still
                // closes the source.
                writeDataSource.openReadWrite();

                final int total = usersFromCursor.size();
                for (int i = 0; i < total; i++) {
                    final User user = usersFromCursor.get(i);
                    Log.d(TAG, user.toString());

                    // The index is the user's position in the contacts list, so for three users
                    // the calls receive 0, 1 and 2.
                    processNewUser(i, user);
                }
            } catch (SQLiteException e) {
                // A database error ends the loop at the failing user, so later users in the list
                // are not processed; execution still goes on to publishProgress and the alarm.
                Crashlytics.logException(e);
                Log.e(TAG, e.getMessage(), e);
            } finally {
                writeDataSource.close();
                writeDataSource = null;
                similarityFinder = null;
            }

            // Called with no values once the source is closed, to signal that processing has
            // finished.
            publishProgress();

            // Scheduled after any SQLiteException as well, but not after the early returns above.
            AlarmUtils.createRepeatableAlarm(context);
            return null;
        }
    }

    public ContactsParser(final Chain chain) {
        super(chain);
        this.chain = chain;
    }

    /**
     * A request that arrives while the fragment is already running is dropped without a new task
     * being created.
     */
    public void startProcessing(final List<AccountListEntry> accounts) {
        final TaskFragment taskFragment = chain.getTaskFragment();
        if (!taskFragment.isRunning()) {
            taskFragment.setTask(new ContactsProcessingTask(chain, accounts));
            taskFragment.start();
        }
    }

    @Override
    public void parseJSONObject(JSONObject value) {
        throw new UnsupportedOperationException();
    }

    @Override
    public AliasHolder getAliasHolder() {
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean isUsersNeedMerge(final User fUser, final User sUser, final Float similarityLevel) {
        // A null candidate never merges; otherwise the decision rests on checkSimilarityLevel with
        // the 0.9 threshold.
        return sUser != null && checkSimilarityLevel(fUser, sUser, similarityLevel, SIMILARITY_LEVEL_FOR_PHONE_CONTACTS);
    }

    @Override
    protected AbstractBirthdayParser getAbstractBdayParser(String birthday) {
        throw new UnsupportedOperationException();
    }

    /**
     * The contact id plays the role of the uid for this source, so lookups and writes of the uid
     * all go through the contactId field.
     */
    @Override
    protected void setUid(User user, String uid) {
        user.setContactId(uid);
    }

    @Override
    protected User findUserByUid(DataSource dataSource, String uid) {
        return dataSource.findByContactId(uid);
    }

    @Override
    protected String getUid(User user) {
        return user.getContactId();
    }
}
