/*
 * Deletes all users and events, then, once the delete has finished, starts an ImportFromFreeTask
 * on the same TaskFragment so that imported data replaces the old data.
 */
package com.dravevia.bithdayapp.view.task;

import com.dravevia.bithdayapp.view.activity.controls.TaskFragment;

public class DeleteAndImportTask extends DeleteUsersAndEventsTask {

    public DeleteAndImportTask(final TaskFragment taskFragment) {
        super(taskFragment);
    }

    @Override
    protected void onPostExecute(final Void result) {
        super.onPostExecute(result);

        TaskFragment taskFragment = getTaskFragment();

        // The parent's post-execute step runs first; the import is started only if the fragment
        // then reports that no task is running.
        if (!taskFragment.isRunning()) {
            taskFragment.setTask(new ImportFromFreeTask(taskFragment));
            taskFragment.start();
        }
    }

    @Override
    protected void updateComponents() {
        // Do not recreate the repeatable alarm here because
        // ImportFromFreeTask recreates it after the import
    }
}
