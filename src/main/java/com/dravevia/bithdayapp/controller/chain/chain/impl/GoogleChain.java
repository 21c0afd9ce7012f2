/*
 * Wires up the Google import source. The constructor builds the sign-in request, the sign-in
 * listener, the birthday request and the response parser, and hands each of them this chain so
 * they can reach its token, fragment and settings. The getters only hand out these four objects
 * and the constants, so all parts of one chain share one state.
 */
package com.dravevia.bithdayapp.controller.chain.chain.impl;

import com.dravevia.bithdayapp.controller.chain.auth.request.AuthRequest;
import com.dravevia.bithdayapp.controller.chain.auth.request.impl.GoogleAuthRequest;
import com.dravevia.bithdayapp.controller.chain.auth.responseListener.AuthListener;
import com.dravevia.bithdayapp.controller.chain.auth.responseListener.impl.GoogleAuthListener;
import com.dravevia.bithdayapp.controller.chain.birthday.request.BirthdayCaller;
import com.dravevia.bithdayapp.controller.chain.birthday.request.impl.GoogleBirthdayCaller;
import com.dravevia.bithdayapp.controller.chain.birthday.responseListener.BirthdayResponse;
import com.dravevia.bithdayapp.controller.chain.birthday.responseListener.impl.GoogleBirthdayResponse;
import com.dravevia.bithdayapp.controller.chain.chain.AbstractChain;

public class GoogleChain extends AbstractChain {

    /**
     * Used as given in the browser sign-in URL, which is only needed when no Google account is on
     * the device; it fails until replaced with a real client id.
     */
    public static final String APP_ID = "YOUR_GOOGLE_CLIENT_ID";
    /**
     * The one scope asked for at Google sign-in.
     */
    private static final String[] PERMISSIONS = new String[]{"https://www.google.com/m8/feeds"};

    /**
     * Final and created once per chain, so the chain that ChainLocator caches reuses the same
     * parts on every import.
     */
    private final AuthRequest authRequest;
    private final AuthListener authListener;
    private final BirthdayCaller birthdayCaller;
    private final BirthdayResponse birthdayResponse;

    public GoogleChain() {
        authRequest = new GoogleAuthRequest(this);
        authListener = new GoogleAuthListener(this);
        birthdayCaller = new GoogleBirthdayCaller(this);
        birthdayResponse = new GoogleBirthdayResponse(this);
    }

    @Override
    public AuthRequest getAuthRequest() {
        return authRequest;
    }

    @Override
    public AuthListener getAuthListener() {
        return authListener;
    }

    @Override
    public BirthdayCaller getBirthdayCaller() {
        return birthdayCaller;
    }

    @Override
    public BirthdayResponse getBirthdayResponse() {
        return birthdayResponse;
    }

    @Override
    public String getAppId() {
        return APP_ID;
    }

    @Override
    public String[] getPermissions() {
        // Returns the shared static array itself, not a copy; a caller that changes it changes the
        // scope for every later sign-in.
        return PERMISSIONS;
    }
}
