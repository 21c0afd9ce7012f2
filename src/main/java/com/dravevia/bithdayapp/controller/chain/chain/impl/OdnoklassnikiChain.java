/*
 * Binds the Odnoklassniki auth request, auth listener, birthday caller and birthday response into
 * one chain, each built once in the constructor with this chain as owner and returned by its
 * getter. It also exposes the app id and private key constants, while permissions come back as
 * null.
 */
package com.dravevia.bithdayapp.controller.chain.chain.impl;

import com.dravevia.bithdayapp.controller.chain.auth.request.AuthRequest;
import com.dravevia.bithdayapp.controller.chain.auth.request.impl.OdnoklassnikiAuthRequest;
import com.dravevia.bithdayapp.controller.chain.auth.responseListener.AuthListener;
import com.dravevia.bithdayapp.controller.chain.auth.responseListener.impl.OdnoklassnikiAuthListener;
import com.dravevia.bithdayapp.controller.chain.birthday.request.BirthdayCaller;
import com.dravevia.bithdayapp.controller.chain.birthday.request.impl.OdnoklassnikiBirthdayCaller;
import com.dravevia.bithdayapp.controller.chain.birthday.responseListener.BirthdayResponse;
import com.dravevia.bithdayapp.controller.chain.birthday.responseListener.impl.OdnoklassnikiBirthdayResponse;
import com.dravevia.bithdayapp.controller.chain.chain.AbstractChain;

public class OdnoklassnikiChain extends AbstractChain {

    public static final String APP_ID = "YOUR_APP_ID";
    public static final String PUBLIC_KEY = "YOUR_PUBLIC_KEY";
    public static final String PRIVATE_KEY = "YOUR_PRIVATE_KEY";
    /**
     * The four parts are final and set only in the constructor, so each getter returns the same
     * instance for the chain's lifetime.
     */
    private final AuthRequest authRequest;
    private final AuthListener authListener;
    private final BirthdayCaller birthdayCaller;
    private final BirthdayResponse birthdayResponse;

    public OdnoklassnikiChain() {
        // Each part receives this before the later fields are assigned, so a part that reads this
        // chain's getters in its own constructor would see null for parts built after it.
        authRequest = new OdnoklassnikiAuthRequest(this);
        authListener = new OdnoklassnikiAuthListener(this);
        birthdayCaller = new OdnoklassnikiBirthdayCaller(this);
        birthdayResponse = new OdnoklassnikiBirthdayResponse(this);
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
        // Null here, while ContactsChain returns an empty array, so callers of getPermissions must
        // allow for both.
        return null;
    }

    @Override
    public String getPrivateKey() {
        return PRIVATE_KEY;
    }
}
