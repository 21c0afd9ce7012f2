package com.dravevia.bithdayapp.controller.chain.base;

import android.content.Context;
import android.os.AsyncTask;

import com.dravevia.bithdayapp.view.activity.controls.TaskFragment;

/**
 * Background work run by a TaskFragment, which shows the progress message while the task runs and
 * is told when it ends.
 */
public abstract class AsyncTaskFragment<T> extends AsyncTask<Void, Integer, T> {

    /**
     * Tells the TaskFragment which kind of work has ended.
     */
    public enum TaskType {
        RESPONSE_PROCESSOR,
        DELETE_TASK,
        IMPORT_FROM_FREE,
        // exchange of a sign-in code for a token; changes no data
        AUTH_TOKEN
    }

    private final TaskFragment taskFragment;
    private final String progressMessage;
    private final TaskType taskType;

    protected AsyncTaskFragment(final TaskFragment taskFragment, final String progressMessage, final TaskType taskType) {
        this.taskFragment = taskFragment;
        this.progressMessage = progressMessage;
        this.taskType = taskType;
    }

    public TaskFragment getTaskFragment() {
        return taskFragment;
    }

    public Context getContext() {
        return taskFragment.getContext();
    }

    public String getProgressMessage() {
        return progressMessage;
    }

    /**
     * Lets code running inside doInBackground but outside this class report how far it got.
     */
    public void publishPosition(final int position) {
        // publishProgress is protected in AsyncTask. The value reaches onProgressUpdate on the
        // main thread.
        publishProgress(position);
    }

    @Override
    protected void onProgressUpdate(final Integer... values) {
        // Runs on the main thread.
        taskFragment.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(final T result) {
        // Runs on the main thread and not at all for a cancelled task. Subclasses that override
        // this must call super.
        taskFragment.onTaskFinished(taskType);
    }
}
