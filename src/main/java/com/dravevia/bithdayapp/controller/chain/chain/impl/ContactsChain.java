/*
 * A chain with no sign-in or remote call: auth request, auth listener, birthday caller and app id
 * are null, permissions are an empty array, and only the ContactsParser it builds for itself is
 * exposed as the birthday response.
 */
package com.dravevia.bithdayapp.controller.chain.chain.impl;

import com.dravevia.bithdayapp.controller.chain.auth.request.AuthRequest;
import com.dravevia.bithdayapp.controller.chain.auth.responseListener.AuthListener;
import com.dravevia.bithdayapp.controller.chain.birthday.request.BirthdayCaller;
import com.dravevia.bithdayapp.controller.chain.birthday.responseListener.BirthdayResponse;
import com.dravevia.bithdayapp.controller.chain.birthday.responseListener.impl.ContactsParser;
import com.dravevia.bithdayapp.controller.chain.chain.AbstractChain;

public class ContactsChain extends AbstractChain {

    /**
     * Built with this chain at field initialisation, so it exists before any getter runs and the
     * same instance is returned on every call.
     */
    private final ContactsParser contactsParser = new ContactsParser(this);


    @Override
    public AuthRequest getAuthRequest() {
        return null;
    }

    @Override
    public AuthListener getAuthListener() {
        return null;
    }

    @Override
    public BirthdayCaller getBirthdayCaller() {
        return null;
    }

    @Override
    public BirthdayResponse getBirthdayResponse() {
        return contactsParser;
    }

    @Override
    public String[] getPermissions() {
        // An empty array rather than null, so callers can loop over it directly.
        return new String[0];
    }

    @Override
    public String getAppId() {
        return null;
    }
}
