package com.dravevia.bithdayapp.controller.chain.birthday.request.impl;

import android.os.Bundle;
import android.util.Log;

import com.dravevia.R;
import com.dravevia.bithdayapp.controller.chain.base.AsyncTaskFragment;
import com.dravevia.bithdayapp.controller.chain.birthday.request.BirthdayCaller;
import com.dravevia.bithdayapp.controller.chain.birthday.responseListener.AbstractBdayResponse;
import com.dravevia.bithdayapp.controller.chain.chain.Chain;
import com.dravevia.bithdayapp.controller.chain.chain.impl.OdnoklassnikiChain;
import com.dravevia.bithdayapp.model.utils.BundleUtils;
import com.dravevia.bithdayapp.view.activity.controls.TaskFragment;
import com.dravevia.bithdayapp.view.utils.Util;
import com.crashlytics.android.Crashlytics;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks friends.get for the friend uids; OdnoklassnikiBirthdayResponse then fetches their profiles
 * from the same REST endpoint.
 */
public class OdnoklassnikiBirthdayCaller implements BirthdayCaller {
    private static final String TAG = OdnoklassnikiBirthdayCaller.class.getName();

    private static final long serialVersionUID = -5166017468470939557L;

    public static final String REST_URL = "https://api.odnoklassniki.ru/fb.do";

    private final Chain chain;

    private class FriendsRequestTask extends AsyncTaskFragment<Void> {

        public FriendsRequestTask(final TaskFragment taskFragment) {
            super(taskFragment, taskFragment.getString(R.string.progress_import_friends), TaskType.RESPONSE_PROCESSOR);
        }

        @Override
        protected Void doInBackground(final Void... params) {
            // Signed over the parameters in name order, as the API wants.
            final Map<String, String> requestParams = new LinkedHashMap<String, String>();
            requestParams.put("application_key", OdnoklassnikiChain.PUBLIC_KEY);
            requestParams.put("method", "friends.get");

            final String accessToken = chain.getAccessToken();
            final Bundle bundle = BundleUtils.mapToBundle(requestParams);
            bundle.putString("access_token", accessToken);
            bundle.putString("sig", BundleUtils.calculateOkSignature(requestParams, chain.getPrivateKey(), accessToken));

            try {
                final String response = Util.openUrl(REST_URL, "GET", bundle);
                // The bare uid array is put under the root alias the response reads.
                final JSONObject jsonObject = new JSONObject();
                jsonObject.put(chain.getBirthdayResponse().getAliasHolder().getJsonRootAlias(), new JSONArray(response));
                ((AbstractBdayResponse) chain.getBirthdayResponse()).processResponse(jsonObject);
            } catch (IOException e) {
                failed(e);
            } catch (JSONException e) {
                // An error answer is an object, not the uid array; the token may have expired.
                failed(e);
            }
            return null;
        }
    }

    public OdnoklassnikiBirthdayCaller(final Chain chain) {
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

    /**
     * users.getInfo is sent here too.
     */
    @Override
    public String getRequestUrl() {
        return REST_URL;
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
