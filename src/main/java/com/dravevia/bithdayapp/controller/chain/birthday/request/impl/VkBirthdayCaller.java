package com.dravevia.bithdayapp.controller.chain.birthday.request.impl;

import android.os.Bundle;
import android.util.Log;

import com.dravevia.R;
import com.dravevia.bithdayapp.controller.chain.base.AsyncTaskFragment;
import com.dravevia.bithdayapp.controller.chain.birthday.request.BirthdayCaller;
import com.dravevia.bithdayapp.controller.chain.birthday.responseListener.AbstractBdayResponse;
import com.dravevia.bithdayapp.controller.chain.birthday.responseListener.json.impl.VkAliasHolder;
import com.dravevia.bithdayapp.controller.chain.chain.Chain;
import com.dravevia.bithdayapp.model.utils.StringUtils;
import com.dravevia.bithdayapp.view.activity.controls.TaskFragment;
import com.dravevia.bithdayapp.view.utils.Util;
import com.crashlytics.android.Crashlytics;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks friends.get for all friends with their birthdays and photos in one call.
 */
public class VkBirthdayCaller implements BirthdayCaller {
    private static final String TAG = VkBirthdayCaller.class.getName();

    private static final long serialVersionUID = 2632339931398962440L;

    public static final String FRIENDS_URL = "https://api.vk.com/method/friends.get";
    public static final String API_VERSION = "5.131";

    private final Chain chain;

    private class FriendsRequestTask extends AsyncTaskFragment<Void> {

        public FriendsRequestTask(final TaskFragment taskFragment) {
            super(taskFragment, taskFragment.getString(R.string.progress_import_friends), TaskType.RESPONSE_PROCESSOR);
        }

        @Override
        protected Void doInBackground(final Void... params) {
            final Bundle bundle = new Bundle();
            bundle.putString("fields", StringUtils.join(VkAliasHolder.REQUEST_FIELDS, ","));
            bundle.putString("v", API_VERSION);
            bundle.putString("access_token", chain.getAccessToken());

            try {
                final JSONObject jsonObject = new JSONObject(Util.openUrl(getRequestUrl(), "GET", bundle));
                // An error answer has no root, e.g. when the token has expired.
                if (jsonObject.has(chain.getBirthdayResponse().getAliasHolder().getJsonRootAlias())) {
                    ((AbstractBdayResponse) chain.getBirthdayResponse()).processResponse(jsonObject);
                } else {
                    Log.e(TAG, "Unexpected answer: " + jsonObject);
                    chain.setAccessToken(null);
                }
            } catch (IOException e) {
                failed(e);
            } catch (JSONException e) {
                failed(e);
            }
            return null;
        }
    }

    public VkBirthdayCaller(final Chain chain) {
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
            taskFragment.setTask(new FriendsRequestTask(taskFragment));
            taskFragment.start();
        }
    }

    @Override
    public String getRequestUrl() {
        return FRIENDS_URL;
    }

    /**
     * The token is dropped so that the next import signs in again.
     */
    private void failed(final Exception e) {
        Crashlytics.logException(e);
        Log.e(TAG, e.getMessage(), e);
        chain.setAccessToken(null);
    }
}
