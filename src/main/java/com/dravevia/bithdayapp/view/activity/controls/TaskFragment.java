package com.dravevia.bithdayapp.view.activity.controls;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.dravevia.bithdayapp.controller.chain.base.AsyncTaskFragment;
import com.dravevia.bithdayapp.controller.chain.base.AsyncTaskFragment.TaskType;

/**
 * Retained fragment without a view that runs one AsyncTaskFragment at a time across screen
 * rotations, showing the task's progress message while it runs.
 */
public class TaskFragment extends Fragment {

    /**
     * Implemented by the hosting activity, which reloads its list when a task has changed the data.
     */
    public interface TaskCallbacks {
        void onTaskFinished();
    }

    private AsyncTaskFragment<?> task;
    /**
     * Set by start and cleared by onTaskFinished; kept across recreation because the instance is
     * retained.
     */
    private boolean running;
    private Context context;
    private ProgressDialog progressDialog;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // The application context outlives the activity, so background tasks may keep using it.
        context = activity.getApplicationContext();
    }

    @Override
    public void onStart() {
        super.onStart();
        // After a rotation the new activity shows the dialog of the task still running.
        if (running && progressDialog == null) {
            showProgress();
        }
    }

    @Override
    public void onDetach() {
        // The dialog belongs to the departing activity's window; onStart shows a new one for the
        // next activity.
        dismissProgress();
        super.onDetach();
    }

    public void setTask(final AsyncTaskFragment<?> task) {
        this.task = task;
    }

    public AsyncTaskFragment<?> getTask() {
        return task;
    }

    /**
     * Requires a task set with setTask.
     */
    public void start() {
        running = true;
        // Without an attached activity no dialog is shown here; onStart shows it once one is
        // attached.
        showProgress();
        task.execute();
    }

    public boolean isRunning() {
        return running;
    }

    public Context getContext() {
        return context;
    }

    public void onProgressUpdate(final Integer... values) {
        if (progressDialog != null && task != null && values.length > 0) {
            // With values 5 the message reads as the task's message, a space and 5.
            progressDialog.setMessage(task.getProgressMessage() + " " + values[0]);
        }
    }

    public void onTaskFinished(final TaskType taskType) {
        running = false;
        // With running false and no task, a later onStart shows no dialog.
        task = null;
        dismissProgress();

        // Null while detached between activities, and then no callback is made.
        final FragmentActivity activity = getActivity();
        // A token exchange changes no data, so the list is left as it is.
        if (taskType != TaskType.AUTH_TOKEN && activity instanceof TaskCallbacks) {
            ((TaskCallbacks) activity).onTaskFinished();
        }
    }

    private void showProgress() {
        final FragmentActivity activity = getActivity();
        if (activity == null || task == null) {
            return;
        }
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(task.getProgressMessage());
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
