/*
 * Runs a sign-in page in a WebView that fills the window, and checks every URL it is about to
 * load. Both WebViewClient hooks pass the URL to handleRedirect, which puts the query and fragment
 * parameters into one Bundle and decides whether the flow has ended. A finished flag makes the
 * first ending URL the only one reported and blocks every later URL. Cancelling the dialog reports
 * onCancel instead.
 */
package com.dravevia.bithdayapp.view.auth;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dravevia.bithdayapp.controller.chain.auth.responseListener.AuthListener;
import com.crashlytics.android.Crashlytics;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Shows a network's sign-in page. The first page whose URL carries access_token, code or error,
 * in the query or in the fragment, ends the dialog and goes to the listener as a Bundle.
 */
public class AuthDialog extends Dialog {
    private static final String TAG = AuthDialog.class.getName();

    private final String url;
    private final AuthListener listener;
    /**
     * Set on the first ending URL; after that, handleRedirect blocks every URL and the listener is
     * not called again.
     */
    private boolean finished;

    public AuthDialog(final Context context, final String url, final AuthListener listener) {
        super(context);
        this.url = url;
        this.listener = listener;
        // Back or an outside touch reports onCancel; the dismiss in finish does not trigger this
        // listener.
        setOnCancelListener(dialog -> listener.onCancel());
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        final WebView webView = new WebView(getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new AuthWebViewClient());
        setContentView(webView);
        // The window is sized after setContentView so the page fills the screen.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        webView.loadUrl(url);
    }

    private class AuthWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
            // Returning true stops the WebView from loading an ending URL.
            return handleRedirect(url);
        }

        @Override
        public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
            // Redirects that did not pass shouldOverrideUrlLoading are caught here.
            if (handleRedirect(url)) {
                view.stopLoading();
            } else {
                super.onPageStarted(view, url, favicon);
            }
        }
    }

    private boolean handleRedirect(final String url) {
        if (finished) {
            return true;
        }
        final Uri uri = Uri.parse(url);
        final Bundle values = new Bundle();
        // The fragment is read after the query, so its value wins for a key found in both; for
        // example, "cb?state=1#access_token=t" gives both state and access_token.
        putParameters(values, uri.getEncodedQuery());
        putParameters(values, uri.getEncodedFragment());

        // The error is checked first, so a URL carrying both error and code reports the error.
        if (values.containsKey("error")) {
            // finish runs before the listener call, so a redirect raised while the listener runs
            // is already blocked.
            finish();
            listener.onError(new IllegalStateException(values.getString("error") + ": " + values.getString("error_description")));
            return true;
        }
        if (values.containsKey("access_token") || values.containsKey("code")) {
            finish();
            listener.onComplete(values);
            return true;
        }
        // False lets the ordinary pages of the sign-in flow load.
        return false;
    }

    private void finish() {
        finished = true;
        dismiss();
    }

    /**
     * Reads "a=1&b=2" as the query and the token flow's fragment both are.
     */
    private static void putParameters(final Bundle values, final String encoded) {
        if (encoded == null) {
            return;
        }
        for (final String pair : encoded.split("&")) {
            final int index = pair.indexOf('=');
            // Pairs with no '=' or an empty name are skipped, such as "state" or "=x", while
            // "code=" keeps code with an empty value.
            if (index <= 0) {
                continue;
            }
            try {
                values.putString(URLDecoder.decode(pair.substring(0, index), "UTF-8"), URLDecoder.decode(pair.substring(index + 1), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                Crashlytics.logException(e);
                Log.e(TAG, e.getMessage(), e);
            }
        }
    }
}
