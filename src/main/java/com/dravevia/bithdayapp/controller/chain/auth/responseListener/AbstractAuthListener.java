/*
 * Handles the outcome of a sign-in for one chain. onComplete stores a received access token
 * directly. Otherwise it takes the "code" value and runs TokenRequestTask in the chain's
 * TaskFragment. That task POSTs an authorization-code form to the auth request's OAuth URL and
 * reads access_token from the JSON answer. Both paths end in onTokenReceived, which sets the token
 * on the chain and then starts the birthday request. Errors and cancels are logged and shown as
 * toasts. The exchange shares the task fragment with the birthday task, so a code arriving while
 * another task runs is dropped.
 */
package com.dravevia.bithdayapp.controller.chain.auth.responseListener;

import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.dravevia.R;
import com.dravevia.bithdayapp.controller.chain.base.AsyncTaskFragment;
import com.dravevia.bithdayapp.controller.chain.chain.Chain;
import com.dravevia.bithdayapp.model.utils.StringUtils;
import com.dravevia.bithdayapp.view.activity.controls.TaskFragment;
import com.dravevia.bithdayapp.view.utils.Util;
import com.crashlytics.android.Crashlytics;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the received access token on the chain, or first exchanges a received code for one, then
 * asks for the birthdays.
 */
public abstract class AbstractAuthListener implements AuthListener {
    private static final String TAG = AbstractAuthListener.class.getName();

    private static final long serialVersionUID = -6339860926806239364L;

    /**
     * The redirect the code flow signs in with; the exchange must name it again.
     */
    private static final String REDIRECT_URI = "http://localhost";

    /**
     * Shared with the inner task, which reads the app id, private key and OAuth URL from it.
     */
    private final Chain chain;

    /**
     * Runs inside the chain's TaskFragment, which shows the sign-in progress message while the
     * exchange runs.
     */
    private class TokenRequestTask extends AsyncTaskFragment<String> {

        private final String code;

        public TokenRequestTask(final TaskFragment taskFragment, final String code) {
            super(taskFragment, taskFragment.getString(R.string.progress_sign_in), TaskType.AUTH_TOKEN);
            this.code = code;
        }

        @Override
        protected String doInBackground(final Void... params) {
            // These are the form fields of the authorization-code grant. The private key goes out
            // as client_secret.
            final Bundle bundle = new Bundle();
            bundle.putString("code", code);
            bundle.putString("client_id", chain.getAppId());
            bundle.putString("client_secret", chain.getPrivateKey());
            bundle.putString("redirect_uri", REDIRECT_URI);
            bundle.putString("grant_type", "authorization_code");

            try {
                // The token endpoint comes from the chain's auth request, so each network supplies
                // its own.
                final HttpURLConnection conn = (HttpURLConnection) new URL(chain.getAuthRequest().getOauthURL()).openConnection();
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                final OutputStream out = conn.getOutputStream();
                // Util.encodeUrl turns the bundle into the form body, written as UTF-8 bytes.
                out.write(Util.encodeUrl(bundle).getBytes("UTF-8"));
                out.close();

                // An HTTP error status makes getInputStream throw IOException, which leads to a
                // null result.
                final String response = Util.read(conn.getInputStream());
                // An answer without access_token throws JSONException, which also returns null.
                return new JSONObject(response).getString("access_token");
            } catch (IOException e) {
                Crashlytics.logException(e);
                Log.e(TAG, e.getMessage(), e);
            } catch (JSONException e) {
                Crashlytics.logException(e);
                Log.e(TAG, e.getMessage(), e);
            }
            // Null is the failure signal that onPostExecute turns into onError.
            return null;
        }

        @Override
        protected void onPostExecute(final String accessToken) {
            // The fragment must know this task ended before the birthday task can start.
            super.onPostExecute(accessToken);
            if (accessToken != null) {
                onTokenReceived(accessToken);
            } else {
                // A failed exchange only logs and shows the auth error toast; no birthday request
                // starts.
                onError(new IllegalStateException("No access token for the code"));
            }
        }
    }

    public AbstractAuthListener(final Chain chain) {
        this.chain = chain;
    }

    @Override
    public Chain getChain() {
        return chain;
    }

    @Override
    public void onComplete(final Bundle values) {
        final String accessToken = values.getString("access_token");
        // Null or empty means the answer holds a code instead, so the exchange is needed.
        if (StringUtils.isNotEmpty(accessToken)) {
            onTokenReceived(accessToken);
            return;
        }

        final TaskFragment taskFragment = chain.getTaskFragment();
        // If another task is running, the code is ignored without any message.
        if (!taskFragment.isRunning()) {
            taskFragment.setTask(new TokenRequestTask(taskFragment, values.getString("code")));
            taskFragment.start();
        }
    }

    @Override
    public void onError(final Throwable e) {
        Crashlytics.logException(e);
        Log.e(TAG, e.getMessage(), e);
        // The toast uses the task fragment's context, so the chain must still hold its fragment.
        Toast.makeText(chain.getTaskFragment().getContext(), R.string.auth_error, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onCancel() {
        Log.d(TAG, "Authorization cancelled");
        Toast.makeText(chain.getTaskFragment().getContext(), R.string.auth_cancelled, Toast.LENGTH_SHORT).show();
    }

    private void onTokenReceived(final String accessToken) {
        // The token must be set before doCallBirthdays, because the birthday caller reads it from
        // the chain.
        chain.setAccessToken(accessToken);
        chain.getAuthRequest().doCallBirthdays(chain.getContext());
    }
}
