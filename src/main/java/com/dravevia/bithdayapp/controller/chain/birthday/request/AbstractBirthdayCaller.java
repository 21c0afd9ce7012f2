/*
 * Starts a network's friend import in the background. requestBirthday puts a FriendsRequestTask
 * into the chain's TaskFragment unless a task is already running there. The task calls the
 * subclass's requestFriends and passes the JSON to the chain's birthday response. processResponse
 * then stores the users on that same background thread. If the request fails with an IO or JSON
 * error, the failure is only logged, nothing is stored, and processResponse never runs, so its
 * alarm re-arming is skipped too.
 */
package com.dravevia.bithdayapp.controller.chain.birthday.request;

import android.util.Log;

import com.dravevia.R;
import com.dravevia.bithdayapp.controller.chain.base.AsyncTaskFragment;
import com.dravevia.bithdayapp.controller.chain.birthday.responseListener.AbstractBdayResponse;
import com.dravevia.bithdayapp.controller.chain.chain.Chain;
import com.dravevia.bithdayapp.view.activity.controls.TaskFragment;
import com.crashlytics.android.Crashlytics;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs the first request of a network in the background and hands its answer to the chain's
 * birthday response.
 */
public abstract class AbstractBirthdayCaller implements BirthdayCaller {
    private static final String TAG = AbstractBirthdayCaller.class.getName();

    private static final long serialVersionUID = 8431164985637296734L;

    private final Chain chain;

    /**
     * RESPONSE_PROCESSOR is the type the fragment is told about when this task ends.
     */
    private class FriendsRequestTask extends AsyncTaskFragment<Void> {

        public FriendsRequestTask(final TaskFragment taskFragment) {
            super(taskFragment, taskFragment.getString(R.string.progress_import_friends), TaskType.RESPONSE_PROCESSOR);
        }

        @Override
        protected Void doInBackground(final Void... params) {
            // The chain's birthday response must be an AbstractBdayResponse, or the cast throws.
            // processResponse also publishes the per-user progress through this task.
            try {
                ((AbstractBdayResponse) chain.getBirthdayResponse()).processResponse(requestFriends());
            } catch (IOException e) {
                Crashlytics.logException(e);
                Log.e(TAG, e.getMessage(), e);
            } catch (JSONException e) {
                Crashlytics.logException(e);
                Log.e(TAG, e.getMessage(), e);
            }
            // There is no result; the base onPostExecute only tells the fragment the task has
            // finished.
            return null;
        }
    }

    protected AbstractBirthdayCaller(final Chain chain) {
        this.chain = chain;
    }

    @Override
    public Chain getChain() {
        return chain;
    }

    @Override
    public void requestBirthday() {
        final TaskFragment taskFragment = chain.getTaskFragment();
        // A second call while a task runs starts nothing.
        if (!taskFragment.isRunning()) {
            taskFragment.setTask(new FriendsRequestTask(taskFragment));
            taskFragment.start();
        }
    }

    /**
     * The first answer of the network, as the chain's birthday response reads it; runs in the
     * background.
     */
    protected abstract JSONObject requestFriends() throws IOException, JSONException;
}
