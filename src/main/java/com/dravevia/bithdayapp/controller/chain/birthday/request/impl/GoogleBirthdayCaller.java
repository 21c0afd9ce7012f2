package com.dravevia.bithdayapp.controller.chain.birthday.request.impl;

import android.accounts.AccountManager;
import android.net.Uri;
import android.util.Log;

import com.dravevia.R;
import com.dravevia.bithdayapp.controller.chain.auth.request.impl.GoogleAuthRequest;
import com.dravevia.bithdayapp.controller.chain.base.AsyncTaskFragment;
import com.dravevia.bithdayapp.controller.chain.birthday.request.BirthdayCaller;
import com.dravevia.bithdayapp.controller.chain.birthday.responseListener.AbstractBdayResponse;
import com.dravevia.bithdayapp.controller.chain.birthday.responseListener.impl.GoogleBirthdayResponse;
import com.dravevia.bithdayapp.controller.chain.chain.Chain;
import com.dravevia.bithdayapp.view.activity.controls.TaskFragment;
import com.dravevia.bithdayapp.view.utils.Util;
import com.crashlytics.android.Crashlytics;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the contacts feed for its first page; GoogleBirthdayResponse asks for the next ones.
 */
public class GoogleBirthdayCaller implements BirthdayCaller {
    private static final String TAG = GoogleBirthdayCaller.class.getName();

    private static final long serialVersionUID = -4207718790384906316L;

    public static final String FEED_URL = "https://www.google.com/m8/feeds/contacts/default/full";

    /**
     * Contacts per page; a page with fewer is the last one.
     */
    public static final int PAGE_SIZE = 100;

    private final Chain chain;

    private class ContactsRequestTask extends AsyncTaskFragment<Void> {

        public ContactsRequestTask(final TaskFragment taskFragment) {
            super(taskFragment, taskFragment.getString(R.string.progress_import_friends), TaskType.RESPONSE_PROCESSOR);
        }

        @Override
        protected Void doInBackground(final Void... params) {
            try {
                final JSONObject jsonObject = new JSONObject(Util.openUrl(getRequestUrl(), "GET", null));
                ((AbstractBdayResponse) chain.getBirthdayResponse()).processResponse(jsonObject);
            } catch (IOException e) {
                // A refused token (e.g. expired) ends up here as well.
                failed(e);
            } catch (JSONException e) {
                failed(e);
            }
            return null;
        }
    }

    public GoogleBirthdayCaller(final Chain chain) {
        this.chain = chain;
    }

    @Override
    public Chain getChain() {
        return chain;
    }

    @Override
    public void requestBirthday() {
        final TaskFragment taskFragment = chain.getTaskFragment();
        if (!taskFragment.isRunning()) {
            // Every import starts from the first page.
            GoogleBirthdayResponse.GOOGLE_CONTACT_FETCH_ITERATION = 0;
            taskFragment.setTask(new ContactsRequestTask(taskFragment));
            taskFragment.start();
        }
    }

    /**
     * The URL of the page GOOGLE_CONTACT_FETCH_ITERATION, token included.
     */
    @Override
    public String getRequestUrl() {
        return Uri.parse(FEED_URL).buildUpon()
                .appendQueryParameter("alt", "json")
                .appendQueryParameter("v", "3.0")
                .appendQueryParameter("max-results", String.valueOf(PAGE_SIZE))
                .appendQueryParameter("start-index", String.valueOf(GoogleBirthdayResponse.GOOGLE_CONTACT_FETCH_ITERATION * PAGE_SIZE + 1))
                .appendQueryParameter("access_token", chain.getAccessToken())
                .build().toString();
    }

    /**
     * The token is dropped, in the account manager as well, so that the next import gets a new one.
     */
    private void failed(final Exception e) {
        Crashlytics.logException(e);
        Log.e(TAG, e.getMessage(), e);
        AccountManager.get(chain.getTaskFragment().getContext()).invalidateAuthToken(GoogleAuthRequest.ACCOUNT_TYPE, chain.getAccessToken());
        chain.setAccessToken(null);
    }
}
