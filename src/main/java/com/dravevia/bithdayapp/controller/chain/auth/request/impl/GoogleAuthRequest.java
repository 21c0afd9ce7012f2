/*
 * Signs in to Google and hands over to the birthday import, with every result going to the chain's
 * auth listener. startedGetTokenFromAccountManager asks the device account manager for a
 * contacts-scoped token. It returns false when no Google account exists, and nothing is started
 * then. doAuthorize instead opens an implicit-grant sign-in page in AuthDialog. Once the listener
 * has stored a token, doCallBirthdays starts the chain's birthday caller.
 */
package com.dravevia.bithdayapp.controller.chain.auth.request.impl;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.dravevia.bithdayapp.controller.chain.auth.request.AbstractRequestListener;
import com.dravevia.bithdayapp.controller.chain.auth.responseListener.AuthListener;
import com.dravevia.bithdayapp.controller.chain.chain.Chain;
import com.dravevia.bithdayapp.model.utils.StringUtils;
import com.dravevia.bithdayapp.view.auth.AuthDialog;

import java.io.IOException;

/**
 * Takes the token of the first Google account on the device; only without one does the browser
 * sign-in open.
 */
public class GoogleAuthRequest extends AbstractRequestListener {

    private static final long serialVersionUID = -1490300604788755449L;

    /**
     * Only accounts of this type are looked up on the device.
     */
    public static final String ACCOUNT_TYPE = "com.google";
    /**
     * The "oauth2:" prefix followed by a scope is the account manager's form for asking an OAuth2
     * token with that scope.
     */
    public static final String AUTH_TOKEN_TYPE = "oauth2:https://www.google.com/m8/feeds";

    /**
     * response_type=token: the token comes back in the fragment of the redirect.
     */
    public static final String AUTH_URL = "https://accounts.google.com/o/oauth2/auth";
    /**
     * Sent as redirect_uri in doAuthorize.
     */
    public static final String REDIRECT_URL = "http://localhost";

    public GoogleAuthRequest(Chain chain) {
        super(chain);
    }

    @Override
    public void doCallBirthdays(Context context) {
        // The context is not needed, because the birthday caller reads the token from the chain.
        getChain().getBirthdayCaller().requestBirthday();
    }

    @Override
    public void doAuthorize(Context context) {
        final Chain chain = getChain();
        // Scopes are joined with "%20", an encoded space, so ["a", "b"] becomes "a%20b". The
        // client id and redirect are appended as they stand.
        final String url = AUTH_URL + "?client_id=" + chain.getAppId() + "&redirect_uri=" + REDIRECT_URL
                + "&response_type=token&scope=" + StringUtils.join(chain.getPermissions(), "%20");
        new AuthDialog(context, url, chain.getAuthListener()).show();
    }

    /**
     * The account manager may first ask the user to allow access; the result reaches the auth
     * listener like the dialog's would.
     */
    @Override
    protected boolean startedGetTokenFromAccountManager(Context context) {
        final AccountManager accountManager = AccountManager.get(context);
        final Account[] accounts = accountManager.getAccountsByType(ACCOUNT_TYPE);
        if (accounts.length == 0) {
            return false;
        }

        final AuthListener authListener = getChain().getAuthListener();
        // Only the first account is used. The context must be an Activity, or the cast throws. The
        // account manager can then show its own consent prompt. With a null handler, the callback
        // runs on the main thread.
        accountManager.getAuthToken(accounts[0], AUTH_TOKEN_TYPE, null, (Activity) context, future -> {
            try {
                final Bundle values = new Bundle();
                // The token is put under "access_token", so AbstractAuthListener.onComplete stores
                // it directly and skips the code exchange.
                values.putString("access_token", future.getResult().getString(AccountManager.KEY_AUTHTOKEN));
                authListener.onComplete(values);
            } catch (OperationCanceledException e) {
                authListener.onCancel();
            } catch (AuthenticatorException e) {
                authListener.onError(e);
            } catch (IOException e) {
                authListener.onError(e);
            }
        }, null);
        // True means the request is under way; its outcome arrives later through the callback.
        return true;
    }
}
