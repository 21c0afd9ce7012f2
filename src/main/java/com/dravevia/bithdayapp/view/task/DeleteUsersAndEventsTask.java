package com.dravevia.bithdayapp.view.task;

import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.dravevia.R;
import com.dravevia.bithdayapp.controller.chain.base.AsyncTaskFragment;
import com.dravevia.bithdayapp.model.db.DataSource;
import com.dravevia.bithdayapp.view.activity.controls.TaskFragment;
import com.dravevia.bithdayapp.view.utils.AlarmUtils;
import com.dravevia.bithdayapp.view.utils.SharedPropertyProcessor;
import com.crashlytics.android.Crashlytics;

/**
 * Deletes all users and events and clears the shared preferences.
 * Pending alarms of the stored events are cancelled as well.
 */
public class DeleteUsersAndEventsTask extends AsyncTaskFragment<Void> {
    private static final String TAG = DeleteUsersAndEventsTask.class.getSimpleName();

    public DeleteUsersAndEventsTask(final TaskFragment taskFragment) {
        super(taskFragment, taskFragment.getString(R.string.progress_delete_all_data), TaskType.DELETE_TASK);
    }

    @Override
    protected Void doInBackground(final Void... params) {
        DataSource dataSource = DataSource.getInstance(getTaskFragment().getActivity());
        try {
            // try to cancel all alarms in DB before they are deleted; run here, since an executed
            // task would wait on the serial executor until after the delete
            CancelAlarmsTask task = new CancelAlarmsTask(getTaskFragment().getActivity());
            task.doInBackground();

            dataSource.openReadWrite();
            dataSource.deleteAllData();

            // Clean up shared preferences
            SharedPropertyProcessor.getInstance(getTaskFragment().getContext()).clearPreferences();

            // A hook subclasses override; here it recreates the repeating alarm after the wipe.
            updateComponents();
        } catch (SQLiteException e) {
            Crashlytics.logException(e);
            Log.e(TAG, e.getMessage(), e);
        } finally {
            dataSource.close();
        }

        return null;
    }

    /**
     * Not reached when the delete throws SQLiteException.
     */
    protected void updateComponents() {
        AlarmUtils.createRepeatableAlarm(getContext());
    }

}
